package com.dravavia.smart.aep.sdk;

import android.app.Application;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.framework.config.AConfigure;
import com.dravavia.smart.aep.sdk.delegate.ChannelSDK;

/**
 * Starts the AEP sub-SDKs from the configured environment: the API client, then the mobile channel.
 */
public class ApplicationHelper {
    public void onCreate(Application app) {
        IoTAPIClientImpl.getInstance().init(EnvConfigure.getEnvArg("KEY_APPKEY"));
        ChannelSDK.getInstance().init(app, AConfigure.getInstance().getConfig());
    }
}
