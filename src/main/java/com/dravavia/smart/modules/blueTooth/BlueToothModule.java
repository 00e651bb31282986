/*
 * Exposes BlueToothAgent to JavaScript as the native module "BlueToothAgent", with methods for
 * adapter and location checks, scanning, connecting, binding and sending. Scan hits and connection
 * changes go out as SCAN_RESULT and CONNECT_BT_RESULT events, each with a JSON string under
 * "data", while bind and send answer through Promises. connectDeviceMap records each MAC's last
 * reported state: connectDevice reads it to skip a link that is already up and to close the
 * others, the connection listener writes it, and disconnectDevice removes entries recorded as
 * connected.
 */
package com.dravavia.smart.modules.blueTooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.widget.Toast;

import com.aliyun.iot.aep.sdk.log.ALog;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.dravavia.smart.MainApplication;
import com.dravavia.smart.listener.BLEActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BlueToothModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext mContext;
    /**
     * Maps each MAC to the last state the agent reported: true after "connected", false after any
     * other result.
     */
    private Map<String, Boolean> connectDeviceMap;
    private BlueToothAgent mBlueToothAgent;

    public BlueToothModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = reactContext;
        // One agent per module instance, and so one Breeze instance for all the module's calls.
        this.mBlueToothAgent = new BlueToothAgent();
        this.connectDeviceMap = new HashMap<>();
    }

    @Override
    public String getName() {
        // The name JavaScript uses to look up this module.
        return "BlueToothAgent";
    }

    @ReactMethod
    public void blueToothIsEnable(Promise promise) {
        // Resolves a plain boolean, not JSON text.
        promise.resolve(mBlueToothAgent.blueToothIsEnable());
    }

    /**
     * 开启蓝牙
     */
    @ReactMethod
    public void openBlueTooth() {
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            //强制开启蓝牙,失败时再尝试一次
            if (!BluetoothAdapter.getDefaultAdapter().enable()) {
                BluetoothAdapter.getDefaultAdapter().enable();
            }
        } else {
            Toast.makeText(mContext, "请检查此设备蓝牙功能是否可用", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 检测当前位置功能是否可用
     * 需要检查当前定位服务是否可用 不可用的情况下搜索不出来对应的蓝牙设备
     * 返回定位服务是否可用
     *
     * @return
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isLocServiceEnable() {
        LocationManager locationManager = (LocationManager) MainApplication.getAppInstance().getmMainContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsState = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkState = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either the GPS provider or the network provider being on counts as available.
        return gpsState || networkState;
    }


    /**
     * 开始扫描
     */
    @ReactMethod
    public void startScan(ReadableArray scanRules, boolean isSupportFilter) {
        // A null or empty list, or a device with no adapter, shows a toast and starts no scan.
        if (scanRules != null && scanRules.size() != 0 && BluetoothAdapter.getDefaultAdapter() != null) {
            List<Integer> mScanRules = new ArrayList<>();
            for (int i = 0; i < scanRules.size(); i++) {
                mScanRules.add(scanRules.getInt(i));
            }
            mBlueToothAgent.startScan(mScanRules, isSupportFilter, new BLEActionListener() {
                @Override
                public void onBleResult(String result) {
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("data", result);
                    // Each matching device becomes one SCAN_RESULT event carrying the agent's JSON
                    // string.
                    sendTransMisson(mContext, "SCAN_RESULT", writableMap);
                }
            });
        } else {
            Toast.makeText(mContext, "数据异常", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * 停止扫描
     */
    @ReactMethod
    public void stopScan() {
        if (BluetoothAdapter.getDefaultAdapter() == null) return;
        mBlueToothAgent.stopScan();
    }

    /**
     * 连接蓝牙设备
     *
     * @param mac
     */
    @ReactMethod
    public void connectDevice(final String mac) {
        if (mac == null || BluetoothAdapter.getDefaultAdapter() == null) return;
        ALog.e("BlueToothModule==上层传入要连的mac==", mac);
        // A MAC recorded as connected is answered from the map without touching the radio. Any
        // other MAC first closes the other devices recorded as connected.
        if (connectDeviceMap.containsKey(mac)) {
            // containsKey is checked first so get returns a stored Boolean; unboxing a null would
            // throw.
            if (connectDeviceMap.get(mac)) {
                sendDeviceConnectStatus("connected");
                ALog.e("BlueToothModule===", "本地记录已连接---" + mac);
                return;
            }
        }
        {
            try {
                Set<Map.Entry<String, Boolean>> entries = connectDeviceMap.entrySet();
                // Every other device recorded as connected is closed, which keeps at
                // most one link open.
                // Looped over a copy: disconnectDevice removes entries from the map.
                for (Map.Entry<String, Boolean> entry : new ArrayList<>(entries)) {
                    if (entry != null && entry.getValue()) {
                        ALog.e("BlueToothModule===", "本地去断开其他已连接设备---" + entry.getKey());
                        // Closes through the agent's current connectionCallback and then drops the
                        // entry from the map.
                        disconnectDevice(entry.getKey());
                    }
                }
            } catch (Exception e) {
                ALog.e("BlueToothModule===遍历==", e.toString());
            }
        }


        // Every result updates the map. For example, "connected" stores true, while "disconnected"
        // stores false and keeps the entry, so a later connectDevice for that MAC opens the link
        // again.
        mBlueToothAgent.connectDevice(mContext, mac, new BLEActionListener() {
            @Override
            public void onBleResult(String result) {
                //蓝牙的连接状态
                // connected
                //disconnected
                if (result.equals("connected")) {
                    connectDeviceMap.put(mac, true);
                } else {
                    connectDeviceMap.put(mac, false);
                }
                sendDeviceConnectStatus(result);

            }
        });
    }

    /**
     * Example payload: data is the string {"connectStatus":"connected"}.
     */
    private void sendDeviceConnectStatus(String result) {
        WritableMap writableMap = Arguments.createMap();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("connectStatus", result);
            writableMap.putString("data", jsonObject.toString());
            sendTransMisson(mContext, "CONNECT_BT_RESULT", writableMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 设备与已登录的用户进行绑定 只能在已连接环境中调起
     */
    @ReactMethod
    public void deviceBindUser(Promise promise) {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            // Only missing hardware rejects; every other bind failure comes from the agent through
            // resolve with code -1.
            promise.reject("-1", "no Bluetooth");
            return;
        }
        mBlueToothAgent.deviceBindUser(promise);
    }


    /**
     * 发送指令
     */
    @ReactMethod
    public void sendMessage(String message, Promise promise) {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            // As with binding, only missing hardware rejects here; the agent resolves with code -1
            // for its own failures.
            promise.reject("-1", "no Bluetooth");
            return;
        }
        mBlueToothAgent.sendMessage(message, promise);
    }



    /**
     * 断开连接
     */
    @ReactMethod
    public void disconnectDevice(String mac) {
        if (BluetoothAdapter.getDefaultAdapter() == null) return;
        if (mac != null) {
            ALog.e("BlueToothModule==disconnectDevice的mac==", mac);
            // The agent closes the link first, and then the map entry is dropped.
            mBlueToothAgent.disconnectDevice(mac);
            try {
                Set<Map.Entry<String, Boolean>> entries = connectDeviceMap.entrySet();
                Iterator<Map.Entry<String, Boolean>> iterator = entries.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Boolean> next = iterator.next();
                    // Only an entry recorded as connected is removed. A disconnected entry stays
                    // in the map.
                    if (next != null && next.getValue() && next.getKey().equals(mac)) {
                        ALog.e("BlueToothModule==connectDeviceMap移除的mac==", mac);
                        iterator.remove(); //使用迭代器的remove()方法删除元素
                        break;
                    }
                }
            } catch (Exception e) {
                ALog.e("BlueToothModule==connectDeviceMap移除的mac==", e.toString());
            }
        }
    }


    /**
     * 发送监听消息
     */
    private void sendTransMisson(ReactApplicationContext mContext, String flag, WritableMap writableMap) {
        mContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(flag, writableMap);
    }


}
