/*
 * Connects the mobile channel through one shared instance. init copies KEY_APPKEY from the given
 * config map into a fresh connect config, so a missing key leaves appkey null. It then starts
 * connecting with no listener, so the connection's outcome is not observed here.
 */
package com.dravavia.smart.aep.sdk.delegate;

import android.app.Application;

import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectConfig;

import java.util.Map;

/**
 * (Re)connects the Aliyun mobile channel with the app key of the framework's configuration.
 */
public class ChannelSDK {
    private static final ChannelSDK INSTANCE = new ChannelSDK();

    public static ChannelSDK getInstance() {
        return INSTANCE;
    }

    public void init(Application app, Map<String, String> config) {
        MobileConnectConfig connectConfig = new MobileConnectConfig();
        connectConfig.appkey = config.get("KEY_APPKEY");
        MobileChannel.getInstance().startConnect(app, connectConfig, null);
    }
}
