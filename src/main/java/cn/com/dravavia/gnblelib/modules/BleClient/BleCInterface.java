/*
 * Declares the operations the React Native BLE module relies on: scanning for and adding gateways
 * and devices, connecting with a device secret, sending raw bytes or properties, and setting up
 * the secret and model caches.
 */
package cn.com.dravavia.gnblelib.modules.BleClient;

import cn.com.dravavia.gnblelib.listener.ReslutCallback;

import com.facebook.react.bridge.Promise;

import java.util.List;

/**
 * In BleCImpl, adding and connecting report their results through callbacks and React events
 * rather than return values.
 */
public interface BleCInterface {

    //搜索BT网关
    void addGateway(List<Integer> types, ReslutCallback  reslutCallback);

    //搜索BT设备
    void addBTDevice(List<Integer> type, boolean isfactory, ReslutCallback  reslutCallback);

    //连接BT设备
    void connectDevice(String mac, int productId, String deviceId);

    //断开连接
    void disconnected(String s);

    //发送字节数据
    void sendMessage(String data, String bleLightMac, Promise promise);

    //获取当前连接的Mac
    String getConnectedMac();

    //设置属性
    void setProperties(int sdkType, String mac, String json, String nameKey, boolean isIntel);

    //停止扫描
    void stopScan();

    //获取设备secret
    void getDeviceSecret(String deviceName, int productId, ReslutCallback  reslutCallback);

    //初始化TSlJSON数据
    void initTslCache(String json);
}
