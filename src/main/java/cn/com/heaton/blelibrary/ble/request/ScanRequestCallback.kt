/*
 * Binds a scan callback to the same intention string as ScanRequestScanResult.
 */
package cn.com.heaton.blelibrary.ble.request

import com.dravavia.scan.protocol.GNBleScanCallback

abstract class ScanRequestCallback : GNBleScanCallback<ScanRequestScanResult> {
    /**
     * 扫描意图
     */
    override fun getIntention(): String = ScanRequestScanResult.INTENTION
}
