// Stand-in for the Aliyun IoT thing-model SDK, com.aliyun.alink.linksdk.tmp (not served): device calls go to the in-process IoT cloud stand-in.
package com.aliyun.alink.linksdk.tmp.device.panel.listener;

public interface IPanelCallback {
    void onComplete(boolean success, Object data);
}
