/*
 * Runs one device from first connection to app key binding as a chain of callbacks, each step
 * started by the previous step's result. The complete flag lets one connect listener identify on
 * the first connection and bind the app key on the reconnection. fail and onProvisionState check
 * the provisioning flag, so reports arriving after a stop are dropped. A single timeout covers the
 * whole run and is cancelled by both success and stop.
 */
package com.dravavia.mesh.connect

import cn.com.dravavia.utils.ThreadHelper

import com.dravavia.bluetooth.utils.BleUtils
import com.dravavia.mesh.Log
import com.dravavia.mesh.MelsaRel
import com.dravavia.mesh.bean.MeshCode
import com.dravavia.mesh.listener.MeshConnectListener
import com.dravavia.mesh.listener.MeshProvisionConnectListener
import com.dravavia.mesh.model.MelsaRelProxyLayer
import com.dravavia.mesh.model.UnicastAddressCallback
import com.dravavia.mesh.utils.MeshHttpAgent

import no.nordicsemi.android.mesh.utils.AuthenticationOOBMethods

import org.json.JSONObject

import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice
import qk.sdk.mesh.meshsdk.bean.MeshState

/**
 * Provisions one device: connect, identify, exchange keys, confirmations from the cloud (which holds the
 * device's static OOB key), unicast address from the cloud, provisioning data; then reconnect and bind
 * the app key.
 */
