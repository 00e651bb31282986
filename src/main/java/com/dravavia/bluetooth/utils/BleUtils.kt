/*
 * Groups static Bluetooth helpers built on the default adapter and the app's BluetoothManager.
 * They convert between colon-separated MAC addresses and colon-free upper-case DN strings, look up
 * remote and GATT-connected devices, and report adapter and foreground state. They also judge
 * performance from SDK level and available memory, and reach hidden platform APIs by reflection.
 * The DN conversions feed getDeviceByAddress and the toDeviceName variants, so either address form
 * can be passed in. Lookups made through getAdapter or getManager give null, false, an empty list
 * or an empty string when the service is missing.
 */
package com.dravavia.bluetooth.utils

import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.content.Context
import android.os.Build
import android.os.ParcelUuid
import cn.com.dravavia.utils.toJson
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ReflectUtils
import com.blankj.utilcode.util.Utils
import com.dravavia.gatt.Log
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.UUID

object BleUtils {
    const val ET_CONNECTABLE_MASK = 1
    const val ET_LEGACY_MASK = 16
    /**
     * 1024^3 = 1073741824 bytes, still within Int range; this is the inclusive cutoff used by
     * isLowPerformanceModule.
     */
    const val LOW_PERFORMANCE_MEMORY = 1024 * 1024 * 1024
    private const val TAG = "BleUtils"

    fun getManager(): BluetoothManager? {
        return Utils.getApp().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
    }

    private fun getAdapter(): BluetoothAdapter? {
        return BluetoothAdapter.getDefaultAdapter()
    }

    @JvmStatic
    fun isBackground(): Boolean {
        return !AppUtils.isAppForeground()
    }

    /**
     * 通过 DN 获取 Mac 地址
     * @param dn 设备名称/DN，已带冒号时直接转大写
     * @return 带冒号的大写 Mac 地址
     */
    @JvmStatic
    fun dnToMac(dn: String): String {
        // Input that already has colons is only upper-cased. Otherwise the characters are joined
        // in pairs with colons, so "a1b2c3" becomes "A1:B2:C3". An odd length leaves a single
        // trailing character, so "abc" becomes "AB:C", and fewer than two characters give "".
        if (dn.contains(":")) {
            return dn.uppercase()
        }
        if (dn.length < 2) return ""
        var mac = dn.substring(0, 2);
        var i = 2;
        while (i < dn.length) {
            mac += ":";
            mac += dn.substring(i, minOf(i + 2, dn.length));
            i += 2;
        }
        return mac.uppercase()
    }

    /**
     * 通过 Mac 地址获取 DN
     * @param mac 设备 Mac 地址
     * @return 去掉冒号的大写 MAC 地址，为空时返回空字符串
     */
    fun macToDn(mac: String?): String {
        if (mac.isNullOrBlank()) {
            return ""
        }
        return mac.replace(":", "").uppercase()
    }

    /**
     * 根据地址获取远程设备，地址非法或无适配器时返回 null
     */
    @JvmStatic
    fun getDeviceByAddress(address: String): BluetoothDevice? {
        return try {
            // A DN or a MAC may be passed because dnToMac normalises both; getRemoteDevice throws
            // IllegalArgumentException for a malformed address, and that becomes null.
            getAdapter()?.getRemoteDevice(dnToMac(address))
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    @JvmStatic
    fun getConnectDevices(profile: Int = BluetoothProfile.GATT): List<BluetoothDevice> {
        // Defaults to the GATT profile; a missing manager yields an empty list instead of null.
        return getManager()?.getConnectedDevices(profile) ?: emptyList()
    }

    @JvmStatic
    fun isConnected(address: String): Boolean {
        // Matches the address exactly and case-sensitively. return@forEach only moves to the next
        // element, so the whole list is always scanned.
        var retP = false
        getConnectDevices().forEach {
            if (it.address == address) {
                retP = true
                return@forEach
            }
        }
        return retP
    }

    @JvmStatic
    fun disconnectSystemBle(mac: String) {
        // Unlike isConnected, this lookup ignores case when matching the address.
        getConnectDevices().find {
            it.address.equals(mac, true)
        }?.also {
            disconnectSystemBle(it)
        }
    }

    /**
     * 系统层面断开蓝牙
     */
    @JvmStatic
    fun disconnectSystemBle(device: BluetoothDevice) {
        BleLog.log(TAG, "开始断开${device.address}:")
    }

    @Throws(ClassNotFoundException::class)
    fun testProxy() {
        val iBluetooth = ReflectUtils.reflect(BluetoothAdapter.getDefaultAdapter())
            .method("getBluetoothManager")
            .get<Any?>()
        val iBluetoothGatt = ReflectUtils.reflect(iBluetooth).method("getBluetoothGatt").get<Any?>()
        val attachRig =
            Proxy.newProxyInstance(
                ClassLoader.getSystemClassLoader(),
                arrayOf(Class.forName("android.bluetooth.IBluetoothGattCallback")),
                InvocationHandler { proxy, method, args ->
                    Log.d("method:" + method)
                }
            )
        val clientIf = ReflectUtils.reflect(iBluetoothGatt)
            .method(
                "registerClient",
                ParcelUuid(UUID.randomUUID()),
                attachRig,
                false, Utils.getApp().attributionSource
            )
            .get<Any?>()
    }

    /**
     * 蓝牙适配器是否可用
     */
    @JvmStatic
    fun bleIsEnable(): Boolean {
        return getAdapter()?.isEnabled ?: false
    }

    /**
     * 是否低性能模块
     * 系统版本低于 28 或可用内存不大于1G 则为低
     *
     */
    @JvmStatic
    fun isLowPerformanceModule(): Boolean {
        // Below API 28 the device counts as low performance without querying memory; from 28 up,
        // available memory at or under 1 GiB does.
        return if (Build.VERSION.SDK_INT < 28) {
            true
        } else {
            getAvailMemory() <= LOW_PERFORMANCE_MEMORY
        }
    }

    private fun getAvailMemory(): Long {
        val activityManager = Utils.getApp()
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        BleLog.log(TAG, "设备信息:${memoryInfo.toJson()}")
        return memoryInfo.availMem
    }

    @JvmStatic
    fun scanRecordFromBytes(record: ByteArray): ScanRecord? {
        // ScanRecord.parseFromBytes is not public API, so it is invoked by reflection; a
        // reflection failure prints the stack trace and returns null.
        return try {
            ReflectUtils.reflect(ScanRecord::class.java)
                .method("parseFromBytes", record as Any)
                .get<ScanRecord>()
        } catch (e: ReflectUtils.ReflectException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 返回本机蓝牙名称及地址，适配器不可用时返回空字符串
     */
    fun getDeviceInfo(): String {
        // Name and address come from the default adapter, formatted as name(address); with no
        // adapter the result is an empty string.
        return when (Build.VERSION.SDK_INT) {
            else ->
                getAdapter()?.let {
                    "${it.name}(${it.address})"
                }
        } ?: ""
    }

    /**
     * The plain form of toDeviceName, for callers that write BleUtils.toDeviceName(mac).
     */
    @JvmName("deviceNameOf")
    fun toDeviceName(mac: String?): String = macToDn(mac)

    /**
     * 同框架 设备名类型转换 MAC地址转设备名
     */
    fun String?.toDeviceName(): String {
        // Gives the same result as macToDn, so "aa:bb:cc" becomes "AABBCC" and null or blank
        // becomes "". The member toDeviceName above carries JvmName deviceNameOf because it and
        // this extension would otherwise share the JVM signature toDeviceName(String).
        return macToDn(this)
    }
}
