package com.dravavia.mesh.protocol.scan

import android.bluetooth.le.ScanResult
import android.os.ParcelUuid

import com.dravavia.mesh.utils.MeshUtils
import com.dravavia.scan.GNScanWrapper
import com.dravavia.scan.bean.GNScanResult
import com.dravavia.scan.protocol.GNScanAdvertiseProtocol

import java.util.UUID

import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice

/**
 * Recognises mesh advertisements: an unprovisioned device (service data of the provisioning service
 * 0x1827: device UUID and OOB information) or a proxy node (service data of 0x1828: type, network id).
 */
object MelsaRelProvisionScanProtocol : GNScanAdvertiseProtocol {
    const val INTENTION = "MESH_PROVISION_SCAN_RESULT"
    private val PROVISIONING_SERVICE = ParcelUuid(UUID.fromString("00001827-0000-1000-8000-00805F9B34FB"))
    private val PROXY_SERVICE = ParcelUuid(UUID.fromString("00001828-0000-1000-8000-00805F9B34FB"))

    class MeshProvisionScanResult(
        scanResult: ScanResult,
        val device: ExtendedBluetoothDevice?,
        private val proxyServiceData: ByteArray?,
    ) : GNScanResult(scanResult) {
        fun isProxyOf(networkId: String) =
            MeshUtils.networkIdMatches(networkId, proxyServiceData) && MeshUtils.canConnect(System.currentTimeMillis() - scanTime, rssi)

        override fun getIntention(): String = INTENTION
        override fun intercept(): Boolean = true
    }

    override fun getIntention(): String = INTENTION

    override fun getResult(scanResult: ScanResult): GNScanResult? {
        val record = scanResult.scanRecord ?: return null
        val provisioning = record.getServiceData(PROVISIONING_SERVICE)
        val proxy = record.getServiceData(PROXY_SERVICE)
        if (provisioning == null && proxy == null) return null
        // The provisioning service data is an unprovisioned beacon without its type byte (0).
        val device = MeshUtils.createDevice(scanResult, provisioning?.let { byteArrayOf(0) + it })
        return MeshProvisionScanResult(scanResult, device, proxy)
    }

    fun stopScan(tag: String) = GNScanWrapper.stopScan(tag)
}
