/*
 * Sends debug, warning and error messages to Android's Log under one fixed tag for filtering.
 */
package com.dravavia.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "GnConfigNet";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
