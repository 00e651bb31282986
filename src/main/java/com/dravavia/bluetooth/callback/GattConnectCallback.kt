/*
 * Lets one callback object serve many links. forDevice wraps it in a ConnectCallback bound to a
 * single mac, and every event of that link is forwarded with that mac added.
 */
package com.dravavia.bluetooth.callback

import com.dravavia.bluetooth.data.ConnectStatus
import java.util.UUID

/**
 * ConnectCallback whose events carry the device's mac, for callers that share one callback shape
 * across devices.
 */
abstract class GattConnectCallback {
    abstract fun onConnected(mac: String)
    abstract fun onConnectError(mac: String, status: ConnectStatus)
    abstract fun onDisconnect(mac: String)
    abstract fun onReceiverData(mac: String, uuid: UUID, data: ByteArray?)

    /**
     * Each call builds a new wrapper; GnBle.connect passes the device's mac here.
     */
    internal fun forDevice(mac: String): ConnectCallback = object : ConnectCallback {
        override fun onConnected() = this@GattConnectCallback.onConnected(mac)
        override fun onConnectError(status: ConnectStatus) = this@GattConnectCallback.onConnectError(mac, status)
        override fun onDisconnect() = this@GattConnectCallback.onDisconnect(mac)
        override fun onReceiverData(uuid: UUID, data: ByteArray?) = this@GattConnectCallback.onReceiverData(mac, uuid, data)
    }
}
