// Stand-in for BleLib (cn.com.heaton.blelibrary, Android-BLE by aicareles, project fork; not served): the connect callback.
package cn.com.heaton.blelibrary.ble.callback;

public abstract class BleConnectCallback<T> {
    public abstract void onConnectionChanged(T device);

    public void onConnectCancel(T device) {}

    public void onReady(T device) {}

    public void onConnectException(T device, int errorCode) {}

    public void onConnectTimeOut(T device) {}
}
