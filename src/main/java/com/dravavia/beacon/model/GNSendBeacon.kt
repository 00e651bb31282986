/*
 * Owns the single current BLE advertisement. send stops whatever is running, then starts
 * non-connectable, low-latency, high-power advertising with the given data and may schedule stop.
 * Because both send and stop are synchronized on the object, a scheduled stop cannot run in the
 * middle of a send.
 */
package com.dravavia.beacon.model

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.os.ParcelUuid
import cn.com.dravavia.utils.ThreadHelper
import com.dravavia.beacon.Log

/**
 * Sends beacons: one advertisement at a time, for a given time.
 */
@SuppressLint("MissingPermission")
object GNSendBeacon {
    private const val TAG = "GNSendBeacon"
    private var current: AdvertiseCallback? = null
    private var stopId = 0

    class AdvertiseDataBuilder {
        private val builder = AdvertiseData.Builder().setIncludeDeviceName(false).setIncludeTxPowerLevel(false)

        fun addServiceUuid(uuid: ParcelUuid) = apply { builder.addServiceUuid(uuid) }

        fun build(): AdvertiseData = builder.build()
    }

    /** Advertises data for duration ms (until stop() when duration is 0 or less); false when it cannot. */
    @Synchronized
    fun send(data: AdvertiseData, duration: Int): Boolean {
        stop()
        // False when there is no adapter or the adapter gives no advertiser, as happens while
        // Bluetooth is off.
        val advertiser = BluetoothAdapter.getDefaultAdapter()?.bluetoothLeAdvertiser ?: return false
        val settings = AdvertiseSettings.Builder().setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
            .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH).setConnectable(false).build()
        val callback = object : AdvertiseCallback() {
            override fun onStartFailure(errorCode: Int) {
                Log.d(TAG, "advertise failed $errorCode")
            }
        }
        current = callback
        // A start failure only reaches onStartFailure, so send has already returned true.
        advertiser.startAdvertising(settings, data, callback)
        if (duration > 0) stopId = ThreadHelper.schedule({ stop() }, duration.toLong())
        return true
    }

    @Synchronized
    fun stop() {
        // Cancelling stopId first keeps an earlier scheduled stop from ending a later
        // advertisement.
        ThreadHelper.cancel(stopId)
        current?.let { BluetoothAdapter.getDefaultAdapter()?.bluetoothLeAdvertiser?.stopAdvertising(it) }
        current = null
    }
}
