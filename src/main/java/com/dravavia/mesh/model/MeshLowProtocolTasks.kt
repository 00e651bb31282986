package com.dravavia.mesh.model

import android.bluetooth.BluetoothAdapter

import com.dravavia.bluetooth.utils.BleUtils
import com.dravavia.mesh.Log
import com.dravavia.mesh.bean.MeshBody
import com.dravavia.mesh.bean.MeshCode
import com.dravavia.mesh.connect.BasicProxyLayer
import com.dravavia.mesh.connect.ProvisionConnectLayer
import com.dravavia.mesh.connect.ProxyConnectLayer
import com.dravavia.mesh.listener.MeshCallback
import com.dravavia.mesh.listener.MeshConnectListener
import com.dravavia.mesh.listener.MeshProvisionConnectListener
import com.dravavia.mesh.listener.MeshResult
import com.dravavia.mesh.protocol.MeshProtocolParseHelper
import com.dravavia.mesh.sdk.MeshScanHelper
import com.dravavia.mesh.utils.MeshUtils

import no.nordicsemi.android.support.v18.scanner.ScanResult

import org.json.JSONObject

import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice

/** The device a layer is connected to (BasicProxyLayer keeps it behind getConnectDevice/setDevice). */
internal val BasicProxyLayer.connectDevice: ExtendedBluetoothDevice?
    get() = getConnectDevice()

internal var BasicProxyLayer.device: ExtendedBluetoothDevice?
    get() = getConnectDevice()
    set(value) {
        value?.let { setDevice(it) }
    }

/** Drops what the reply parser keeps, so the next replies are read afresh. */
internal fun MeshLowProtocolLayer.resetSchemaTask(call: MeshCallback<String>) {
    Log.d(TAG, "resetSchemaTask")
    MeshProtocolParseHelper.resetMiddleWare()
    call.call(true, MeshBody("", 200))
}

/** Stops the provision layers and keeps those still connected as direct (non-proxy) layers. */
internal fun MeshLowProtocolLayer.migrateProxyLayers() {
    proxyLayers.entries.filter { it.value is ProvisionConnectLayer }.forEach { (name, layer) ->
        (layer as ProvisionConnectLayer).stopProvision(keepConnection = layer.isConnected())
        if (layer.isConnected()) proxyLayers[name] = ProxyConnectLayer(layer)
        else proxyLayers.remove(name)
    }
}

/** Wraps the caller's listener: a provisioned device stays as a direct layer, a failed one is dropped. */
internal fun MeshLowProtocolLayer.provisionListener(listener: MeshProvisionConnectListener) =
    object : MeshProvisionConnectListener {
        override fun provisionSuccess(mac: String, unicastAddress: Int) {
            val name = BleUtils.toDeviceName(mac)
            (proxyLayers[name] as? ProvisionConnectLayer)?.let { proxyLayers[name] = ProxyConnectLayer(it) }
            listener.provisionSuccess(mac, unicastAddress)
        }

        override fun provisionFail(mac: String) {
            proxyLayers.remove(BleUtils.toDeviceName(mac))
            listener.provisionFail(mac)
        }
    }

/** Reports from the proxy are parsed, sent as events and handed to the listener; failed ones are dropped. */
internal fun MeshLowProtocolLayer.subDataHandler(listener: (MeshBody<JSONObject>) -> Unit): (MeshResult) -> Unit = {
    if (it.isSuccess) listener(parseReceiverData(it))
}

/**
 * Connects proxyLayer to the node at address (or, for an empty address, to a proxy node of the current
 * network found by scanning) and keeps it in proxyLayers once connected.
 */
internal fun connectMeshNetworkTask(
    address: String,
    owner: MeshLowProtocolLayer,
    listener: MeshConnectListener,
    proxyLayer: BasicProxyLayer
) {
    val device = if (address.isEmpty()) {
        MelsaRelProxyLayer.getCurrentNetworkKey()?.let { MeshScanHelper.getProxyDevice(MeshUtils.networkKeyToId(it)) }
    } else {
        runCatching { BluetoothAdapter.getDefaultAdapter()?.getRemoteDevice(BleUtils.dnToMac(address)) }.getOrNull()
            ?.let { ExtendedBluetoothDevice(ScanResult(it, null, 0, System.nanoTime())) }
    }
    if (device == null) {
        owner.isConnecting.set(false)
        listener.connectError(null, MeshCode.CONNECT_ERROR)
        return
    }
    proxyLayer.connect(device, object : MeshConnectListener {
        override fun onConnected(device: ExtendedBluetoothDevice) {
            owner.isConnecting.set(false)
            owner.proxyLayers[BleUtils.toDeviceName(device.address)] = proxyLayer
            listener.onConnected(device)
        }

        override fun onDisconnected(device: ExtendedBluetoothDevice) {
            owner.isConnecting.set(false)
            listener.onDisconnected(device)
        }

        override fun connectError(device: ExtendedBluetoothDevice?, code: MeshCode) {
            owner.isConnecting.set(false)
            listener.connectError(device, code)
        }

        override fun timeout(device: ExtendedBluetoothDevice) {
            owner.isConnecting.set(false)
            listener.timeout(device)
        }

        override fun event(code: Int, msg: String) = listener.event(code, msg)
    })
}
