// Stand-in for the Aliyun Breeze BLE device SDK, com.aliyun.iot.breeze (not served): a device SDK.
package com.aliyun.iot.breeze.api;

import com.aliyun.iot.breeze.BreezeDeviceDescriptor;

public interface IBreeze {
    void configure(Config config);

    void startLeScan(LeScanCallBack callback);

    void stopLeScan(LeScanCallBack callback);

    void open(boolean autoConnect, String mac, ConnectionCallback callback, ConnectConfig config);

    void close(String mac, ConnectionCallback callback);

    interface LeScanCallBack {
        void onLeScan(BreezeDeviceDescriptor descriptor, int rssi, byte[] scanRecord);
    }

    interface ConnectionCallback {
        void onConnectionStateChange(IBreezeDevice device, int state, int status);
    }
}
