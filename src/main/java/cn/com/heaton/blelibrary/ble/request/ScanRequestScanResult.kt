/*
 * A scan result for this request intention. Its ScanResult can be replaced, so
 * ScanRequestAdvertiseProtocol updates a device's cached instance in place.
 */
package cn.com.heaton.blelibrary.ble.request

import android.bluetooth.le.ScanResult
import com.dravavia.scan.bean.GNScanResult

/**
 * 扫描结果类
 */
class ScanRequestScanResult(scanResult: ScanResult) : GNScanResult(scanResult) {
    /**
     * 扫描意图
     */
    override fun getIntention(): String = "ScanRequestScanResult"


    var scanResult: ScanResult = scanResult

    companion object {
        const val INTENTION = "ScanRequestScanResult"
    }

    /**
     * 是否要拦截
     */
    override fun intercept(): Boolean {
        // Always reports no interception.
        return false
    }
}
