package com.dravavia.bluetooth.bean

import android.bluetooth.le.ScanResult
import com.dravavia.scan.bean.GNScanResult
import com.dravavia.scan.protocol.GNBleScanCallback

/**
 * A device seen while a GATT connection (or a batch of them) is being prepared.
 */
class GNGattConnectScanResult(scanResult: ScanResult) : GNScanResult(scanResult) {
    override fun getIntention(): String = INTENTION
    override fun intercept(): Boolean = false

    companion object {
        const val INTENTION = "GATT_CONNECT_SCAN_RESULT"
    }
}

abstract class GNGattConnectScanCallback : GNBleScanCallback<GNGattConnectScanResult> {
    override fun getIntention(): String = GNGattConnectScanResult.INTENTION
}
