// Stand-in for the Aliyun IoT mobile channel, com.aliyun.alink.linksdk.channel (not served): the cloud channel is an in-process broker.
package com.aliyun.alink.linksdk.channel.mobile.api;

public interface IMobileDownstreamListener {
    boolean shouldHandle(String topic);

    void onCommand(String topic, String data);
}
