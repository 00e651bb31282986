// Stand-in for the Aliyun Breeze BLE device SDK, com.aliyun.iot.breeze (not served): a device SDK.
package com.aliyun.iot.breeze.api;

public class ConnectConfig {
    public int connectRetryCount;
}
