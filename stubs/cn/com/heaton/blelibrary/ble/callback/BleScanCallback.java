// Stand-in for BleLib (cn.com.heaton.blelibrary, not served): the scan callback, in the fork's form onLeScan(T, ScanResult).
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.le.ScanResult;

public abstract class BleScanCallback<T> {
    public abstract void onLeScan(T device, ScanResult scanResult);

    public void onStart() {}

    public void onStop() {}

    public void onScanFailed(int errorCode) {}
}
