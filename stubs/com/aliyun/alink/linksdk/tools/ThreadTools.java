// Stand-in for the Aliyun IoT link SDK, com.aliyun.alink.linksdk (not served): the vendor's device/cloud channel, answered in process.
package com.aliyun.alink.linksdk.tools;

import android.app.ActivityManager;
import android.content.Context;

public class ThreadTools {
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
                if (p.pid == pid) return p.processName;
            }
        }
        // Not listed (one-process hosts): the app's main process.
        return context.getApplicationInfo().processName;
    }
}
