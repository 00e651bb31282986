/*
 * A lazily created singleton that wraps HttpProxy for device confirmation, device binding and OTA
 * queries. Each method builds a request body, sends it to a LanSDKConstant URL with the shared
 * header map from getHead, and adapts the caller's NetCallBack through transform. As a result,
 * success arrives as (data, null) and failure as (null, error).
 */
package cn.com.dravavia.ble.ota.http;

import android.text.TextUtils;

import cn.com.dravavia.ble.ota.listener.NetCallBack;
import cn.com.dravavia.gnblelib.basic.LanSDKConstant;
import cn.com.dravavia.gnblelib.http.HttpProxy;
import cn.com.dravavia.gnblelib.http.ICallBack;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

public class OTAHttpApi {
    private static final String TAG = "OTAHttpApi";
    private static OTAHttpApi instance;
    /**
     * A single header map handed to every request through getHead.
     */
    private HashMap<String, Object> head;

    public static OTAHttpApi getInstance() {
        // The instance is created on the first call and reused after that.
        if (instance == null) {
            instance = new OTAHttpApi();
        }
        return instance;
    }

    private OTAHttpApi() {
    }

    public void confirmDevice(String random, String pid, String dn, String cipher, NetCallBack callback) {
        // The body is a plain HashMap of four fields, while the other requests build fastjson
        // objects.
        HashMap<String, Object> map = new HashMap<>();
        map.put("random", random);
        map.put("pid", pid);
        map.put("dn", dn);
        map.put("cipher", cipher);
        // Concatenating with "" turns the constant into its String form.
        HttpProxy.getInstance().post("" + LanSDKConstant.CONFIRM_DEVICE_URL, map, getHead(), transform(callback));
    }

    public void getRandom(String pid, String dn, NetCallBack callback) {
        JSONObject object = new JSONObject();
        object.put("pid", pid);
        object.put("dn", dn);
        HttpProxy.getInstance().post("" + LanSDKConstant.CONFIRM_RANDOM_URL, object, getHead(), transform(callback));
    }

    public void addDevice(String deviceName, int globalProductId, JSONObject bindData, NetCallBack callback) {
        JSONObject data = new JSONObject();
        data.put("devicename", deviceName);
        data.put("globalProductId", globalProductId);
        data.put("bindData", bindData);
        // The single device is wrapped in an array, giving {"devices":[{"devicename":...,
        // "globalProductId":..., "bindData":{...}}]}.
        JSONArray devices = new JSONArray();
        devices.add(data);
        JSONObject param = new JSONObject();
        param.put("devices", devices);
        HttpProxy.getInstance().post("" + LanSDKConstant.BIND_DEVICE_URL, param, getHead(), transform(callback));
    }

    //  固件升级

    public void abupAuthCode(String uuid, int mode, NetCallBack callback) {
        // A null or empty uuid skips the request and fails at once, on the caller's thread, with
        // "iotId is null".
        if (!TextUtils.isEmpty(uuid)) {
            JSONObject param = new JSONObject();
            param.put("type", mode);
            // The uuid is filled into the OTA_DIFFERENTIAL template through String.format, and
            // mode travels as the "type" query parameter of a GET.
            HttpProxy.getInstance().get("" + String.format(LanSDKConstant.OTA_DIFFERENTIAL, uuid), param, getHead(), transform(callback));
        } else {
            callback.result(null, "iotId is null");
        }
    }

    private HashMap<String, Object> getHead() {
        return head;
    }

    /**
     * Exactly one of the two arguments passed to NetCallBack.result is null, and it tells the
     * caller which path was taken.
     */
    private ICallBack transform(NetCallBack callBack) {
        return new ICallBack() {
            @Override
            public void onSuccess(String data) {
                callBack.result(data, null);
            }
            @Override
            public void onFailure(String error) {
                callBack.result(null, error);
            }
        };
    }


}
