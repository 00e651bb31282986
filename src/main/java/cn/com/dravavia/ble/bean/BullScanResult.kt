package cn.com.dravavia.ble.bean

import android.bluetooth.le.ScanResult
import android.os.Build

import com.dravavia.bluetooth.utils.ScanRecordParse

data class BullScanResult(val mac: String) {
    var record: ByteArray? = null
    var rssi = -1
    var mUnprovisionedMeshBeaconData: ByteArray? = null
    var mProxyMeshBeaconData: ByteArray? = null

    var pid = 0

    @Synchronized
    fun setNewAdv(scanResult: ScanResult): Boolean {
        val unprovisionedMeshBeaconData = ScanRecordParse.getUnprovisionedMeshBeaconData(scanResult)
        val proxyMeshBeaconData = ScanRecordParse.getProxyMeshBeaconData(scanResult)
        if (unprovisionedMeshBeaconData != null) {
            //更新原始数据
            mUnprovisionedMeshBeaconData = unprovisionedMeshBeaconData
            return true
        } else if (proxyMeshBeaconData != null) {
            //更新原始数据
            mProxyMeshBeaconData = proxyMeshBeaconData
            return true
        } else if (ScanRecordParse.isBull(scanResult.scanRecord)) {
            rssi = scanResult.rssi
            timestampNanos = scanResult.timestampNanos
            val scanRecord = scanResult.scanRecord
            pid = ScanRecordParse.parsePid(scanRecord)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                eventType = (scanResult.dataStatus shl 5
                        or (if (scanResult.isLegacy) 1 shl 4 else 0)
                        or if (scanResult.isConnectable) 1 shl 0 else 0)
                primaryPhy = scanResult.primaryPhy
                secondaryPhy = scanResult.secondaryPhy
                advertisingSid = scanResult.advertisingSid
                txPower = scanResult.txPower
                periodicAdvertisingInterval = scanResult.periodicAdvertisingInterval
            }
            record = scanRecord?.bytes
            return true
        }
        return false
    }

    fun hasMeshBeacon(): Int {
        return if (mUnprovisionedMeshBeaconData != null && mUnprovisionedMeshBeaconData!!.isNotEmpty()) 1 else 0
    }

    var timestampNanos: Long = 0

    var txPower = 0

    /**
     * Returns the primary Physical Layer
     * on which this advertisement was received.
     * Can be one of [.PHY_LE_1M],
     * [.PHY_LE_CODED].
     */
    var primaryPhy = 0

    /**
     * Returns the secondary Physical Layer
     * on which this advertisement was received.
     * Can be one of [.PHY_LE_1M],
     * [.PHY_LE_2M], [.PHY_LE_CODED] or 0 if
     * the advertisement was not received on a secondary physical channel.
     */
    var secondaryPhy = 0

    /**
     * Returns the advertising set id.
     */
    var advertisingSid = 0

    /**
     * Returns bit-field of the event type for the scan result.
     */
    var eventType = 0

    /**
     * Returns the periodic advertising interval in units of 1.25ms. A value of 0
     * means periodic advertising is not used for this scan result.
     */
    var periodicAdvertisingInterval = 0
}
