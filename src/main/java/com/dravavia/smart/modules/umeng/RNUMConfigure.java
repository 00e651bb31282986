/*
 * Reads the application's manifest meta-data and starts Umeng as a phone device with the key and
 * channel found there. If the package info cannot be read or carries no meta-data, both values are
 * null and Umeng is still initialised with them.
 */
package com.dravavia.smart.modules.umeng;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.umeng.commonsdk.UMConfigure;

/**
 * Starts Umeng with the app key and channel of the manifest's meta-data UMENG_APPKEY / UMENG_CHANNEL.
 */
public class RNUMConfigure {
    public static void init(Context context) {
        Bundle meta = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            meta = info.metaData;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        String appKey = meta == null ? null : meta.getString("UMENG_APPKEY");
        String channel = meta == null ? null : meta.getString("UMENG_CHANNEL");
        UMConfigure.init(context, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
    }
}
