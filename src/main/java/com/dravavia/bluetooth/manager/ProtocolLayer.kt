/*
 * Drives one device's GATT link. connect checks Bluetooth and the cached advertised state, then
 * connectGatt opens the link under a timeout. gattCallback moves the link through service
 * discovery, notification enable and the mtu request, and retries through connectDevice.retry on
 * timeout or an early drop. Writes are split into queued chunks and sent one at a time; writeNext
 * is re-run on each write, read, rssi and mtu completion. Events go to every callback in the tag
 * map, and closeGatt resets the link and queue state.
 */
package com.dravavia.bluetooth.manager

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import cn.com.dravavia.utils.ThreadHelper
import com.blankj.utilcode.util.Utils
import com.dravavia.bluetooth.bean.GNBISScanResult
import com.dravavia.bluetooth.callback.ConnectCallback
import com.dravavia.bluetooth.callback.GattMtuCallback
import com.dravavia.bluetooth.callback.GattReadCallback
import com.dravavia.bluetooth.callback.GattReadRssiCallback
import com.dravavia.bluetooth.data.ConnectDevice
import com.dravavia.bluetooth.data.ConnectStatus
import com.dravavia.bluetooth.utils.BleLog
import com.dravavia.bluetooth.utils.BleUtils
import com.dravavia.scan.GNScanWrapper
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedDeque

/**
 * One device's GATT link: connect (with retries and timeouts), service discovery, notify,
 * a write queue cut to the MTU, read, rssi, mtu and disconnect. Events go to every callback
 * registered on it under a tag.
 */
@SuppressLint("MissingPermission")
class ProtocolLayer(val connectDevice: ConnectDevice) {

    companion object {
        private const val TAG = "ProtocolLayer"
        val SERVICE_UUID: UUID = UUID.fromString("0000feb3-0000-1000-8000-00805f9b34fb")
        val WRITE_UUID: UUID = UUID.fromString("0000fed5-0000-1000-8000-00805f9b34fb")
        val NOTIFY_UUID: UUID = UUID.fromString("0000fed6-0000-1000-8000-00805f9b34fb")
        private val CCC_DESCRIPTOR: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        private const val DEFAULT_MTU = 23
        private const val WANTED_MTU = 247
    }

    val address: String = connectDevice.getAddress()

    @Volatile
    var isConnected = false
        private set

    private val callbacks = ConcurrentHashMap<String, ConnectCallback>()
    /**
     * Each entry is a chunk with its write type; writing stays true while one chunk awaits
     * onCharacteristicWrite.
     */
    private val queue = ConcurrentLinkedDeque<Pair<ByteArray, Int>>()
    @Volatile
    private var writing = false
    @Volatile
    private var gatt: BluetoothGatt? = null
    @Volatile
    private var connecting = false
    /**
     * Only the latest read, rssi and mtu listeners are kept; a second request before the first
     * completes replaces the earlier listener.
     */
    private var readCallback: GattReadCallback? = null
    private var rssiCallback: GattReadRssiCallback? = null
    private var mtuCallback: GattMtuCallback? = null
    private var timeoutId = 0

    fun addCallback(type: String, callback: ConnectCallback) {
        callbacks[type] = callback
    }

    fun clearConnectCallback(tag: String) {
        callbacks.remove(tag)
    }

    fun connect(type: String, callback: ConnectCallback) {
        addCallback(type, callback)
        // An already connected link reports success at once, and only to the new callback.
        if (isConnected) {
            callback.onConnected()
            return
        }
        // While a connect is running, the callback is only registered and gets the outcome
        // together with the others.
        if (connecting) return
        if (!BleUtils.bleIsEnable()) {
            fail(ConnectStatus.BLUETOOTH_DISABLED)
            return
        }
        // A device that does not advertise the state this connect needs is refused, unless it
        // goes the green way.
        if (!connectDevice.isReady) {
            val scan = GNScanWrapper.getScanCache(connectDevice.deviceName, GNBISScanResult.INTENTION)
                .firstOrNull() as GNBISScanResult?
            if (scan != null && !connectDevice.canConnect(scan.isReset)) {
                fail(ConnectStatus.STATE_NOT_ALLOWED)
                return
            }
        }
        connectGatt()
    }

