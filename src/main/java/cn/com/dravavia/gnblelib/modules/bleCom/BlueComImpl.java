/*
 * Connects the shared BleCommonClient to React Native. Scan results, scan failures and
 * connection-status callbacks become WritableMaps and are emitted to JS under the single event
 * name "JALBETRO_MESSAGE". The constructor registers mListener with the client, so connection
 * callbacks are forwarded from construction onward. scanDevice parses each JSON scan record into
 * one of two result shapes, chosen by isGNDevice. Stop, connect, disconnect and the enable check
 * delegate straight to the client.
 */
package cn.com.dravavia.gnblelib.modules.bleCom;

import android.text.TextUtils;

import cn.com.dravavia.gnblelib.basic.BasicBle;
import cn.com.dravavia.gnblelib.basic.blecommon.BleCommonClient;
import cn.com.dravavia.gnblelib.listener.ScanListener;
import cn.com.dravavia.utils.log.GNSmartLog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class BlueComImpl implements BlueComInterface {

    private ReactApplicationContext mContext;
    private final String TAG = "BlueComImpl";
    private BleCommonClient bleCommonClient;

    /**
     * 初始化蓝牙c端
     *
     * @param mContext 上下文
     */
    public BlueComImpl(ReactApplicationContext mContext) {
        this.mContext = mContext;
        bleCommonClient = BleCommonClient.getInstance();
        // mListener is a field initializer, so it is already set when this runs; from here on the
        // client's connection callbacks reach JS.
        bleCommonClient.registListener(mListener);
    }

    @Override
    public void btStateChange() {

    }

    @Override
    public void scanDevice(boolean isGNDevice) {
        // Each scan gets a new ScanListener that captures isGNDevice, so every result from one
        // scan uses the same output shape.
        bleCommonClient.startScan(null, isGNDevice, new ScanListener() {
            @Override
            public void onLeScan(String data) {
                // Null or empty records are dropped and produce no event.
                if (TextUtils.isEmpty(data)) return;
                JSONObject dataobject = JSON.parseObject(data);
                WritableMap map = Arguments.createMap();
                if (isGNDevice) {
                    map.putString("devicename", dataobject.getString("deviceName"));
                    // pid, isReset, rssi and hasMeshBeacon are unboxed into putInt, so the record
                    // must contain them: a missing key gives null and a NullPointerException.
                    map.putInt("pid", dataobject.getInteger("pid"));
                    map.putString("mac", dataobject.getString("mac"));
                    map.putInt("isReset", dataobject.getInteger("isReset"));
                    // isSetNet and vCode are optional and copied only when present; vCode is sent
                    // under the key "code".
                    if (dataobject.containsKey("isSetNet")) {
                        map.putInt("isSetNet", dataobject.getInteger("isSetNet"));
                    }
                    if (dataobject.containsKey("vCode")) {
                        map.putInt("code", dataobject.getInteger("vCode"));
                    }
                    map.putInt("rssi", dataobject.getInteger("rssi"));
                    map.putInt("hasMeshBeacon", dataobject.getInteger("hasMeshBeacon"));
                    // Results for this shape are typed "scanBullDevice" with code 200.
                    scanRNEvent("scanBullDevice", 200, map, "BLE_NOTIFY_MESSAGE");
                } else {
                    // Results for this shape keep the advertisement "data" as a string and are
                    // typed "scan".
                    map.putString("name", dataobject.getString("name"));
                    map.putInt("rssi", dataobject.getInteger("rssi"));
                    map.putString("data", dataobject.getString("data"));
                    map.putString("mac", dataobject.getString("mac"));
                    scanRNEvent("scan", 200, map, "BLE_NOTIFY_MESSAGE");
                }
            }

            @Override
            public void onScanFailed(int fail_code) {
                GNSmartLog.d(TAG, "onScanFailed:errorCode=" + fail_code);
                // Failure codes are offset by 100, so fail_code 2 is sent as code 102 with an
                // empty result map, typed "scan" even when scanning for GN devices.
                scanRNEvent("scan", fail_code + 100, Arguments.createMap(), "BLE_NOTIFY_MESSAGE");
            }
        });
    }

    @Override
    public void stopScan() {
        bleCommonClient.stopScan();
    }

    @Override
    public void connectDevice(String mac) {
        bleCommonClient.connect(mac, 0, "");
    }

    @Override
    public void disconnectDevice(String mac) {
        bleCommonClient.disconnected(mac);
    }

    @Override
    public boolean blueToothIsEnable() {
        return bleCommonClient.blueToothIsEnable();
    }


    //===============================================================================================================================================================//

    /**
     * 发送蓝牙扫描结果给RN
     *
     * @param type     调用什么方法期望获取的key
     * @param code     结果码
     * @param map      返回结果
     * @param callback 方法回调
     */
    private void scanRNEvent(String type, int code, WritableMap map, String callback) {
        // Payload is {type, code, result, key}; result is left out when map is null.
        WritableMap params = Arguments.createMap();
        params.putString("type", type);
        params.putInt("code", code);
        if (map != null) {
            params.putMap("result", map);
        }
        params.putString("key", callback);
        GNSmartLog.e(TAG, "scanRNEvent==>" + params.toString());
        sendTransMisson(params);
    }

    /**
     * 发送蓝牙设备事件给RN
     *
     * @param type     调用什么方法期望获取的key
     * @param code     结果码
     * @param map      返回结果
     * @param callback 方法回调
     * @param mac      当前蓝牙设备mac
     */
    private void packRNEvent(String type, int code, WritableMap map, String callback, String mac) {
        // Same payload as scanRNEvent plus a top-level mac for the device concerned.
        WritableMap params = Arguments.createMap();
        params.putString("type", type);
        params.putInt("code", code);
        if (map != null) {
            params.putMap("result", map);
        }
        params.putString("key", callback);
        params.putString("mac", mac);
        GNSmartLog.e(TAG, "packRNEvent==>" + params.toString());
        sendTransMisson(params);
    }

    /**
     * 发送蓝牙设备事件给RN,结果为字符串
     *
     * @param type     调用什么方法期望获取的key
     * @param code     结果码
     * @param s        返回结果,为空时不发送
     * @param callback 方法回调
     * @param mac      当前蓝牙设备mac
     */
    private void packRNEvent(String type, int code, String s, String callback, String mac) {
        // String overload: result is a plain string and is added only when s is non-null and
        // non-empty.
        WritableMap map = Arguments.createMap();
        map.putString("type", type);
        map.putInt("code", code);
        if (s != null && s.length() > 0) {
            map.putString("result", s);
        }
        map.putString("key", callback);
        map.putString("mac", mac);
        GNSmartLog.e(TAG, "packRNEvent==>" + map.toString());
        sendTransMisson(map);
    }

    /**
     * 通过RCTDeviceEventEmitter向RN发送事件
     *
     * @param event 事件内容
     */
    private void sendTransMisson(Object event) {
        // Every event shares one JS event name, so JS listeners must tell them apart by the type
        // and key fields.
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("JALBETRO_MESSAGE", event);
    }


    /**
     * Only code 774 is forwarded; any other code is ignored.
     */
    BasicBle.LanCallBackListener mListener = new BasicBle.LanCallBackListener() {
        @Override
        public <T> void onLanCallback(int code, String mac, T o) {
            // 连接状态回调
            if (code == 774) {
                // The callback's mac goes into result, while the top-level mac is whatever the
                // client reports as connected.
                packRNEvent("connectStatus", 200, mac, "BLE_NOTIFY_MESSAGE", bleCommonClient.getConnectedMac());
            }
        }
    };


    //===============================================================================================================================================================//
    @Override
    public void receiverMsg(String mac, String dataPoint) {

    }

    @Override
    public void sendMsg(String mac, String dataPoint) {

    }
}
