package com.dravavia.scan

import android.bluetooth.BluetoothAdapter

object GNScanUtils {

    val bluetoothAdapter: BluetoothAdapter?
        get() = BluetoothAdapter.getDefaultAdapter()

    /**
     * The identity of an advertisement: its bytes as hex, so equal records give equal identities.
     */
    fun getIdentify(bytes: ByteArray): String = bytes.joinToString("") { "%02X".format(it) }

    fun toSimpleString(items: Collection<String>): String = items.joinToString(",")
}
