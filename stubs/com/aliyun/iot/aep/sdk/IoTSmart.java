// Stand-in for the Aliyun IoT living-platform ("FeiYan") SDK, com.aliyun.iot.aep.sdk (not served): a vendor cloud, answered in process.
package com.aliyun.iot.aep.sdk;

import android.app.Application;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;

public class IoTSmart {

    public static void init(Application app, InitConfig config) {
        IoTAPIClientImpl.getInstance().init(config.appKeyConfig != null ? config.appKeyConfig.appKey : null);
    }

    public static void setProductScope(String scope) {
    }

    public static void setDebug(boolean debug) {
    }

    public static class InitConfig {
        AppKeyConfig appKeyConfig;

        /**
         * Region, environment and debug settings are dropped here; in the SDK the region and
         * environment choose which cloud servers it reaches.
         */
        public InitConfig setRegionType(int regionType) {
            return this;
        }

        public InitConfig setProductEnv(String env) {
            return this;
        }

        public InitConfig setDebug(boolean debug) {
            return this;
        }

        public InitConfig setAppKeyConfig(AppKeyConfig config) {
            appKeyConfig = config;
            return this;
        }
    }

    public static class AppKeyConfig {
        public String appKey;
        public String appSecret;
    }
}
