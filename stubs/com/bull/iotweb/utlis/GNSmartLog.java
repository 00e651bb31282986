// Stand-in for the company SDK com.bull.iotweb (not served): its log, to the platform log.
package com.bull.iotweb.utlis;

import android.util.Log;

public class GNSmartLog {
    private static final String TAG = "[bull]";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void dt(String msg) {
        Log.d(TAG, Thread.currentThread().getName() + " " + msg);
    }
}
