package cn.com.heaton.blelibrary.ble.request

import android.bluetooth.le.ScanResult
import com.dravavia.scan.GNScanWrapper
import com.dravavia.scan.protocol.GNScanAdvertiseProtocol

class ScanRequestAdvertiseProtocol : GNScanAdvertiseProtocol {
    /**
     * 扫描意图
     */
    override fun getIntention(): String = ScanRequestScanResult.INTENTION


    /**
     * ScanResult对应的ScanResult对象
     */
    override fun getResult(scanResult: ScanResult): ScanRequestScanResult {
        // Reuses the cached result for this intention that belongs to the same device, and
        // overwrites its scanResult and rssi in place.
        val result = GNScanWrapper.findScanCacheWithIntention<ScanRequestScanResult>(intention).firstOrNull {
            it.scanResult?.device?.address == scanResult.device.address
        }
        // 如果设备不在扫描缓存列表中，就创建新的
        if (result == null) {
            return ScanRequestScanResult(scanResult)
        }
        result.scanResult = scanResult
        result.rssi = scanResult.rssi
        return result
    }
}
