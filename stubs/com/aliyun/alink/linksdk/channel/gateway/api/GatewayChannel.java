// Stand-in for the Aliyun IoT gateway channel, com.aliyun.alink.linksdk.channel.gateway (not served): sub-device calls succeed in process.
package com.aliyun.alink.linksdk.channel.gateway.api;

import com.aliyun.alink.linksdk.channel.gateway.api.subdevice.ISubDeviceRemoveListener;
import com.aliyun.alink.linksdk.channel.gateway.api.subdevice.SubDeviceInfo;

public class GatewayChannel {
    private static final GatewayChannel INSTANCE = new GatewayChannel();

    public static GatewayChannel getInstance() {
        return INSTANCE;
    }

    public void removeSubDevice(SubDeviceInfo info, ISubDeviceRemoveListener listener) {
        listener.onSuceess();
    }
}
