/*
 * Wraps a single BluetoothGatt link. connect starts the link, and the callback discovers services,
 * taking the provisioning service if present and otherwise the proxy service. Once both data
 * characteristics are found, it subscribes to Data Out and reports SUCCESS through stateCallback.
 * From then on isReady holds, sendPdu writes to Data In without response, and each Data Out
 * notification goes to onPdu together with this manager, so the receiver can tell connections
 * apart.
 */
package qk.sdk.mesh.meshsdk.mesh

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import java.util.UUID
import no.nordicsemi.android.mesh.logger.MeshLogger
import qk.sdk.mesh.meshsdk.bean.MeshState

/**
 * One GATT connection to a mesh node: the provisioning service (0x1827) of an unprovisioned device or
 * the proxy service (0x1828) of a node. PDUs are written to the Data In characteristic and arrive as
 * notifications of Data Out.
 */
class BleMeshManager internal constructor(
    private val context: Context,
    private val onPdu: (BleMeshManager, ByteArray) -> Unit,
) {
    companion object {
        private const val TAG = "BleMeshManager"
        /**
         * Expands a 16-bit assigned number into the Bluetooth base UUID; for example, 0x2ADB
         * becomes 00002ADB-0000-1000-8000-00805F9B34FB.
         */
        private fun uuid16(id: Int) = UUID.fromString(String.format("0000%04X-0000-1000-8000-00805F9B34FB", id))
        val PROVISIONING_SERVICE: UUID = uuid16(0x1827)
        val PROXY_SERVICE: UUID = uuid16(0x1828)
        private val PROVISIONING_DATA_IN = uuid16(0x2ADB)
        private val PROVISIONING_DATA_OUT = uuid16(0x2ADC)
        private val PROXY_DATA_IN = uuid16(0x2ADD)
        private val PROXY_DATA_OUT = uuid16(0x2ADE)
        private val CCCD = uuid16(0x2902)
    }

    var bluetoothDevice: BluetoothDevice? = null
        private set

    /** Device uuid this connection was made for (null for a proxy connection). */
    internal var uuid: String? = null
    internal var stateCallback: ((MeshState) -> Unit)? = null
    internal var isProxy = false
        private set
    /**
     * dataIn is cleared when the link drops, when disconnect is called, or when a data
     * characteristic is missing, so sendPdu stops writing in each of these cases.
     */
    internal val isReady get() = dataIn != null

    private var gatt: BluetoothGatt? = null
    private var dataIn: BluetoothGattCharacteristic? = null
    private var dataOut: BluetoothGattCharacteristic? = null

    fun connect(device: BluetoothDevice) {
        bluetoothDevice = device
        gatt = device.connectGatt(context, false, gattCallback)
    }

    fun sendPdu(pdu: ByteArray) {
        // Before services are ready, the PDU is dropped without any error.
        val characteristic = dataIn ?: return
        MeshLogger.debug(TAG, "sendPdu ${pdu.size} bytes to ${bluetoothDevice?.address}")
        gatt?.writeCharacteristic(characteristic, pdu, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
    }

    /** Asks Data Out for indications instead of notifications, or back; the node's PDUs arrive either way. */
    fun setIndications(enable: Boolean) {
        val characteristic = dataOut ?: return
        // Local delivery is switched on in both cases; only the CCCD value chooses between
        // indication and notification.
        gatt?.setCharacteristicNotification(characteristic, true)
        characteristic.getDescriptor(CCCD)?.let {
            gatt?.writeDescriptor(it, if (enable) BluetoothGattDescriptor.ENABLE_INDICATION_VALUE else BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
        }
    }

    /** Closes the connection; its end is reported by the caller, not by the GATT callback. */
    fun disconnect() {
        val g = gatt
        // gatt is cleared before disconnecting, so the DISCONNECTED branch of the callback sees
        // null and stays silent.
        gatt = null
        dataIn = null
        g?.disconnect()
        g?.close()
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            MeshLogger.debug(TAG, "connection state $newState status $status")
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt = g // the link can come up before connectGatt has returned it
                g.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt != null) {
                dataIn = null
                stateCallback?.invoke(MeshState.DISCONNECTED)
            }
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
            val provisioning = g.getService(PROVISIONING_SERVICE)
            val proxy = g.getService(PROXY_SERVICE)
            // A device that exposes both services is treated as unprovisioned, because the
            // provisioning service wins.
            val service = provisioning ?: proxy
            if (service == null) {
                stateCallback?.invoke(MeshState.DEVICE_NOT_SUPPORTED)
                return
            }
            isProxy = provisioning == null
            // This is reported before the characteristics are checked, so a listener can see
            // DISCOVERED_SERVICE followed by DEVICE_NOT_SUPPORTED.
            stateCallback?.invoke(MeshState.DISCOVERED_SERVICE)
            dataOut = service.getCharacteristic(if (isProxy) PROXY_DATA_OUT else PROVISIONING_DATA_OUT)
            dataIn = service.getCharacteristic(if (isProxy) PROXY_DATA_IN else PROVISIONING_DATA_IN)
            if (dataIn == null || dataOut == null) {
                dataIn = null
                stateCallback?.invoke(MeshState.DEVICE_NOT_SUPPORTED)
                return
            }
            // Subscribes to Data Out with plain notifications before SUCCESS is reported.
            setIndications(false)
            stateCallback?.invoke(MeshState.SUCCESS)
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(g: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            // This older callback form reads the value from the characteristic and forwards it; a
            // null value is ignored.
            onCharacteristicChanged(g, characteristic, characteristic.value ?: return)
        }

        override fun onCharacteristicChanged(g: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            // Changes on any other characteristic are ignored.
            if (characteristic.uuid == dataOut?.uuid) onPdu(this@BleMeshManager, value)
        }
    }
}
