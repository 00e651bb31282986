// Stand-in for the Aliyun IoT gateway channel, com.aliyun.alink.linksdk.channel.gateway (not served): sub-device calls succeed in process.
package com.aliyun.alink.linksdk.channel.gateway.api.subdevice;

public interface ISubDeviceChannel {
    void offline(ISubDeviceActionListener listener);
}
