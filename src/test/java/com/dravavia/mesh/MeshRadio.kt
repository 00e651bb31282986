/*
 * Connects the app's own GATT client code to MeshNode objects under Robolectric's Bluetooth
 * shadows. attach installs an interceptor, so each connectGatt to a node's address builds a GATT
 * service on the radio thread, with one write and one notify characteristic, and wraps the app's
 * callback. Values the app writes go to MeshNode.onPdu, and each reply returns as a notification.
 * send pushes a PDU from the node the same way, and advertisement gives the scan result the app
 * finds the node by. attach has to run before the app connects for the interceptor to see the
 * connection.
 */
package com.dravavia.mesh

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import com.blankj.utilcode.util.Utils
import java.util.UUID
import java.util.concurrent.Executors
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothManager
import standin.MeshNode

/** The air between the app's GATT client and the mesh node stand-ins, on Robolectric's Bluetooth shadows. */
object MeshRadio {
    /**
     * One thread carries all radio traffic, so connection setup, replies and sent PDUs reach the
     * app one at a time, in queued order, never on the test's thread.
     */
    private val air = Executors.newSingleThreadExecutor()
    /**
     * Widens a 16-bit Bluetooth id into the Bluetooth base UUID, e.g. 0x2902 gives
     * 00002902-0000-1000-8000-00805F9B34FB.
     */
    private fun uuid16(id: Int) = UUID.fromString(String.format("0000%04X-0000-1000-8000-00805F9B34FB", id))

    fun device(node: MeshNode): BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(node.mac)

    /** A scan result of the node advertising the provisioning service with its UUID. */
    fun advertisement(node: MeshNode): ScanResult {
        // The 16 UUID bytes, most significant first, then two bytes left zero.
        val serviceData = ByteArray(18).also { b ->
            java.nio.ByteBuffer.wrap(b).putLong(node.uuid.mostSignificantBits).putLong(node.uuid.leastSignificantBits)
        }
        // One advertising structure: length 21 counts the type byte 0x16, the service UUID 0x1827
        // written little-endian as 0x27 0x18, and the 18 data bytes (1 + 2 + 18).
        val record = byteArrayOf(21, 0x16, 0x27, 0x18) + serviceData
        return ScanResult(device(node), ScanRecord.parseFromBytes(record), -50, System.nanoTime())
    }

    /** Makes every GATT connection to the node's device reach the node. */
    fun attach(node: MeshNode) {
        val device = device(node)
        // The interceptor only queues the work, so connectGatt returns before the service exists
        // or the connection is reported.
        shadowOf(device).setGattConnectionInterceptor { gatt -> air.execute { connect(node, device, gatt) } }
    }

    private fun connect(node: MeshNode, device: BluetoothDevice, gatt: BluetoothGatt) {
        // A provisioned node offers service 0x1828 with 0x2ADD/0x2ADE, an unprovisioned one 0x1827
        // with 0x2ADB/0x2ADC; the shape is the same either way.
        val proxy = node.provisioned
        val service = BluetoothGattService(uuid16(if (proxy) 0x1828 else 0x1827), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val dataIn = BluetoothGattCharacteristic(uuid16(if (proxy) 0x2ADD else 0x2ADB), BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE)
        val dataOut = BluetoothGattCharacteristic(uuid16(if (proxy) 0x2ADE else 0x2ADC), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        // The client writes this 0x2902 descriptor to turn notifications on.
        dataOut.addDescriptor(BluetoothGattDescriptor(uuid16(0x2902), BluetoothGattDescriptor.PERMISSION_WRITE))
        // dataOut goes in second, which is how send finds it as the last characteristic.
        service.addCharacteristic(dataIn)
        service.addCharacteristic(dataOut)
        val shadow = shadowOf(gatt)
        shadow.addDiscoverableService(service)
        // The callback the app passed to connectGatt; the wrapper forwards to it.
        val app = shadow.gattCallback
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) ShadowBluetoothManager.reset() // leaves the connected list
                app.onConnectionStateChange(g, status, newState)
            }
            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)
            override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray) = app.onCharacteristicChanged(g, c, value)
            // Replies are queued on the radio thread, so they arrive after this write callback
            // returns, in list order, as notifications from dataOut.
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                val replies = node.onPdu(c.value)
                air.execute { replies.forEach { app.onCharacteristicChanged(g, dataOut, it) } }
            }
        })
        manager().let { shadowOf(it).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device) }
        // Last, so the app hears of the connection only once the service is discoverable and the
        // wrapper is in place.
        shadow.notifyConnection(device.address)
    }

    /** The node sends a PDU on its (last) connection. */
    fun send(node: MeshNode, pdu: ByteArray) = air.execute {
        // The newest GATT of the device that is still open; with none open, last throws on the
        // radio thread and nothing reaches the app.
        val gatt = shadowOf(device(node)).bluetoothGatts.last { !shadowOf(it).isClosed }
        val out = gatt.services.first().characteristics.last()
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, out, pdu)
    }

    private fun manager() = Utils.getApp().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
}
