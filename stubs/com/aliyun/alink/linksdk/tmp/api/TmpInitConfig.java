// Stand-in for the Aliyun IoT thing-model SDK, com.aliyun.alink.linksdk.tmp (not served): device calls go to the in-process IoT cloud stand-in.
package com.aliyun.alink.linksdk.tmp.api;

public class TmpInitConfig {
    public final int type;

    public TmpInitConfig(int type) {
        this.type = type;
    }
}
