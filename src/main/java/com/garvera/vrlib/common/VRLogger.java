/*
 * Process-wide logger that forwards debug, warning and error messages to android.util.Log only
 * while logging is switched on. Logging starts off, so every call is dropped until
 * setLogEnable(true) is called.
 */
package com.garvera.vrlib.common;

import android.util.Log;

/**
 * log tool
 * VRLogger.shared.setLogEnable(true);
 * VRLogger.shared.d(TAG,msg);
 * 
 */
public class VRLogger {
	private boolean isLoggingEnabled = false;
	private String TAG = "VRLog";
	public static VRLogger shared = new VRLogger();
	private VRLogger() {
	}

	public void setLogEnable(boolean enable){
		isLoggingEnabled = enable;
	}
	public void d(String tag, String message) {
		if (isLoggingEnabled) {
			Log.d(tag, message);
		}
	}

	/**
	 * Untagged overloads log under the fixed tag "VRLog".
	 */
	public void d(String message) {
		if (isLoggingEnabled) {
			Log.d(TAG, message);
		}
	}

	public void w(String tag, String message) {
		if (isLoggingEnabled) {
			Log.w(tag, message);
		}
	}

	public void w(String message) {
		if (isLoggingEnabled) {
			Log.w(TAG, message);
		}
	}

	public void e(String tag, String message) {
		if (isLoggingEnabled) {
			Log.e(tag, message);
		}
	}

	public void e(String message) {
		if (isLoggingEnabled) {
			Log.e(TAG, message);
		}
	}
}
