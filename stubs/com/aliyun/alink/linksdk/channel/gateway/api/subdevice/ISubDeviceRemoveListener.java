// Stand-in for the Aliyun IoT gateway channel, com.aliyun.alink.linksdk.channel.gateway (not served): sub-device calls succeed in process.
package com.aliyun.alink.linksdk.channel.gateway.api.subdevice;

import com.aliyun.alink.linksdk.tools.AError;

public interface ISubDeviceRemoveListener {
    void onSuceess();

    void onFailed(AError error);
}
