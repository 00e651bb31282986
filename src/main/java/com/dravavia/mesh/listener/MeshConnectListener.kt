/*
 * Receives a device's connection outcomes; connectMeshNetworkTask wraps one, clearing the owner's
 * connecting flag before forwarding every callback except event.
 */
package com.dravavia.mesh.listener

import com.dravavia.mesh.bean.MeshCode
import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice

interface MeshConnectListener {
    fun onConnected(device: ExtendedBluetoothDevice)
    fun onDisconnected(device: ExtendedBluetoothDevice)
    /**
     * device is null when no target device could be found or resolved.
     */
    fun connectError(device: ExtendedBluetoothDevice?, code: MeshCode)
    fun timeout(device: ExtendedBluetoothDevice)
    fun event(code: Int, msg: String)
}
