package cn.com.dravavia.gnblelib.utils;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;

/**
 * Keeps location updates running while BLE scans need them (Android reports no scan results
 * without location), and stops them after.
 */
public class LocationUtils {
    private static LocationListener listener;

    public static synchronized void updateLocation() {
        LocationManager manager = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || listener != null) return;
        listener = location -> { };
        try {
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10_000L, 0f, listener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            listener = null;
        }
    }

    public static synchronized void unregister() {
        LocationManager manager = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
        if (manager != null && listener != null) manager.removeUpdates(listener);
        listener = null;
    }
}