class ProvisionConnectLayer(
    private val orderId: String,
    appKey: String,
    networkKey: String,
    val device: ExtendedBluetoothDevice,
    private val pid: Int,
    private val provisionListener: MeshProvisionConnectListener,
) : BasicProxyLayer(appKey, networkKey) {

    private val TAG = "ProvisionConnectLayer"
    /**
     * The uuid keys the cloud confirmation calls and every provisioning-data call below.
     */
    private val uuid = device.uuid ?: ""
    /**
     * The name derived from the address is used for the unicast address request and app key
     * binding.
     */
    private val dn = BleUtils.toDeviceName(device.address)

    /**
     * Read through isProvision and changed from callbacks; volatile makes each change visible
     * across threads.
     */
    @Volatile
    private var provisioning = false
    /**
     * Replaced by identify's element_number and sent to the cloud with the unicast address
     * request.
     */
    private var elementNumber = 1
    /**
     * Filled by requestAddress and reported to the listener on success.
     */
    private var unicastAddress = 0
    /**
     * Set when provisioning data is done, so the reconnection binds the app key instead of
     * identifying again; startProvision resets it.
     */
    private var complete = false

    fun isProvision(): Boolean = provisioning

    override fun isProxy(): Boolean = false

    /** Fails a provisioning still running after the option's provisionTimeout. */
    private val provisionTimeout = Runnable { ThreadHelper.launch { fail("timeout") } }

    fun startProvision() {
        Log.d(TAG, "startProvision $dn uuid $uuid")
        provisioning = true
        complete = false
        // Falls back to 30000 ms when no option was given to init; if the run already ended, fail
        // ignores the timeout.
        ThreadHelper.schedule(provisionTimeout, MelsaRel.option?.provisionTimeout ?: 30000L)
        connect(device, connectListener)
    }

    /** Stops provisioning and its timeout; the connection is closed unless keepConnection (a layer taken over as direct layer). */
    fun stopProvision(keepConnection: Boolean = false) {
        // Makes stopping idempotent: a second call, or one after success, neither disconnects nor
        // destroys data again.
        if (!provisioning) return
        Log.d(TAG, "stopProvision $dn")
        provisioning = false
        ThreadHelper.cancel(ThreadHelper.getId(provisionTimeout))
        if (!keepConnection) disconnect()
        MelsaRelProxyLayer.destroyProvisioningData(uuid)
    }

    private fun fail(reason: String) {
        // Reports at most one failure per run; the disconnect inside stopProvision may fire
        // onDisconnected, whose fail call returns here.
        if (!provisioning) return
        Log.d(TAG, "provision fail: $reason")
        // Stopped before reporting, so the listener sees no pending timeout.
        stopProvision()
        provisionListener.provisionFail(device.address)
    }

    private val connectListener = object : MeshConnectListener {
        override fun onConnected(device: ExtendedBluetoothDevice) {
            if (complete) bindAppKey() else identify()
        }

        override fun onDisconnected(device: ExtendedBluetoothDevice) = fail("disconnected")
        override fun connectError(device: ExtendedBluetoothDevice?, code: MeshCode) = fail(code.msg)
        override fun timeout(device: ExtendedBluetoothDevice) = fail("timeout")
        override fun event(code: Int, msg: String) {}
    }

    private fun identify() = MelsaRelProxyLayer.identifyNode(device) { state, map ->
        if (state != MeshState.SUCCESS) return@identifyNode fail(state.msg)
        // A missing or non-Int element_number falls back to 1.
        elementNumber = map?.get("element_number") as? Int ?: 1
        // Each provisioning stage reports back through onProvisionState.
        MelsaRelProxyLayer.startProvision(device, AuthenticationOOBMethods.STATIC_OOB_AUTHENTICATION, ::onProvisionState)
    }

    private fun onProvisionState(state: MeshState, map: Map<String, Any>?) {
        // Drops stage reports that arrive after a stop or timeout.
        if (!provisioning) return
        when (state) {
            // The device's public key goes to the cloud, whose confirmation and random are sent as
            // the provisioner's; if either is empty, the run fails.
            MeshState.SUCCESS -> MeshHttpAgent.confirmProvisioner(orderId, uuid, pid, map?.get("devicePublicKey")?.toString() ?: "") {
                val confirmation = it?.optString("confirmation").orEmpty()
                val random = it?.optString("random").orEmpty()
                if (confirmation.isEmpty() || random.isEmpty()) fail("confirmProvisioner")
                else MelsaRelProxyLayer.sendProvisioningConfirmation(uuid, confirmation, random)
            }
            // The device's confirmation and random go to the cloud; a null answer fails, otherwise
            // the address is requested.
            MeshState.PROVISIONING_CONFIRMATION -> MeshHttpAgent.confirmDevice(
                orderId, uuid, map?.get("confirmationDevice")?.toString() ?: "", map?.get("randomDevice")?.toString() ?: ""
            ) { if (it == null) fail("confirmDevice") else requestAddress() }
            MeshState.PROVISIONING_COMPLETE -> {
                // The device now leaves the provisioning service for the proxy service: connect again.
                complete = true
                MelsaRelProxyLayer.destroyProvisioningData(uuid)
                disconnect()
                connect(device, connectListener)
            }
            else -> fail(state.msg)
        }
    }

    /**
     * For example, code 200 with unicastAddress 5 gives 5, while any other code gives 0.
     */
    private fun requestAddress() = MelsaRelProxyLayer.requestUnicastAddress(orderId, dn, elementNumber.toString()) { code, message ->
        unicastAddress = if (code == 200) MeshHttpAgent.resultOf(message)?.optInt("unicastAddress") ?: 0 else 0
        // Provisioning data go out only after the address is accepted; a refusal fails the run.
        MelsaRelProxyLayer.setUnprovisionedNodeUnicastAddress(uuid, unicastAddress) { state ->
            if (state == MeshState.SUCCESS) MelsaRelProxyLayer.sendProvisioningData(uuid) else fail(state.msg)
        }
    }

    /**
     * Runs on the reconnection; success ends the run here, not through stopProvision, so the
     * connection stays open.
     */
    private fun bindAppKey() = MelsaRelProxyLayer.bindApplicationKey(dn) { state ->
        if (state != MeshState.SUCCESS) return@bindApplicationKey fail(state.msg)
        // Cleared first so a later disconnect or timeout no longer counts as a failure.
        provisioning = false
        ThreadHelper.cancel(ThreadHelper.getId(provisionTimeout))
        provisionListener.provisionSuccess(device.address, unicastAddress)
    }
}
