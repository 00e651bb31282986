/*
 * Carries the inputs of one provisioning run and derives the token data. On construction it reads
 * the phone's BSSID and draws 3 random bytes, and the token is recomputed from those and the
 * password on each read. toConnectDevice turns the bean into the connection request that
 * BleConfigSDK.start passes to GnBle.
 */
package com.dravavia.protocol.bleconfig

import com.dravavia.bluetooth.data.ConnectDevice
import com.dravavia.protocol.Log

/**
 * 执行配网需要的参数
 * @param address 需要配网的设备的蓝牙mac地址
 * @param pid 需要配网的设备pid
 * @param ssid 设置的WiFi名字
 * @param password 设置的WiFi密码
 * @param type 设置WiFi的TYPE
 */
data class BleSmartConfigParamBean(
    val address: String,
    val pid: Int,
    val ssid: String,
    val password: String,
    val type: Type = Type.DEFAULT,
) {
    /**
     * Body properties are not constructor parameters, so copy() builds a new instance with a
     * freshly read BSSID and new random bytes.
     */
    val bssid = BleConfigWifiHelper.getBssid()
    val random = BleConfigWifiHelper.createConfigRandom(3)
    /**
     * One instance always yields the same token, because its inputs are fixed at construction.
     */
    val token: String
        get(){
            Log.d("BleSmartConfigParamBean","getToken")
            return BleConfigWifiHelper.createConfigToken(bssid, random, password.toByteArray())
        }

    fun toConnectDevice(tag: String): ConnectDevice {
        val connectDevice = ConnectDevice(address, tag, pid);
        // With the 3 bytes drawn above, random is never empty, so this call is made for every
        // bean.
        if (random.isNotEmpty()) connectDevice.isGreenWay()
        return connectDevice;
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BleSmartConfigParamBean

        if (!bssid.contentEquals(other.bssid)) return false
        if (!random.contentEquals(other.random)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = ssid.hashCode()
        result = 31 * result + password.hashCode()
        result = 31 * result + bssid.contentHashCode()
        result = 31 * result + random.contentHashCode()
        result = 31 * result + type.hashCode()
        return result
    }

    // 密码不输出到日志
    override fun toString(): String =
        "BleSmartConfigParamBean(address=$address, pid=$pid, ssid=$ssid, password=***, type=$type)"

    /**
     * 配网类型
     * @param DEFAULT 普通蓝牙配网
     * @param TOKEN 使用TOKEN校验的蓝牙配网
     * @param TOKEN_SET_WIFI_INFO 使用TOKEN在设置WiFi时做校验的蓝牙配网
     */
    enum class Type(private val bssid: Boolean = false, private val random: Boolean = false) {
        DEFAULT,
        TOKEN(bssid = true, random = true),
        TOKEN_SET_WIFI_INFO(bssid = true, random = true),
        ;

        fun needBssid() = bssid

        fun needRandom() = random
    }
}
