package cn.com.dravavia.utils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Sends events to JavaScript through the React context handed in by init.
 */
public class BridgerHelper {
    private static ReactApplicationContext reactContext;

    public static void init(ReactApplicationContext context) {
        reactContext = context;
    }

    public static void sendEvent(String eventName, WritableMap params) {
        if (reactContext == null || !reactContext.hasActiveReactInstance()) return;
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }
}
