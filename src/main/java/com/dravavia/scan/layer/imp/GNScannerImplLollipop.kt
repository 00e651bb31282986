/*
 * Runs BLE scans through the platform BluetoothLeScanner, passing the filter and setting
 * properties on each start and reporting an internal-error failure to the callback when no scanner
 * is available.
 */
package com.dravavia.scan.layer.imp

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.os.Build

import com.dravavia.scan.GNScanUtils
import com.dravavia.scan.layer.GNScanProxyLayer

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
open class GNScannerImplLollipop : GNScanProxyLayer {

    @SuppressLint("MissingPermission")
    override fun startScan(callback: ScanCallback) {
        val scanner = GNScanUtils.bluetoothAdapter?.bluetoothLeScanner
        if (scanner == null) {
            callback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR)
        } else {
            scanner.startScan(this.filter, this.setting, callback)
        }
    }

    @SuppressLint("MissingPermission")
    override fun stopScan(callback: ScanCallback) {
        // Does nothing when the adapter or scanner is missing. The callback instance given to
        // startScan must be passed here to stop that scan.
        GNScanUtils.bluetoothAdapter?.bluetoothLeScanner?.stopScan(callback)
    }

    override val setting: ScanSettings
        get() {
            val builder = ScanSettings.Builder()
            // Low latency with an empty filter list reports every advertisement. Subclasses can
            // override either property.
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            return builder.build()
        }

    override val filter: List<ScanFilter>
        get() {
            return emptyList()
        }
}
