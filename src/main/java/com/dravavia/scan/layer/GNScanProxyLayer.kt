/*
 * Starts and stops platform BLE scans for a given ScanCallback, and supplies the ScanSettings and
 * the list of ScanFilters to use for them.
 */
package com.dravavia.scan.layer

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings

/**
 * The platform scanner under GNScanCompatLayer.
 */
interface GNScanProxyLayer {
    fun startScan(callback: ScanCallback)
    fun stopScan(callback: ScanCallback)
    val setting: ScanSettings
    val filter: List<ScanFilter>
}
