/*
 * Turns a BLE scan result into a GNLockScanResult when its manufacturer data under id 1810 is
 * exactly 20 bytes, and yields null otherwise. getResult delegates to the companion parseResult,
 * which can also be called directly with a raw ScanResult.
 */
package cn.com.dravavia.gnblelib.modules.lock

import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import cn.com.dravavia.utils.NumberHelper
import com.blankj.utilcode.util.ArrayUtils
import com.dravavia.bluetooth.utils.BleUtils
import com.dravavia.bluetooth.utils.ScanRecordParse
import com.dravavia.scan.bean.GNScanResult
import com.dravavia.scan.protocol.GNScanAdvertiseProtocol

/**
 * 从广播中解析锁信息
 */
class GNLockScanAdvertiseProtocol: GNScanAdvertiseProtocol, GNLockScanType {

    companion object {

        /**
         * Returns null when there is no scan record, no data for that id, or a length other than
         * 20.
         */
        fun parseResult(scanResult: ScanResult): GNLockScanResult? {
            val record: ScanRecord = scanResult.scanRecord ?: return null
            val data = record.getManufacturerSpecificData(1810)

            if (null == data || data.isEmpty()) {
                return null
            }

            if (data.size == 20) {
                val deviceName = BleUtils.toDeviceName(scanResult.device.address)

                val pid = ScanRecordParse.getPid(data)
                // Bytes 12 to 19, reversed, give the did as hex; if the slice is unavailable the
                // did is empty.
                val did = ArrayUtils.subArray(data, 12, 20)?.reversedArray()?.let {
                    NumberHelper.toHexString(
                        byteArray = it
                    )
                } ?: ""

                // Byte 1: bit 1 is the provisioning flag, bit 0 the reset flag, each 0 or 1.
                val isSettingNetwork = (data[1].toInt() shr 1 and 0x0001)
                val isReset = (data[1].toInt() and 0x0001)
                return GNLockScanResult(scanResult, did, deviceName, pid, isSettingNetwork, isReset, pid)
            }

            return null
        }
    }

    override fun getResult(scanResult: ScanResult): GNScanResult? = parseResult(scanResult)

}
