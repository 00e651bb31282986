// Stand-in for the Aliyun Breeze BLE device SDK, com.aliyun.iot.breeze (not served): a device SDK.
package com.aliyun.iot.breeze.api;

public interface IBreezeDevice {
    String getAddress();

    void sendMessage(byte[] data, ResponseCallback callback);

    void addOnMessageCallback(OnMessageCallback callback);

    void removeOnMessageCallback(OnMessageCallback callback);

    interface ResponseCallback {
        void onResponse(int code, byte[] response);
    }

    interface OnMessageCallback {
        void onMessage(byte[] data);
    }
}
