/*
 * Bridges a device-adding flow to a GnCoapEventListener. startAddDevice takes a Wi-Fi multicast
 * lock, builds a DeviceInfo, and hands GnAddDeviceBiz an IAddDeviceListener that turns each
 * callback into a JSONObject event. Every stage except onProvisioning is delivered under the event
 * name "onProvisionedResult", so listeners tell stages apart by the payload's "state" field. The
 * multicast lock is held from startAddDevice until stopAddDevice or the next start releases it.
 * The token from the latest provisioning result is kept in a static field, which getDeviceToken
 * returns.
 */
package com.dravavia;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.dravavia.link.GnAddDeviceBiz;
import com.dravavia.listener.IAddDeviceListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GnCoapWrapper {
    public static final String TAG = GnCoapWrapper.class.getSimpleName();
    /**
     * Lazily created by getInstance on its first call and shared after that.
     */
    private static GnCoapWrapper mSDK;
    private WifiManager.MulticastLock multicastLock;
    /**
     * Written by every onProvisionedResult callback, successful or not, before the success check
     * runs.
     */
    public static String getToken = "";

    public static GnCoapWrapper getInstance() {
        if (mSDK == null) {
            mSDK = new GnCoapWrapper();
        }
        return mSDK;
    }

    public void startAddDevice(String product, String name, GnCoapEventListener callback) {
        startAddDevice(product, name, "", callback);
    }

    public void startAddDevice(String product, String name, String encrytKey, GnCoapEventListener event) {
        // MulticastLock is reference-counted by default, so the old lock is released first;
        // otherwise a repeated start would leave an extra acquisition held.
        if (multicastLock != null) {
            multicastLock.release();
        }
        WifiManager manager = (WifiManager) Utils.getApp().getSystemService(Context.WIFI_SERVICE);
        // The lock lets the Wi-Fi interface receive multicast packets while provisioning runs.
        multicastLock = manager.createMulticastLock("multicast.test");
        multicastLock.acquire();

        com.dravavia.link.DeviceInfo deviceInfo = new com.dravavia.link.DeviceInfo();
        deviceInfo.setProductKey(product);
        deviceInfo.setDeviceName(name);
        deviceInfo.setProductEncryptKey(encrytKey);

        com.dravavia.listener.IAddDeviceListener internalEventListener = new IAddDeviceListener() {
            @Override
            public void onPreCheck(boolean b, com.dravavia.constant.DCErrorCode dcErrorCode) {
                Log.i(TAG, "onPreCheck");
                JSONObject result = new JSONObject();
                try {
                    result.put("state", "onPreCheck");
                    // Error details are added only when the pre-check fails; a passed check sends
                    // just the state.
                    if (!b){
                        result.put("result",dcErrorCode.code);
                        result.put("codeName",dcErrorCode.codeName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                event.onEvent("onProvisionedResult", result);
            }

            @Override
            public void onProvisionPrepare(int i) {
                Log.i(TAG, "onProvisionPrepare");
                JSONObject result = new JSONObject();
                try {
                    result.put("state", "onProvisionPrepare");
                    // The int is sent as a string, so 3 becomes "3".
                    result.put("result", String.valueOf(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                event.onEvent("onProvisionedResult", result);
            }

            @Override
            public void onProvisioning() {
                Log.i(TAG, "onProvisioning");
                // Unlike the other stages, this one uses the event name "onProvisionStatus" and
                // sends no payload.
                event.onEvent("onProvisionStatus",null);
            }

            @Override
            public void onProvisionStatus(com.dravavia.constant.ProvisionStatus provisionStatus) {
                Log.i(TAG, "onProvisionStatus");
                JSONObject result = new JSONObject();
                try {
                    result.put("result", provisionStatus.code());
                    result.put("state", "onProvisionStatus");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                event.onEvent("onProvisionedResult", result);
            }

            @Override
            public void onProvisionedResult(boolean success, String product, String device, String token, int code) {
                getToken = token;
                JSONObject result = new JSONObject();
                try {
                    if (success) {
                        result.put("deviceName", device);
                        result.put("productKey", product);
                        // A null or empty token is written as "", so the key is always present.
                        if (!TextUtils.isEmpty(token)) {
                            result.put("token", token);
                        } else {
                            result.put("token", "");
                        }
                       JSONObject event1 = new JSONObject();
                        try {
                            event1.put("state", "onProvisionedResult");
                            event1.put("result", result);
                        } catch (JSONException e) {
                            // Execution continues after this, so event1 is still delivered below.
                            event.onEvent("error", null);
                        }
                        event.onEvent("onProvisionedResult", event1);
                    } else {
                        // On failure, result has no fields yet, so the listener gets an empty
                        // object under "error".
                        event.onEvent("error", result);
                    }
                } catch (JSONException e) {
                    event.onError("error", e);
                }


            }
        };
        GnAddDeviceBiz.getInstence().startAddDevice(internalEventListener, deviceInfo);
    }

    public void stopAddDevice() {
        GnAddDeviceBiz.getInstence().stopAddDevice();
        if (multicastLock != null) {
            multicastLock.release();
        }
        // Nulling the field stops a later start from releasing this lock again.
        multicastLock = null;
    }

    public void toggleProvision(Context context, String ssid, String password, int securityMode) {
        GnAddDeviceBiz.getInstence().toggleProvision(context, ssid, password, securityMode);
    }

    /**
     * The arguments are not consulted; the value is whatever the last provisioning result stored.
     */
    public String getDeviceToken(String product, String name, String encrytKey) {
        return getToken;
    }

}
