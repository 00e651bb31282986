// Stand-in for BleLib (cn.com.heaton.blelibrary, not served): the write callback.
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class BleWriteCallback<T> {
    public abstract void onWriteSuccess(T device, BluetoothGattCharacteristic characteristic);

    public void onWiteFailed(T device, String errorMsg) {}
}
