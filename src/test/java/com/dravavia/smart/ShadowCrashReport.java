package com.dravavia.smart;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Bugly is a crash-report cloud with native parts: on the host its handler would end the JVM on
 * any stray thread exception. Use with instrumentedPackages = "com.tencent.bugly".
 */
@Implements(value = CrashReport.class, isInAndroidSdk = false)
public class ShadowCrashReport {
    @Implementation
    public static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
