// Stand-in for the Aliyun IoT mobile channel, com.aliyun.alink.linksdk.channel (not served): the cloud channel is an in-process broker.
package com.aliyun.alink.linksdk.channel.mobile.api;

import com.aliyun.alink.linksdk.channel.core.base.AError;

public interface IMobileRequestListener {
    void onSuccess(String data);

    void onFailure(AError error);
}
