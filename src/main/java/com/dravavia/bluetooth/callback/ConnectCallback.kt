package com.dravavia.bluetooth.callback

import com.dravavia.bluetooth.data.ConnectStatus
import java.util.UUID

/**
 * Events of one GATT link, delivered to every callback registered on it under a tag.
 */
interface ConnectCallback {
    fun onConnected()
    fun onConnectError(status: ConnectStatus)
    fun onDisconnect()
    fun onReceiverData(uuid: UUID, data: ByteArray?)
}
