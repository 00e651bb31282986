// Stand-in for the Aliyun IoT thing-model SDK, com.aliyun.alink.linksdk.tmp (not served): device calls go to the in-process IoT cloud stand-in.
package com.aliyun.alink.linksdk.tmp;

import android.content.Context;

import com.aliyun.alink.linksdk.tmp.api.DeviceManager;
import com.aliyun.alink.linksdk.tmp.api.TmpInitConfig;

public class TmpSdk {
    public static void init(Context context, TmpInitConfig config) {
    }

    public static DeviceManager getDeviceManager() {
        return DeviceManager.getInstance();
    }
}
