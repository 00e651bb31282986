/*
 * Builds and parses the byte frames of Bluetooth Wi-Fi provisioning. Credentials are packed as TLV
 * entries inside a type-6 container and framed by BleMessageFactory as command 0x0d with
 * encryption, while replies are walked with parseTlv and getValue. It also gathers inputs for the
 * token variant: it reads the phone's current BSSID, draws random bytes from SecureRandom and
 * hashes them with the password into a hex token.
 */
package com.dravavia.protocol.bleconfig

import android.content.Context
import android.net.wifi.WifiManager
import cn.com.dravavia.gnblelib.utils.HexUtil
import cn.com.dravavia.utils.ArrayTool
import cn.com.dravavia.utils.TLVHelper
import cn.com.dravavia.utils.log.GNSmartLog
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.Utils
import com.dravavia.bluetooth.utils.BleMessageFactory
import com.dravavia.protocol.Log
import java.security.SecureRandom

/**
 * 蓝牙配网帮助类
 */
object BleConfigWifiHelper {
    private const val TAG = "BleConfigWifiHelper"
    /**
     * Sends only SSID and password, whatever the configuration type.
     */
    fun getWifiData(ssid: String, pwd: String): ByteArray {
        Log.d(TAG,"sendWifi:$ssid,***")
        val ssidBytes = TLVHelper.get(1, ssid.toByteArray(charset("UTF-8")))
        val pwdBytes = TLVHelper.get(2, pwd.toByteArray(charset("UTF-8")))
        val wifiBytes = TLVHelper.get(6, ArrayTool.add(ssidBytes, pwdBytes))
        val bytes = BleMessageFactory.create().cmd(0x0d).encrypt().payload(wifiBytes).build()
        Log.d(TAG,"getWifiData ${HexUtil.bytes2HexStr(bytes)}")
        return bytes
    }

    fun getWifiData(config: BleSmartConfigParamBean): ByteArray {
        Log.d(TAG,"sendWifi:$config")
        var payload = ByteArray(0)
        payload = ArrayTool.add(payload, TLVHelper.get(1, config.ssid.toByteArray(charset("UTF-8"))))
        payload = ArrayTool.add(payload, TLVHelper.get(2, config.password.toByteArray(charset("UTF-8"))))
        // Optional entries follow the type flags: type 3 carries the BSSID and type 5 the random
        // bytes, so DEFAULT sends only types 1 and 2.
        if (config.type.needBssid()) {
            // If getBssid found no connection, this entry has an empty value.
            payload = ArrayTool.add(payload, TLVHelper.get(3, config.bssid))
        }
        if (config.type.needRandom()){
            payload = ArrayTool.add(payload, TLVHelper.get(5, config.random))
        }
        val data = TLVHelper.get(6, payload)
        val bytes = BleMessageFactory.create().cmd(0x0d).encrypt().payload(data).build()
        Log.d(TAG,"getWifiData ${HexUtil.bytes2HexStr(bytes)}")
        return bytes
    }

    /**
     * Built by hand, not through BleMessageFactory, in the layout the reply parser reads: byte 1
     * is CMD_COMPLETE (0x14), byte 3 is the length 1, and the single value byte is the low 8 bits
     * of code.
     */
    fun deviceBind(code: Int): ByteArray {
        Log.d(TAG,"下发配网成功与否到设备,CMD = 0x12")
        val pre = byteArrayOf(0x11, 0x14, 0x00, 0x01)
        Log.d(TAG,"下发下发配网成功-加密")
        val pay = byteArrayOf(code.toByte())
        return ArrayTool.add(pre, pay)
    }

    /**
     * 获取值
     */
    fun getValue(data: ByteArray, types: ByteArray): ByteArray? {
        var data = data
        for (type in types) {
            val valueBean = try {
                parseTlv(data)
            }catch (e: Exception){
                GNSmartLog.d(TAG,e)
                return null
            }
            data = valueBean[type]?.value ?: return null
        }
        return data
    }

    /**
     * 解析tlv
     * @param data 生成的tlv数据
     * @return map
     */
    fun parseTlv(data: ByteArray): Map<Byte, TLV> {
        // Insertion order is kept; a repeated type overwrites the earlier entry's value.
        val map = LinkedHashMap<Byte, TLV>()
        var p = 0
        while (p < data.size) {
            val tlv = TLV(ArrayTool.subArray(data, p, data.size))
            // Each entry takes a two-byte header plus its value, so an entry of length 3 moves p
            // forward by 5.
            p += tlv.length + 2
            map[tlv.type] = tlv
        }
        return map
    }

    /**
     * Parses the colon-separated hex BSSID of the current Wi-Fi connection into 6 bytes, so a part
     * "1b" becomes 0x1b. With no WifiManager or no BSSID it returns an empty array.
     */
    fun getBssid(): ByteArray {
        Log.d(TAG,"getBssid")
        val wm = Utils.getApp().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
                ?: return ByteArray(0)
        val bssid = wm.connectionInfo.bssid ?: return ByteArray(0)
        var p = 0
        val result = ByteArray(6)
        for (s in bssid.split(":")) {
            result[p] = s.toInt(16).toByte()
            p++
        }
        Log.d(TAG,"getBssid:bssid->${HexUtil.bytes2HexStr(result)};$bssid")
        return result
    }

    /**
     * Fresh bytes on every call, so each parameter bean gets its own value.
     */
    fun createConfigRandom(count: Int = 3): ByteArray {
        val result = ByteArray(count)
        SecureRandom().nextBytes(result)
        Log.d(TAG,"createConfigRandom:${HexUtil.bytes2HexStr(result)}")
        return result
    }

    /**
     * Hashes bssid, then random, then password with SHA-256 and keeps the first 16 bytes as 32 hex
     * characters. A null hash gives an empty string, and an exception gives a fixed non-hex text.
     */
    fun createConfigToken(bssid: ByteArray, random: ByteArray, password: ByteArray): String {
        return try {
            val pre = ArrayTool.add(ArrayTool.add(bssid, random), password)
            val sha256 = EncryptUtils.encryptSHA256(pre) ?: return ""
            val result = HexUtil.bytes2HexStr(ArrayTool.subArray(sha256, 0, 16))
            Log.d(TAG,"createConfigToken:token->${result}")
            result
        } catch (e: Exception) {
            Log.d(TAG,e)
            "失败"
        }
    }
}
