package com.dravavia.mesh.sdk

import com.dravavia.bluetooth.utils.BleUtils
import com.dravavia.mesh.Log
import com.dravavia.mesh.MelsaRel
import com.dravavia.mesh.protocol.scan.MelsaRelProvisionScanProtocol
import com.dravavia.mesh.protocol.scan.MelsaRelProvisionScanProtocol.MeshProvisionScanResult
import com.dravavia.scan.GNScanWrapper
import com.dravavia.scan.bean.GNScanError
import com.dravavia.scan.bean.GNScanResult
import com.dravavia.scan.protocol.GNBleScanCallback

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice

/** Scans for mesh devices: an unprovisioned device by mac, or a proxy node of the network. */
object MeshScanHelper {
    private const val TAG = "MeshScanHelper"

    /** Scans until [accept] takes a result or the option's scanTimeout runs out; blocks the caller. */
    private fun scanFor(accept: (MeshProvisionScanResult) -> Boolean): ExtendedBluetoothDevice? {
        val found = LinkedBlockingQueue<ExtendedBluetoothDevice>()
        GNScanWrapper.startScan(TAG, object : GNBleScanCallback<GNScanResult> {
            override fun getIntention(): String = MelsaRelProvisionScanProtocol.intention
            override fun onLeScan(result: GNScanResult) {
                if (result is MeshProvisionScanResult && accept(result)) result.device?.let { found.offer(it) }
            }
            override fun onStop() {}
            override fun onError(error: GNScanError) {}
        })
        return try {
            found.poll(MelsaRel.option?.scanTimeout ?: 20000L, TimeUnit.MILLISECONDS)
        } finally {
            stopScan()
        }
    }

    fun getProvisionDevices(mac: String): ExtendedBluetoothDevice? {
        val dn = BleUtils.macToDn(mac)
        Log.d(TAG, "getProvisionDevices:$dn")
        return scanFor { it.mac == dn && it.device?.uuid != null }
    }

    /** A node advertising the proxy service with this network id, strong enough to connect to. */
    fun getProxyDevice(networkId: String): ExtendedBluetoothDevice? =
        scanFor { it.isProxyOf(networkId) }

    fun stopScan() = GNScanWrapper.stopScan(TAG)
}
