// Stand-in for BleLib (cn.com.heaton.blelibrary, not served): the notify callback.
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class BleNotiftCallback<T> {
    public abstract void onChanged(T device, BluetoothGattCharacteristic characteristic);

    public void onNotifySuccess(T device) {}

    public void onNotifyCanceled(T device) {}
}