    private fun connectGatt() {
        val device: BluetoothDevice = BleUtils.getDeviceByAddress(address) ?: run {
            fail(ConnectStatus.DEVICE_NOT_FOUND)
            return
        }
        connecting = true
        BleLog.log(TAG, "connectGatt $address")
        // For example, connectTimeout 0, connectScanTimeOut 30000 and connectGattTimeOut 10000
        // give 40000 ms; a positive connectTimeout replaces the sum.
        val limit = if (connectDevice.connectTimeout > 0) connectDevice.connectTimeout else connectDevice.connectScanTimeOut + connectDevice.connectGattTimeOut
        timeoutId = ThreadHelper.schedule({ onTimeout() }, limit)
        gatt = device.connectGatt(Utils.getApp(), false, gattCallback, BluetoothDevice.TRANSPORT_LE)
    }

    private fun onTimeout() {
        if (isConnected) return
        BleLog.log(TAG, "connect timeout $address")
        closeGatt()
        // Each retry restarts the full timeout; when retry refuses, the callbacks get
        // CONNECT_TIMEOUT.
        if (connectDevice.retry()) connectGatt() else fail(ConnectStatus.CONNECT_TIMEOUT)
    }

    private fun fail(status: ConnectStatus) {
        connecting = false
        // Every registered callback is told, including those under tags that did not start this
        // connect.
        callbacks.values.forEach { it.onConnectError(status) }
    }

