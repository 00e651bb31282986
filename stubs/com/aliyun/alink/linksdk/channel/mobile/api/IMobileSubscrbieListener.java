// Stand-in for the Aliyun IoT mobile channel, com.aliyun.alink.linksdk.channel (not served): the cloud channel is an in-process broker.
package com.aliyun.alink.linksdk.channel.mobile.api;

import com.aliyun.alink.linksdk.channel.core.base.AError;

public interface IMobileSubscrbieListener {
    boolean needUISafety();

    void onSuccess(String topic);

    void onFailed(String topic, AError error);
}
