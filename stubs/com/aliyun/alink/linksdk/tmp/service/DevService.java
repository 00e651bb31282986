// Stand-in for the Aliyun IoT thing-model SDK, com.aliyun.alink.linksdk.tmp (not served): device calls go to the in-process IoT cloud stand-in.
// A BLE sub-device comes online at once; its device name is its MAC without colons.
package com.aliyun.alink.linksdk.tmp.service;

import java.util.HashMap;
import java.util.Map;

public class DevService {
    public interface ServiceListener {
        void onComplete(boolean status, Object bundle);
    }

    public static void subDeviceAuthenLogin(String productKey, String mac, ServiceListener listener) {
        if (productKey == null || mac == null) {
            listener.onComplete(false, null);
            return;
        }
        Map<String, Object> bundle = new HashMap<>();
        bundle.put("bundlekey_productkey", productKey);
        bundle.put("bundlekey_devicename", mac.replace(":", ""));
        listener.onComplete(true, bundle);
    }
}
