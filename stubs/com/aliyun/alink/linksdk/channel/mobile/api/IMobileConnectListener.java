// Stand-in for the Aliyun IoT mobile channel, com.aliyun.alink.linksdk.channel (not served): the cloud channel is an in-process broker.
package com.aliyun.alink.linksdk.channel.mobile.api;

public interface IMobileConnectListener {
    void onConnectStateChange(MobileConnectState state);
}
