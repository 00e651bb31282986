/*
 * Forwards Wi-Fi and Bluetooth system broadcasts to the React Native JavaScript side as device
 * events. onReceive dispatches on the intent action. Wi-Fi connection and radio changes can end in
 * updateWifiInfo, which emits "WIFI_INFO", and Bluetooth on/off ends in updateBlueInfo, which
 * emits "BLUETOOTH_INFO". Each event carries a map whose "data" entry is a JSON string such as
 * {"enable":true}. The React context given to the constructor is used for every emit and for the
 * Wi-Fi connectivity check.
 */
package com.dravavia.smart.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.dravavia.smart.utils.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MainReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor; both the connectivity check and every emit go through this
     * context.
     */
    private ReactApplicationContext mContext;

    public MainReceiver(ReactApplicationContext context) {
        mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                // 这个监听wifi的连接状态即是否连上了一个有效无线路由
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // When the broadcast carries no NetworkInfo, this part is skipped and only the
                // Wi-Fi state handling below runs.
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    // Only a CONNECTED state sends a report here; a disconnect is not reported
                    // from this branch.
                    if (isConnected) {
                        updateWifiInfo();
                    }
                }
                // falls through
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                // 这个监听wifi的打开与关闭，与wifi的连接无关
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1111);
                // If the intent has no EXTRA_WIFI_STATE, as after falling through from the
                // connection branch, wifiState is -1111, which matches no case in
                // notifyWifiChanged, so nothing more is sent.
                notifyWifiChanged(wifiState);
                break;
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // A missing extra gives 0, which matches neither STATE_OFF nor STATE_ON, so
                // nothing is sent.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                notifyBluetoothChanged(blueState);
                break;
            default:
                break;
        }
    }

    /**
     * 获取蓝牙模块变化状态 并通知RN
     *
     * @param blueState
     */
    public void notifyBluetoothChanged(int blueState) {
        // Only the settled ON and OFF states are reported; the turning-on and turning-off states
        // fall to default and are ignored.
        switch (blueState) {
            case BluetoothAdapter.STATE_OFF:
                updateBlueInfo(false);
                break;
            case BluetoothAdapter.STATE_ON:
                updateBlueInfo(true);
                break;
            default:
                break;
        }
    }

    /**
     * 发送蓝牙模块变化状态 并通知RN
     *
     * @param enable
     */
    private void updateBlueInfo(boolean enable) {
        WritableMap params = Arguments.createMap();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("enable", enable);
            // JavaScript receives the payload as a JSON string under "data" and must parse it to
            // read "enable".
            params.putString("data", jsonObject.toString());
            sendTransMisson(mContext, "BLUETOOTH_INFO", params);
            Log.d("MainReceiver===", "====发送蓝牙状态====" + enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * 获取WIFI模块变化状态 并通知RN
     *
     * @param wifiState
     */
    private void notifyWifiChanged(int wifiState) {
        // Only DISABLED sends a report. An ENABLED radio is not reported here, because connection
        // is reported from the network-state branch once a network is actually joined.
        switch (wifiState) {
            case WifiManager.WIFI_STATE_DISABLING:
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                updateWifiInfo();
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                break;
            default:
                break;
        }
    }

    /**
     * 发送wifi连接状态 并通知RN
     */
    private void updateWifiInfo() {
        try {
            WritableMap params = Arguments.createMap();
            // The value sent comes from NetUtil's current check, not from the broadcast, so a
            // DISABLED event still reports whatever NetUtil finds at this moment.
            boolean wifiConnected = NetUtil.isWifiConnected(mContext);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("enable", wifiConnected);
            Log.d("MainReceiver===", "====发送wifi连接状态====" + jsonObject.getBoolean("enable"));
            params.putString("data", jsonObject.toString());
            sendTransMisson(mContext, "WIFI_INFO", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void sendTransMisson(ReactApplicationContext reactContext, String event, WritableMap params) {
        // JavaScript listeners subscribe to RCTDeviceEventEmitter by the event name, "WIFI_INFO"
        // or "BLUETOOTH_INFO".
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(event, params);
    }
}
