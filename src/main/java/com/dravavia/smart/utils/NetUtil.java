/*
 * Reads connectivity from the system services on each call and keeps no state. Both checks look
 * only at the active network. A missing ConnectivityManager or no active network counts as
 * offline, and the Wi-Fi check also needs that network's type to be TYPE_WIFI. SSID and BSSID come
 * from WifiManager's current connection info, taken through the application context, and fall back
 * to "" instead of null.
 */
package com.dravavia.smart.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Network state: reachability, Wi-Fi connection and the current Wi-Fi's SSID/BSSID.
 */
public class NetUtil {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static WifiInfo wifiInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    /** The SSID without the quotes Android puts around it; "" when not on Wi-Fi. */
    public static String getCurrentConnectSSID(Context context) {
        WifiInfo info = wifiInfo(context);
        String ssid = info == null ? null : info.getSSID();
        // The platform's UNKNOWN_SSID placeholder is treated the same as having no SSID.
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) return "";
        // E.g. "Home" in quotes becomes Home; an SSID that is not wrapped at both ends is returned
        // unchanged.
        return ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    public static String getCurrentConnectBSSID(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null || info.getBSSID() == null ? "" : info.getBSSID();
    }
}
