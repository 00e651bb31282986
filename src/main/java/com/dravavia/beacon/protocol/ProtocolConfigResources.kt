/*
 * Base for configuration commands, fixed at duration 5000 and degree 9, whose replies are matched
 * by the CONFIG_RESPONSE key.
 */
package com.dravavia.beacon.protocol

import cn.com.dravavia.utils.ArrayTool
import cn.com.dravavia.utils.NumberHelper

import com.dravavia.beacon.GNBlinkScanResult

import org.json.JSONObject

abstract class ProtocolConfigResources(deviceName: String) : GNBeaconProtocol(deviceName, 5000, 9) {
    override fun getResponseAttrType(): GNBeaconCmd = GNBeaconCmd.CONFIG_RESPONSE

    override fun parseBeacon(beacon: GNBlinkScanResult): Pair<Boolean, JSONObject?> {
        val manufacturerData = beacon.manufacturerData
        // Bytes 1 to 6 are reversed before hex encoding, so 01 02 03 04 05 06 yields dn
        // "060504030201". Every byte from index 7 onward becomes the response hex.
        val dn = NumberHelper.toHexString(ArrayTool.subArray(manufacturerData, 1, 7).reversedArray())
        val response = ArrayTool.subArray(manufacturerData, 7, manufacturerData.size)
        val json = JSONObject().also {
            it.put("dn", dn)
            it.put("response", NumberHelper.toHexString(response))
        }
        return Pair(true, json)
    }
}
