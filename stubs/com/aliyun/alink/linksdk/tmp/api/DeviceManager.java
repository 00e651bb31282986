// Stand-in for the Aliyun IoT thing-model SDK, com.aliyun.alink.linksdk.tmp (not served): device calls go to the in-process IoT cloud stand-in.
// No local devices are on this network: discovery ends with an empty result.
package com.aliyun.alink.linksdk.tmp.api;

import com.aliyun.alink.linksdk.tmp.listener.IDevListener;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;

public class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public void discoverDevices(Object tag, int timeout, IDevListener listener) {
        listener.onSuccess(tag, new OutputParams());
    }

    public void clearAccessTokenCache() {
        IoTCredentialManageImpl.getInstance(null).clearIoTTokenInfo();
    }
}
