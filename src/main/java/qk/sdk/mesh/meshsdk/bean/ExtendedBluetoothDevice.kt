package qk.sdk.mesh.meshsdk.bean

import android.bluetooth.BluetoothDevice

import no.nordicsemi.android.mesh.MeshBeacon
import no.nordicsemi.android.support.v18.scanner.ScanResult

/** A scanned device with its mesh beacon, if any; uuid is the device UUID of an unprovisioned beacon. */
class ExtendedBluetoothDevice(scanResult: ScanResult, val beacon: MeshBeacon? = null) {
    @Transient
    val device: BluetoothDevice = scanResult.device
    val address: String = device.address
    var name: String? = scanResult.scanRecord?.deviceName
    var rssi: Int = scanResult.rssi
    var uuid: String? = null
}
