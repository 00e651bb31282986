/*
 * Defines the common shape of a beacon command. Subclasses supply the command type, payload,
 * response type and reply parser, and this class turns them into an outgoing advertisement and
 * filters incoming scan results. Sending runs getPayload, then getAdvertisingDataHex, which
 * prefixes a three-byte header, then getAdvertisingData, which cuts the bytes into 16-bit service
 * UUIDs. Receiving runs parseReceiver, which checks that the result is flagged isBullBeacon, then
 * checkParse, then the subclass's parseBeacon.
 */
package com.dravavia.beacon.protocol

import android.bluetooth.le.AdvertiseData

import cn.com.dravavia.utils.ArrayTool
import cn.com.dravavia.utils.NumberHelper
import cn.com.dravavia.utils.ObjectTool

import com.dravavia.beacon.GNBlinkScanResult
import com.dravavia.beacon.Log
import com.dravavia.beacon.model.GNSendBeacon
import com.dravavia.beacon.utils.GNBeaconHelper

import org.json.JSONObject

abstract class GNBeaconProtocol(val deviceName: String, open val duration: Int, internal val degree: Int) {
    val TAG = javaClass.simpleName
    /**
     * 属性值
     */
    abstract fun getAttrType(): GNBeaconCmd

    /**
     * 体验模式
     */
    open fun getMode(): Int {
        return 2
    }

    /**
     * 返回有效数据
     */
    abstract fun getPayload(): ByteArray

    /**
     * 属性返回值
     */
    abstract fun getResponseAttrType(): GNBeaconCmd

    /**
     * Joins the device name and the expected response command with a comma, and checkParse
     * requires a scan result's key to equal this exact string.
     */
    fun getKey(): String {
        return "${deviceName},${getResponseAttrType().getCmd()}"
    }


    /**
     * 检测接收到的广播是否需要解析
     */
    open fun checkParse(beacon: GNBlinkScanResult): Boolean {
        return beacon.key == getKey()
    }

    /**
     * 获取广播包数据
     */
    fun getAdvertisingDataHex(): ByteArray {
        val payload = getPayload()
        // The third header byte puts the command in the high nibble and a rolling tid from
        // GNBeaconHelper.getTid in the low nibble, so two calls usually give different bytes.
        val mf = byteArrayOf(
                0x11,
                0xBC.toByte(),
                GNBeaconHelper.highBitAddLowBit(getAttrType().getCmd(), GNBeaconHelper.getTid()),//tid,1~14，0不用
        )
        return ArrayTool.add(mf, payload)
    }

    /**
     * 获取发送的数据
     */
    fun getAdvertisingData(): AdvertiseData {
        val payload = getAdvertisingDataHex()
        val builder = GNSendBeacon.AdvertiseDataBuilder()
        //拆分成由UUID组成
        for (i in 0..payload.size - 1 step 2) {
            // Each 2-byte chunk becomes one 16-bit UUID read little-endian, so chunk [0x34, 0x12]
            // advertises 0x1234. Both identify subclasses produce 3 + 5 = 8 bytes, which gives
            // four UUIDs.
            builder.addServiceUuid(GNBeaconHelper.parseUuidFrom(ArrayTool.subArray(payload, i, (i + 2))))
        }
        return builder.build()
    }


    /**
     * 解析接收到的广播
     */
    abstract fun parseBeacon(beacon: GNBlinkScanResult): Pair<Boolean, JSONObject?>

    /**
     * 处理接收器
     */
    fun parseReceiver(beacon: GNBlinkScanResult): Pair<Boolean, JSONObject?> {
        // Results that are not flagged isBullBeacon are dropped before any key check or logging.
        if (beacon.isBullBeacon.not()) {
            return Pair(false, null)
        }
        return if (checkParse(beacon)) {
            Log.d(TAG, "parseBeacon:dn(${beacon.mac}),data(${NumberHelper.toHexString(beacon.manufacturerData)})")
            parseBeacon(beacon).also {
                Log.d(TAG, "parseBeacon:isUse(${it.first}),data(${ObjectTool.stringify(it.second)})")
            }
        } else {
            Pair(false, null)
        }
    }
}
