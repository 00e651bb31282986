/*
 * Keeps one lazily created shared instance that builds the device-secret path from BleClientApi
 * and passes it to HttpProxy's GET with a null parameter map, BleClientApi's header map and the
 * caller's ICallBack.
 */
package cn.com.dravavia.gnblelib.modules.BleClient;

import cn.com.dravavia.gnblelib.http.HttpProxy;
import cn.com.dravavia.gnblelib.http.ICallBack;

public class BleClientAgent {
    private static BleClientAgent DEVICE_DELEGATE;
    private final String TAG = "BleClientAgent";
    private BleClientApi bleClientApi;

    private BleClientAgent() {
        bleClientApi = new BleClientApi();
    }

    public static BleClientAgent getAgent() {
        if (DEVICE_DELEGATE == null) {
            DEVICE_DELEGATE = new BleClientAgent();
        }
        return DEVICE_DELEGATE;
    }

    public void getDeviceSecret(String mac, int mPid, ICallBack back){
        HttpProxy.getInstance().get(bleClientApi.GET_DEVICE_SECRET(mac,mPid), null, bleClientApi.getHead(), back);
    }
}
