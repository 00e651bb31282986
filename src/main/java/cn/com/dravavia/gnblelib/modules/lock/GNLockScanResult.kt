package cn.com.dravavia.gnblelib.modules.lock

import android.bluetooth.le.ScanResult
import com.dravavia.scan.bean.GNScanResult

/**
 * 蓝牙扫描结果
 * @param scanResult Android bluetooth scan result : scanResult
 * @param deviceName 蓝牙设备名
 * @param mac 蓝牙ID(标识号)
 * @param pid 产品id，蓝牙设备类型
 * @param isSetNet 是否可配网：0-不可配网、1-可配网
 * @param isReset 是否长按复位：0-未触发、1-已触发
 * @param productId 产品id
 */
class GNLockScanResult(@Transient val scanResult: ScanResult,
                            val deviceName: String,
                            mac: String,
                            val pid: Int,
                            val isSetNet: Int,
                            val isReset: Int,
                            val productId: Int,
                            val hasMeshBeacon: Int = 1,
                            val supportMesh: Int = 0
): GNScanResult(scanResult), GNLockScanType {

    /**
     * Always returns true for every lock result, whatever its pid or flags. mac is a plain
     * constructor parameter and is not kept as a property.
     */
    override fun intercept(): Boolean {
        return true
    }
}
