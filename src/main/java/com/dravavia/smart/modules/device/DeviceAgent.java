/*
 * Wraps a Wi-Fi OTA executor so that JavaScript callers can query a device's upgrade status and
 * progress, and start or stop its upgrade, with the device named by iotId. Each public method
 * follows the same path: a null iotId rejects the promise, and otherwise the request goes to the
 * executor. The executor's asynchronous callback is then turned into a map whose single "data"
 * entry is a JSON string, with code 0 for success and -1 for failure. One executor is built in the
 * constructor and shared by all four operations.
 */
package com.dravavia.smart.modules.device;

import com.aliyun.iot.aep.sdk.log.ALog;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.Arguments;
import com.dravavia.smart.modules.ota.bean.OTADeviceProgressInfo;
import com.dravavia.smart.modules.ota.bean.OTADevicesInfo;
import com.dravavia.smart.modules.ota.bean.OTAStatusInfo;
import com.dravavia.smart.modules.ota.business.IOTAQueryProgressStatusCallback;
import com.dravavia.smart.modules.ota.business.IOTAQueryStatusCallback;
import com.dravavia.smart.modules.ota.business.IOTAStartUpgradeCallback;
import com.dravavia.smart.modules.ota.business.IOTAStopUpgradeCallback;
import com.dravavia.smart.modules.ota.executor.WifiOTAExecutor;
import com.dravavia.smart.modules.ota.interfaces.IOTAStatusChangeListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAgent {
    /**
     * Created once by init() from the constructor and reused for every query and upgrade call on
     * this instance.
     */
    private WifiOTAExecutor wifiOTAExecutor;
    private static String TAG = "DeviceAgent===";

    public DeviceAgent(){
        init();
    }

    private void init(){
        // The status listener only logs. Status changes are not passed on to JavaScript, so
        // callers learn progress only through queryOTAProgress.
        wifiOTAExecutor = new WifiOTAExecutor(new IOTAStatusChangeListener(){
            @Override
            public void onStatusChange(OTAStatusInfo otaStatusInfo) {
                ALog.e(TAG, "onStatusChange===", otaStatusInfo.toString());
            }
        });
    }

    /**
     * Resolves with code 0 plus the device name, current version and available version from the
     * executor's response.
     */
    public void queryWifiOTAStatus(final String iotId, final Promise promise){
        if(null == iotId){
            ALog.e(TAG, "iotId is null");
            // A null iotId is the only case that rejects. Executor failures below still resolve,
            // with code -1.
            promise.reject("-1", "iotId is null");
            return;
        }

        if(null == wifiOTAExecutor){
            ALog.e(TAG, "wifiOTAExecutor is null");
            return;
        }

        wifiOTAExecutor.queryOTAStatus(iotId, new IOTAQueryStatusCallback() {
            @Override
            public void onResponse(OTADevicesInfo otaDevicesInfo) {
                ALog.e(TAG, "queryOTAStatus onResponse===", otaDevicesInfo.toString());
                JSONObject data = new JSONObject();
                try {
                    data.put("code", 0);
                    data.put("msg", "请求成功");
                    // iotId is captured from the final parameter so the response echoes the id
                    // that was asked for.
                    data.put("iotId", iotId);
                    data.put("name", otaDevicesInfo.name);
                    data.put("currentVersion", otaDevicesInfo.currentVersion);
                    data.put("version", otaDevicesInfo.version);

                    WritableMap map = Arguments.createMap();
                    // The resolved map holds JSON text, not a nested map, so JavaScript must parse
                    // it. Example: {data: "{\"code\":0,\"msg\":...,\"iotId\":\"X\",...}"}.
                    map.putString("data", data.toString());
                    promise.resolve(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {
                // The failure string s is only logged. The caller receives a fixed code -1 message
                // without it.
                ALog.e(TAG, "queryOTAStatus onFailure===", s);
                JSONObject data = new JSONObject();
                try {
                    data.put("code", -1);
                    data.put("msg", "未获取到升级信息");

                    WritableMap map = Arguments.createMap();
                    map.putString("data", data.toString());
                    // Failure resolves rather than rejects, so callers must branch on the "code"
                    // field inside the parsed data.
                    promise.resolve(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * targetVersion is passed to the executor unchecked; only iotId is null-checked.
     */
    public void queryOTAProgress(final String iotId, final String targetVersion, final Promise promise) {

        if(null == iotId){
            ALog.e(TAG, "iotId is null");
            promise.reject("-1", "iotId is null");
            return;
        }

        if(null == wifiOTAExecutor){
            ALog.e(TAG, "wifiOTAExecutor is null");
            return;
        }

        wifiOTAExecutor.queryOTAProgress(iotId, targetVersion, new IOTAQueryProgressStatusCallback() {
            @Override
            public void onResponse(OTADeviceProgressInfo otaDeviceProgressInfo) {
                ALog.e(TAG, "queryOTAProgress onResponse===", otaDeviceProgressInfo.toString());
                JSONObject data = new JSONObject();
                try {
                    data.put("code", 0);
                    data.put("msg", "请求成功");
                    data.put("iotId", iotId);
                    // The four progress fields are copied as-is from the executor's progress info.
                    // Their meaning and units come from that bean.
                    data.put("upgradeStatus",otaDeviceProgressInfo.upgradeStatus);
                    data.put("startTime",otaDeviceProgressInfo.startTime);
                    data.put("step",otaDeviceProgressInfo.step);
                    data.put("desc",otaDeviceProgressInfo.desc);

                    WritableMap map = Arguments.createMap();
                    map.putString("data", data.toString());
                    promise.resolve(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {
                ALog.e(TAG, "queryOTAStatus onFailure===", s);
                JSONObject data = new JSONObject();
                try {
                    data.put("code", -1);
                    data.put("msg", "未获取到升级信息");

                    WritableMap map = Arguments.createMap();
                    map.putString("data", data.toString());
                    promise.resolve(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * iotId need not be final here because neither callback reads it.
     */
    public void startWifiUpgrade(String iotId, final Promise promise){
        if(null == iotId){
            ALog.e(TAG, "iotId is null");
            promise.reject("-1", "iotId is null");
            return;
        }

        if(null == wifiOTAExecutor){
            ALog.e(TAG, "wifiOTAExecutor is null");
            return;
        }

        wifiOTAExecutor.startUpgrade(iotId, new IOTAStartUpgradeCallback(){
            @Override
            public void onSuccess() {
                ALog.e(TAG, "startUpgrade onSuccess===");
                JSONObject data = new JSONObject();
                try {
                    data.put("code", 0);
                    data.put("msg", "请求成功");

                    WritableMap map = Arguments.createMap();
                    map.putString("data", data.toString());
                    promise.resolve(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {
                ALog.e(TAG, "startUpgrade onFailure===", s);
                JSONObject data = new JSONObject();
                try {
                    data.put("code", -1);
                    // Failure uses a different fixed message from the query methods, and s is
                    // again only logged.
                    data.put("msg", "请求失败");

                    WritableMap map = Arguments.createMap();
                    map.putString("data", data.toString());
                    promise.resolve(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Passes both iotId and targetVersion to the executor's stopUpgrades. Only iotId is
     * null-checked.
     */
    public void stopWifiUpgrade(String iotId, String targetVersion, final Promise promise){
        if(null == iotId){
            ALog.e(TAG, "iotId is null");
            promise.reject("-1", "iotId is null");
            return;
        }

        if(null == wifiOTAExecutor){
            ALog.e(TAG, "wifiOTAExecutor is null");
            return;
        }

        wifiOTAExecutor.stopUpgrades(iotId, targetVersion, new IOTAStopUpgradeCallback() {
            @Override
            public void onSuccess() {
                ALog.e(TAG, "stopUpgrade onSuccess===");
                JSONObject data = new JSONObject();
                try {
                    data.put("code", 0);
                    data.put("msg", "请求成功");

                    WritableMap map = Arguments.createMap();
                    map.putString("data", data.toString());
                    promise.resolve(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {
                ALog.e(TAG, "stopUpgrade onFailure===", s);
                JSONObject data = new JSONObject();
                try {
                    data.put("code", -1);
                    data.put("msg", "请求失败");

                    WritableMap map = Arguments.createMap();
                    map.putString("data", data.toString());
                    promise.resolve(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
