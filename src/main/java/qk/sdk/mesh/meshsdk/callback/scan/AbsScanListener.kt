package qk.sdk.mesh.meshsdk.callback.scan

import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice

/** Receives the mesh devices found while MeshHelper scans. */
abstract class AbsScanListener {
    abstract fun onScanResult(device: ExtendedBluetoothDevice)
}
