/*
 * Wraps a BLE scan result with fields parsed from its advertisement and tags it with a fixed
 * intention, so scan caches can be queried for this type. canAddDevice is true only when isReset
 * is 1, and intercept always returns true.
 */
package com.dravavia.bluetooth.bean

import android.bluetooth.le.ScanResult

import cn.com.dravavia.utils.ObjectTool

import com.dravavia.bluetooth.utils.ScanRecordParse
import com.dravavia.scan.bean.GNScanResult

class GNBISScanResult(
    scanResult: ScanResult,
    val deviceName: String,
    val code: String,
    val pid: Int,
    val isSetNet: Int,
    val isReset: Int,
    val productId: Int,
    val hasMeshBeacon: Int,
    val supportMesh: Int = 0
) : GNScanResult(scanResult) {

    val devicename = deviceName

    /**
     * True for the company's own devices (its manufacturer record), false for gateways.
     */
    val isBull = ScanRecordParse.isBull(scanResult.scanRecord)

    val canAddDevice
        get() = isReset == 1

    companion object {
        /**
         * Key passed to GNScanWrapper.getScanCache to fetch results of this type; ConnectDevice
         * casts what it returns to this class.
         */
        const val INTENTION = "BIS_SCAN_RESULT"
    }

    override fun toString(): String {
        return ObjectTool.stringify(this)
    }

    override fun getIntention(): String {
        return INTENTION
    }

    override fun intercept(): Boolean {
        return true
    }
}
