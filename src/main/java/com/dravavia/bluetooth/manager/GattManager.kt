/*
 * Acts as the entry point for BLE operations: each call finds the device's ProtocolLayer through
 * ConnectPool and forwards the work to it. Only connect creates and registers a ProtocolLayer, so
 * any other call for an address with no pooled entry does nothing. addAck builds on the connection
 * callbacks, matching incoming frames by their command byte and resolving a GNAck with the frame
 * or with null.
 */
package com.dravavia.bluetooth.manager

import com.blankj.utilcode.util.DebouncingUtils
import com.dravavia.JalbeTro
import com.dravavia.bluetooth.callback.ConnectCallback
import com.dravavia.bluetooth.callback.GNAck
import com.dravavia.bluetooth.callback.GattMtuCallback
import com.dravavia.bluetooth.callback.GattReadCallback
import com.dravavia.bluetooth.callback.GattReadRssiCallback
import com.dravavia.bluetooth.data.ConnectDevice
import com.dravavia.bluetooth.data.ConnectStatus
import com.dravavia.bluetooth.utils.BleLog

import java.util.UUID

object GattManager {

    private const val TAG = "GattManager"


    /**
     * If no connection exists yet for the address, the listener is not stored anywhere.
     */
    fun addCallback(type: String, address: String, connectListener: ConnectCallback) {
        getConnect(address)?.addCallback(type, connectListener)
    }

    /**
     * 连接指定设备，连接多个设备可多次调用即可
     */
    @Synchronized
    fun connect(connectDevice: ConnectDevice, connectListener: ConnectCallback) {
        BleLog.log(TAG, "connect: $connectDevice")
        // Debounced per address using JalbeTro.connectMinInterval.
        val valid = DebouncingUtils.isValid(connectDevice.getAddress(), JalbeTro.getConnectMinInterval())
        // Within the interval no new connect starts; the listener is only attached to an existing
        // connection under the device type, and is not stored if there is none.
        if (!valid) {
            BleLog.log(TAG, "connect: $connectDevice 请求过于频繁,请稍后再试")
            getConnect(connectDevice.getAddress())?.addCallback(connectDevice.type, connectListener)
            return
        }
        // Reuses a pooled ProtocolLayer when one exists, and @Synchronized keeps two concurrent
        // calls from each building one for the same address; putConnect then stores it under the
        // same key again.
        val connect = getConnect(connectDevice.getAddress()) ?: ProtocolLayer(connectDevice)
        ConnectPool.putConnect(connect)
        connect.connect(connectDevice.type, connectListener)
    }

    fun write(address: String, request: ByteArray) {
        BleLog.log(TAG, "write: $address")
        getConnect(address)?.write(request)
    }

    fun write(address: String, data: ByteArray, needResponse: Boolean = false, startIndex: Int = 0) {
        BleLog.log(TAG, "write: $address")
        getConnect(address)?.write(data, needResponse, startIndex)
    }

    fun writeNoResp(address: String, request: ByteArray) {
        BleLog.log(TAG, "writeNoResp: $address")
        // Passing three arguments selects the overload with needResponse and startIndex, here
        // false and the default 0.
        write(address, request, false)
    }

    fun read(address: String, listener: GattReadCallback) {
        BleLog.log(TAG, "read: $address")
        getConnect(address)?.read(listener)
    }

    fun readRssi(address: String, listener: GattReadRssiCallback) {
        BleLog.log(TAG, "readRssi: $address")
        getConnect(address)?.readRssi(listener)
    }


    fun isConnected(address: String): Boolean {
        val connected = getConnect(address)?.isConnected ?: false
        BleLog.log(TAG, "isConnected: $address $connected")
        return connected
    }

    /**
     * 主动断开连接设备
     */
    fun disconnected(address: String?) {
        BleLog.log(TAG, "disconnected: $address")
        // A null address is looked up as an empty string; a null or blank address then disconnects
        // every pooled connection instead.
        getConnect(address ?: "")?.disconnected()
        if (address.isNullOrBlank()) {
            ConnectPool.getAllConnect().forEach {
                it.disconnected()
            }
        }
    }


    /**
     * 获取指定设备的MTU
     */
    fun getMtu(address: String, callback: GattMtuCallback) {
        BleLog.log(TAG, "getMtu: $address")
        getConnect(address)?.reedMtu(callback)
    }

    /**
     * 清空指定标记的观察者
     */
    fun clearConnectCallback(tag: String, address: String) {
        BleLog.log(TAG, "clearConnectCallback: $address")
        getConnect(address)?.clearConnectCallback(tag)
    }

    /**
     * 清空消息队列
     */
    fun clearMessageQueue(address: String) {
        BleLog.log(TAG, "clearMessageQueue: $address")
        getConnect(address)?.clearMessageQueue()
    }

    /**
     * 返回所有连接设备的地址
     */
    fun getAllConnectDevice(): List<String> {
        return ConnectPool.getAllConnect().map {
            // These are ProtocolLayer.address values, not the derived keys the pool stores them
            // under.
            it.address
        }
    }


    fun getConnectDevice(address: String): ConnectDevice? {
        return getConnect(address)?.connectDevice
    }

    private fun getConnect(address: String): ProtocolLayer? {
        val connect = ConnectPool.getConnect(address)
        BleLog.log(TAG, "获取连接 $address ---> $connect")
        return connect
    }

    fun addAck(address: String, receiveCMD: Byte, callback: (ByteArray?) -> Unit) {
        // The tag joins address and command byte, and a Byte prints in decimal, so command 0x12
        // for address X gives the tag addAckX-18.
        val tag = "addAck${address}-${receiveCMD}"
        val ack = GNAck(callback)
        getConnect(address)?.addCallback(tag, object : ConnectCallback {

            override fun onConnectError(status: ConnectStatus) {
                // Connect failures and disconnects resolve the ack with null, so the callback
                // receives null instead of a frame.
                ack.ack(null)
            }

            override fun onConnected() {}
            override fun onDisconnect() {
                ack.ack(null)
            }

            override fun onReceiverData(uuid: UUID, data: ByteArray?) {
                val data = data ?: return
                // Frames shorter than 4 bytes are ignored; index 1 is compared with receiveCMD, so
                // a frame whose second byte is 0x12 answers addAck(address, 0x12, ...).
                if (data.size < 4) return
                if (data[1] == receiveCMD) {
                    ack.ack(data)
                }
            }
        })
    }

}
