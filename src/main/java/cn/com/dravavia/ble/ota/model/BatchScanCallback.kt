/*
 * Handles results from a batch scan. For each result it updates the stored signal strength of the
 * queued firmware target whose device number matches the scanned MAC. Once the shared queue in
 * BatchOTAModel is empty, it removes the scan registered under TAG.
 */
package cn.com.dravavia.ble.ota.model

import cn.com.dravavia.ble.ota.OtaLog
import cn.com.dravavia.ble.ota.bean.FirmwareInfo

import com.dravavia.bluetooth.bean.GNGattConnectScanCallback
import com.dravavia.bluetooth.bean.GNGattConnectScanResult
import com.dravavia.bluetooth.scan.ScanManager
import com.dravavia.bluetooth.utils.BleUtils
import com.dravavia.scan.bean.GNScanError

private const val TAG = "BatchOTAModel"

/**
 * 描述:　批量扫描回调
 */
internal class BatchScanCallback : GNGattConnectScanCallback() {
    override fun onStop() {
        OtaLog.d(TAG, "停止扫描!")
    }

    override fun onLeScan(result: GNGattConnectScanResult) {
        val mac = result.mac
        if (mac.isEmpty()) return
        val dn = BleUtils.macToDn(mac)
        val rssi = result.rssi
        val info: FirmwareInfo? = BatchOTAModel.devicesQueue.get(dn)
        info?.let {
            it.rssi = rssi
            OtaLog.d(TAG, "更新Rssi:$dn:$rssi")
        }
        // This runs on every result, so the scan stops at the first result after the queue
        // empties.
        if (BatchOTAModel.devicesQueue.isEmpty()) {
            OtaLog.d(TAG, "队列空了,停止扫描")
            ScanManager.removeScan(TAG)
        }
    }

    override fun onError(errorCode: GNScanError) {
    }

}
