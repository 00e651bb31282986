package com.dravavia.mesh.utils

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context

import com.blankj.utilcode.util.Utils
import com.dravavia.bluetooth.utils.BleUtils

import java.util.Locale

object JalbeTroUtils {
    /**
     * A null receiver becomes "", so the result is "" rather than null.
     */
    fun String?.toDeviceMac(): String {
        return dnToMac(this ?: "")
    }

    /**
     * Input without colons is read as hex pairs, e.g. "a1b2c3" gives "A1:B2:C3"; input with a
     * colon is only uppercased.
     */
    fun dnToMac(dn: String): String {
        if (dn.contains(":"))
            return dn.uppercase(Locale.ROOT)
        if (dn.length < 2) return ""
        //拼接mac地址
        var str = dn.substring(0, 2)
        var i = 2
        while (i < dn.length) {
            str = str + ("" + ":" + dn.substring(i, minOf(i + 2, dn.length)))
            i += 2
        }
        return str.uppercase(Locale.ROOT)
    }

    fun equalsAddress(mac1: String?, mac2: String?): Boolean {
        // Both sides go through the same toDeviceName conversion before comparing.
        return with(BleUtils) { mac1.toDeviceName() == mac2.toDeviceName() }
    }

    val bluetoothManager: BluetoothManager?
        get() {
            return Utils.getApp().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
        }

    /**
     * Returns the [BluetoothDevice] for the given address.
     *
     * @param address the BT device address or device name.
     * @return the [BluetoothDevice] instance, or null if Bluetooth is unavailable or the address is invalid.
     */
    @JvmStatic
    fun getDeviceByAddress(address: String): BluetoothDevice? {
        try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address, which
            // becomes null here.
            return bluetoothManager?.adapter?.getRemoteDevice(address.toDeviceMac())
        } catch (e: IllegalArgumentException) {
            return null
        }
    }
}
