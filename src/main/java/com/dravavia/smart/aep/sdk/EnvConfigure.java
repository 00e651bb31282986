package com.dravavia.smart.aep.sdk;

import android.app.Application;

import com.aliyun.iot.aep.sdk.framework.config.AConfigure;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Environment arguments for the Aliyun AEP SDKs. init hands them to the framework's configuration;
 * the app key ("KEY_APPKEY") comes from the setting "smart.appKey" unless it was put.
 */
public class EnvConfigure {
    private static final Map<String, String> ENV = new ConcurrentHashMap<>();

    public static void putEnvArg(String key, String value) {
        if (value == null) ENV.remove(key); else ENV.put(key, value);
    }

    public static String getEnvArg(String key) {
        return ENV.get(key);
    }

    public static void init(Application app, Set<String> keys) {
        if (!ENV.containsKey("KEY_APPKEY")) putEnvArg("KEY_APPKEY", System.getProperty("smart.appKey"));
        for (Map.Entry<String, String> e : ENV.entrySet()) {
            if (keys.isEmpty() || keys.contains(e.getKey())) AConfigure.getInstance().getConfig().put(e.getKey(), e.getValue());
        }
    }
}
