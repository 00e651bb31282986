package com.dravavia.bluetooth.callback

import java.util.UUID

fun interface GattReadCallback {
    /** data is null when the read failed. */
    fun onRead(uuid: UUID, data: ByteArray?)
}

fun interface GattReadRssiCallback {
    /** success is false when the rssi could not be read. */
    fun onReadRssi(rssi: Int, success: Boolean)
}

fun interface GattMtuCallback {
    fun onMtuChanged(mtu: Int, success: Boolean)
}
