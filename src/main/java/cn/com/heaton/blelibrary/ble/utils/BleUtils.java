/*
 * Static Android checks used by the BLE code. One reports whether this app's own process is out of
 * the foreground, and the other reports whether the device's location setting is anything but off.
 */
package cn.com.heaton.blelibrary.ble.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;

import java.util.List;

public class BleUtils {

    /**
     * 程序是否在后台运行
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {

                // Any importance other than FOREGROUND, such as visible or service, counts as
                // running in the background.
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        // If no process matches the package name, the app is reported as not in the background.
        return false;
    }
    /**
     * 判断GPS是否打开
     *
     * @return true 表示开启
     */
    public static boolean isGpsOpen(Context context) {
        boolean gpsOpen = false;
        int locationMode = 0;
        try {
            // 读取当前的位置模式
            locationMode = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.LOCATION_MODE);
            // Any mode other than off counts as open, including modes that do not use GPS, such as
            // battery saving.
            gpsOpen = locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            // If the setting cannot be found, location is treated as closed.
            gpsOpen = false;
            e.printStackTrace();
        }
        return gpsOpen;

    }
}
