/*
 * Exposes a process-wide singleton that forwards each scan, device-add, connect, disconnect and
 * OTA call to one GnGatt instance, created once with the object, and logs most calls under a fixed
 * tag first. Every caller reaches that same instance, so whatever state init and later calls leave
 * in it is shared across the app.
 */
package com.dravavia.gatt

import android.content.Context

import cn.com.dravavia.utils.callback.GNCallback

import java.util.HashMap

import org.json.JSONObject

object GnGattAgent {

    const val ERROR_CODE = 61000
    private const val TAG = "GnGattAgent"
    private val gnGatt = GnGatt()

    fun init(context: Context) {
        gnGatt.init(context)
    }

    fun startScan(onlyBull: Boolean) {
        Log.d(TAG, " startScan")
        // The object's TAG is passed as the caller identifier here and again in stopScan, so a
        // start and its matching stop name the same caller.
        gnGatt.startFindUnBindDevice(TAG, onlyBull)
    }

    fun stopScan() {
        Log.d(TAG, " stopScan")
        gnGatt.stopScan(TAG)
    }

    fun addBleDevice(pids: List<Any>) {
        Log.d(TAG, " addBleDevice")
        gnGatt.addBleDevice(pids)
    }

    fun stopAddBleDevice() {
        Log.d(TAG, " stopAddBleDevice")
        gnGatt.stopAddBleDevice()
    }

    fun connectDevice(pid: String, mac: String) {
        Log.d(TAG, " connectDevice")
        gnGatt.connectDevice(pid, mac)
    }

    fun notifyAddBleDeviceResult(mac: String, state: Double) {
        Log.d(TAG, " notifyAddBleDeviceResult")
        gnGatt.notifyAddBleDeviceResult(mac, state)
    }

    fun disconnectDevice(mac: String) {
        Log.d(TAG, " disconnectDevice")
        gnGatt.disconnectDevice(mac)
    }

    fun isConnected(mac: String): Boolean {
        Log.d(TAG, " isConnected")
        return gnGatt.isConnected(mac)
    }

    fun switchToGattService(mac: String?, pid: String?, call: GNCallback<JSONObject>) {
        Log.d(TAG, "switchToGattService: mac($mac)pid($pid)")
        gnGatt.switchToGattService(mac, pid, call)
    }

    fun startOTA(mac: String?, firmwareInfo: HashMap<String, Any>) {
        Log.d(TAG, "startOTA")
        // Writes into the caller's own map before forwarding, so the passed HashMap is changed. A
        // null mac is stored as an empty string, so the "mac" key is present on every call.
        firmwareInfo["mac"] = mac ?: ""
        gnGatt.startOTA(firmwareInfo)
    }

    fun cancelOTA(mac: String?) {
        Log.d(TAG, "cancelOTA")
        gnGatt.cancelOTA(mac)
    }

    fun getDeviceFirmwareVersionWithMac(mac: String, call: GNCallback<JSONObject>) {
        // Unlike the other entry points, this one forwards without logging.
        gnGatt.getDeviceFirmwareVersionWithMac(mac, call)
    }
}
