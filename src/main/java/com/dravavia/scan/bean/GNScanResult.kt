/*
 * Wraps an Android ScanResult as an abstract base holding the formatted MAC, advertisement
 * identify, signal strength and creation time; subclasses decide interception.
 */
package com.dravavia.scan.bean

import android.bluetooth.le.ScanResult

import com.dravavia.bluetooth.utils.BleUtils
import com.dravavia.scan.GNScanUtils
import com.dravavia.scan.manager.GNScanCacheManager
import com.dravavia.scan.protocol.GNBleScanType

abstract class GNScanResult(scanResult: ScanResult) : GNBleScanType {
    val mac: String = scanResult.device?.address?.let { BleUtils.toDeviceName(it) } ?: ""
    val identify: Int = scanResult.hashCode()

    // 设备标识码，取自广播数据
    val dataIdentify: String = scanResult.scanRecord?.bytes?.let { GNScanUtils.getIdentify(it) } ?: ""

    // 信号强度
    var rssi: Int = scanResult.rssi
    val scanTime = System.currentTimeMillis()

    // 是否拦截该扫描结果
    abstract fun intercept(): Boolean

    /**
     * Runs after the base properties above are set, registering every new instance in the scan
     * cache.
     */
    init {
        GNScanCacheManager.putCache(this)
    }
}