    /** disconnect is false when the link is already down. */
    private fun closeGatt(disconnect: Boolean = true) {
        ThreadHelper.cancel(timeoutId)
        // disconnect is false when the stack already reported the drop, so only close runs.
        if (disconnect) gatt?.disconnect()
        gatt?.close()
        gatt = null
        connecting = false
        isConnected = false
        // Pending chunks are dropped with the link and are not resent after a reconnect.
        queue.clear()
        writing = false
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            BleLog.log(TAG, "onConnectionStateChange $address status $status state $newState")
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                gatt = g // the link can come up before connectGatt has returned it
                g.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                val wasConnected = isConnected
                // closeGatt also clears isConnected, which is why wasConnected is read first;
                // false is passed because the stack has already dropped the link.
                closeGatt(false)
                // A drop after a completed connect is a disconnect; a drop before it counts as a
                // failed attempt and uses up a retry.
                if (wasConnected) {
                    callbacks.values.forEach { it.onDisconnect() }
                } else if (connectDevice.retry()) {
                    connectGatt()
                } else {
                    fail(ConnectStatus.GATT_ERROR)
                }
            }
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
            val service = g.getService(SERVICE_UUID)
            val notify = service?.getCharacteristic(NOTIFY_UUID)
            // Both the write and the notify characteristic are required; a missing one closes the
            // link with SERVICE_NOT_FOUND and no retry.
            if (service?.getCharacteristic(WRITE_UUID) == null || notify == null) {
                closeGatt()
                fail(ConnectStatus.SERVICE_NOT_FOUND)
                return
            }
            g.setCharacteristicNotification(notify, true)
            val ccc = notify.getDescriptor(CCC_DESCRIPTOR)
            // A negative payloadSize means no mtu has been set yet; 23 - 3 gives the default
            // 20-byte payload.
            if (connectDevice.payloadSize < 0) connectDevice.setMtu(DEFAULT_MTU - 3)
            // The mtu is asked for once the descriptor write has completed.
            if (ccc == null || g.writeDescriptor(ccc, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) != BluetoothGatt.GATT_SUCCESS) {
                // When the descriptor is missing or its write does not start, the mtu is requested
                // right away instead of from onDescriptorWrite.
                g.requestMtu(WANTED_MTU)
            }
            ThreadHelper.cancel(timeoutId)
            connecting = false
            // onConnected goes out before the mtu exchange ends, so early writes are cut to the
            // payload size set so far.
            isConnected = true
            callbacks.values.forEach { it.onConnected() }
        }

        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) {
            val ok = status == BluetoothGatt.GATT_SUCCESS
            // For example, a granted mtu of 247 gives chunks of 244 bytes; on failure the previous
            // payload size stays.
            if (ok) connectDevice.setMtu(mtu - 3)
            mtuCallback?.onMtuChanged(mtu, ok)
            // Every completion (mtu, write, read, rssi) calls writeNext, so queued chunks resume
            // after it.
            writeNext()
        }

        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
            if (d.uuid == CCC_DESCRIPTOR) g.requestMtu(WANTED_MTU)
        }

        override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray) {
            callbacks.values.forEach { it.onReceiverData(c.uuid, value) }
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic) {
            // Platforms that call this overload get the value read from the characteristic, or an
            // empty array when it is null.
            onCharacteristicChanged(g, c, c.value ?: ByteArray(0))
        }

        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            writing = false
            writeNext()
        }

        override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
            readCallback?.onRead(c.uuid, if (status == BluetoothGatt.GATT_SUCCESS) value else null)
            writeNext()
        }

        override fun onReadRemoteRssi(g: BluetoothGatt, rssi: Int, status: Int) {
            rssiCallback?.onReadRssi(rssi, status == BluetoothGatt.GATT_SUCCESS)
            writeNext()
        }
    }

    fun write(data: ByteArray) {
        write(data, false, 0)
    }

    /**
     * Queues data from startIndex, cut into pieces of the link's payload size; with needResponse
     * the pieces are written with response.
     */
    fun write(data: ByteArray, needResponse: Boolean, startIndex: Int) {
        // For example, 50 bytes from startIndex 0 with a payload of 20 queue bytes 0–19, 20–39 and
        // 40–49; a startIndex at or past the end queues nothing.
        val size = if (connectDevice.payloadSize > 0) connectDevice.payloadSize else DEFAULT_MTU - 3
        val type = if (needResponse) BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT else BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        var i = startIndex
        while (i < data.size) {
            queue.add(data.copyOfRange(i, minOf(i + size, data.size)) to type)
            i += size
        }
        writeNext()
    }

    @Synchronized
    private fun writeNext() {
        // Only one write is in flight; the next one is sent from onCharacteristicWrite.
        if (writing) return
        val g = gatt ?: return
        val c = g.getService(SERVICE_UUID)?.getCharacteristic(WRITE_UUID) ?: return
        val (bytes, type) = queue.poll() ?: return
        writing = true
        if (g.writeCharacteristic(c, bytes, type) != BluetoothGatt.GATT_SUCCESS) {
            writing = false
            // A write that does not start goes back to the head of the queue, keeping the order,
            // and waits for the next completion or write call.
            queue.addFirst(bytes to type)
        }
    }

    fun read(callback: GattReadCallback) {
        readCallback = callback
        val c = gatt?.getService(SERVICE_UUID)?.getCharacteristic(NOTIFY_UUID)
        // Reads the notify characteristic; when the read cannot start, the callback gets null at
        // once.
        if (c == null || gatt?.readCharacteristic(c) != true) callback.onRead(NOTIFY_UUID, null)
    }

    fun readRssi(callback: GattReadRssiCallback) {
        rssiCallback = callback
        if (gatt?.readRemoteRssi() != true) callback.onReadRssi(0, false)
    }

    fun reedMtu(callback: GattMtuCallback) {
        mtuCallback = callback
        // On a refused request the callback gets the current mtu (payload size plus 3) with false.
        if (gatt?.requestMtu(WANTED_MTU) != true) callback.onMtuChanged(connectDevice.payloadSize + 3, false)
    }

    fun disconnected() {
        val wasConnected = isConnected
        closeGatt()
        // ConnectPool is told after the link is closed; callbacks hear onDisconnect only if the
        // link had been up.
        ConnectPool.disconnect(address)
        if (wasConnected) callbacks.values.forEach { it.onDisconnect() }
    }

    fun clearMessageQueue() {
        // Drops pending chunks; a chunk already in flight still completes and calls writeNext on
        // an empty queue.
        queue.clear()
        writing = false
    }
}
