/*
 * Hosts the React Native UI and ties app-wide services to its own lifecycle. On create it sets the
 * status bar mode, registers itself as the application's main context and, on API 23 and up, asks
 * for storage and fine location permission. Each resume looks up the React instance and, once a
 * React context exists, registers one broadcast receiver for Wi-Fi and Bluetooth state changes and
 * pushes the current Bluetooth state at once. Destroy undoes the listener, the receiver and the
 * main context, and analytics sessions follow resume and pause.
 */
package com.dravavia.smart;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.dravavia.smart.receiver.MainReceiver;
import com.dravavia.smart.utils.statusbar.StatusBarFontHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends ReactActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Both permissions are requested together under request code 1.
     */
    private String[] perms = new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION };
    private ReactInstanceManager mReactInstanceManager;
    private MainReceiver mReceiver;
    private ReactInstanceManager.ReactInstanceEventListener mContextListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarFontHelper.setStatusBarMode(this,true);
        // Cleared again in onDestroy; getAppInstance throws if the application has not set its
        // instance yet.
        MainApplication.getAppInstance().setMainContext(this);
        checkPerms();
    }

    private void checkPerms(){
        if(Build.VERSION.SDK_INT >= 23){
            if(!EasyPermissions.hasPermissions(this,perms)){
                EasyPermissions.requestPermissions(this,"示例应用需开启读写文件、定位权限",1,perms);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; the null checks in initContext and startRegisterPhoneStateChange
        // keep repeated resumes from adding more listeners or receivers.
        initContext();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initContext(){
        mReactInstanceManager = getReactNativeHost().getReactInstanceManager();
        // On first launch the React context may not exist yet, so registration waits for it. Only
        // one listener is added, and it is removed at destroy.
        if(mReactInstanceManager.getCurrentReactContext() == null){
            if(mContextListener == null){
                mContextListener = new ReactInstanceManager.ReactInstanceEventListener() {
                    @Override
                    public void onReactContextInitialized(ReactContext context) {
                        // The cast requires the initialized context to be a
                        // ReactApplicationContext.
                        startRegisterPhoneStateChange((ReactApplicationContext) context);

                    }
                };
                mReactInstanceManager.addReactInstanceEventListener(mContextListener);
            }
        }else{
            startRegisterPhoneStateChange((ReactApplicationContext) mReactInstanceManager.getCurrentReactContext());
        }
    }

    private void startRegisterPhoneStateChange(ReactApplicationContext context){
        // Only the first call registers; later calls reuse the existing receiver.
        if(mReceiver == null){
            mReceiver = new MainReceiver(context);
            IntentFilter intentFilter = new IntentFilter("android.net.wifi.STATE_CHANGE");
            intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(mReceiver,intentFilter);
            if(BluetoothAdapter.getDefaultAdapter() != null){
                // Reports the current adapter state right away, since the broadcast only reports
                // later changes; on a device with no Bluetooth adapter this is skipped.
                mReceiver.notifyBluetoothChanged(BluetoothAdapter.getDefaultAdapter().getState());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
    }

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "gnOli";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.getAppInstance().setMainContext(null);
        // Removes the listener so a later context initialization does not call into the destroyed
        // activity.
        if(mContextListener != null && mReactInstanceManager != null){
            mReactInstanceManager.removeReactInstanceEventListener(mContextListener);
            mContextListener = null;
        }
        if(mReceiver != null){
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // The settings dialog opens only when a permission was denied permanently, since the
        // system will no longer show the request for it.
        if(EasyPermissions.somePermissionPermanentlyDenied(this,list)){
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
}
