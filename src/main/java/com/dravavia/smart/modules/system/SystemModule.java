/*
 * Exposes a set of device helpers to React Native JavaScript under the module name SystemAgent:
 * opening the Wi-Fi settings or a URL through the current activity, checking the network, reading
 * the app version and the connected Wi-Fi's SSID and BSSID, adding a launcher shortcut, and
 * showing toasts and a loading dialog. Methods marked isBlockingSynchronousMethod return their
 * value straight to the JS caller, getWifiName answers through a Promise, and the rest return
 * nothing. The stored context goes to NetUtil and LauncherUtil, while showMessage,
 * showSuccessMessage and the version lookup use the MainApplication instance instead.
 */
package com.dravavia.smart.modules.system;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.bull.iotweb.utlis.ToastTool;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.Arguments;
import com.dravavia.smart.MainActivity;
import com.dravavia.smart.MainApplication;
import com.dravavia.smart.utils.DialogUtils;
import com.dravavia.smart.utils.NetUtil;
import com.dravavia.smart.utils.shortcut.LauncherUtil;

public class SystemModule extends ReactContextBaseJavaModule {

    /**
     * React context kept from construction; NetUtil, LauncherUtil and the shortcut toast all read
     * it.
     */
    private ReactApplicationContext mContext;

    public SystemModule(ReactApplicationContext context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public String getName() {
        // JavaScript reaches this module by this exact name, so changing it breaks every JS
        // caller.
        return "SystemAgent";
    }

    @ReactMethod
    public void gotoWiFiSettings(){
        try {
            Activity activity = getCurrentActivity();
            // With no foreground activity the call does nothing, and no error reaches JS.
            if (activity != null) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                activity.startActivity(intent);
            }
        }catch (Exception e) {
            // Any failure to start the settings screen is rethrown as a JS-facing argument
            // exception that carries the original message.
            throw new JSApplicationIllegalArgumentException(
                    "无法打开activity页面: " + e.getMessage());
        }
    }

    /**
     * Runs synchronously on the JS thread and hands the boolean back directly; any exception from
     * NetUtil is reported as no network rather than thrown.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isNetworkAvailable(){
        try {
            return NetUtil.isNetworkAvailable(mContext);
        } catch (Exception e) {
            return false;
        }
    }

    @ReactMethod
    public void createShortCut() {
        // A non-empty result is treated as an error text and shown as a toast; an empty one shows
        // nothing.
        String error = LauncherUtil.addShortcut(mContext, MainActivity.class);
        if (error.length() > 0) {
            ToastTool.showMessage(mContext, error);
        }
    }
    @ReactMethod
    public void showMessage(String error,boolean length) {
        ToastTool.showMessage(MainApplication.getAppInstance(), error,length);
    }

    @ReactMethod
    public void showSuccessMessage(int err, String error) {
        ToastTool.showSuccessMessage(err, MainApplication.getAppInstance(), error);
    }
    @ReactMethod
    public void showLoading(String messageInfo) {
        // Both showLoading and dismissLoading go through DialogUtils, so JS pairs each showLoading
        // with a later dismissLoading.
        DialogUtils.showProgressDialog(messageInfo);
    }

    @ReactMethod
    public void dismissLoading() {
        DialogUtils.hideDialog();
    }

    /**
     * Reads versionName from the package info of the app's own package; if the lookup throws
     * NameNotFoundException, the initial empty string is returned.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getVersionName() {
        String versionName = "";
        PackageManager packageManager = MainApplication.getAppInstance().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(MainApplication.getAppInstance().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @ReactMethod
    public void getWifiName(Promise promise){
        // Resolves once with an object of ssid and mac, where mac holds the BSSID of the current
        // connection; no path here rejects the promise.
        WritableMap map = Arguments.createMap();
        map.putString("ssid", NetUtil.getCurrentConnectSSID(mContext));
        map.putString("mac", NetUtil.getCurrentConnectBSSID(mContext));
        promise.resolve(map);

    }

    @ReactMethod
    public void openUrlInBrowser(String url){
        try {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Uri.parse does not check the scheme, so ACTION_VIEW lets the system pick a
                // handler, and a failure to find one lands in the catch below.
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            // The error text puts the URL directly before the exception message, with no
            // separator.
            throw new JSApplicationIllegalArgumentException(
                    "无法跳浏览器打开页面: " + url + e.getMessage());
        }
    }
}
