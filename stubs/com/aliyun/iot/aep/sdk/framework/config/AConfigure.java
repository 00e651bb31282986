// Stand-in for the Aliyun IoT living-platform ("FeiYan") SDK, com.aliyun.iot.aep.sdk (not served): a vendor cloud, answered in process.
// The framework's configuration: the environment arguments the app put before the SDKs start.
package com.aliyun.iot.aep.sdk.framework.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AConfigure {
    private static final AConfigure INSTANCE = new AConfigure();
    private final Map<String, String> config = new ConcurrentHashMap<>();

    public static AConfigure getInstance() {
        return INSTANCE;
    }

    public Map<String, String> getConfig() {
        return config;
    }
}
