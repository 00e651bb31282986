package com.dravavia.mesh.protocol

import cn.com.dravavia.utils.NumberHelper

import com.dravavia.mesh.Log
import com.dravavia.mesh.utils.MeshUtils

import java.util.concurrent.ConcurrentHashMap

import org.json.JSONObject

/**
 * Turns a device reply (command in bytes 0-1, then its value) into the JSON the app reads, and keeps
 * the last value of each element and command until resetMiddleWare.
 */
object MeshProtocolParseHelper {
    private const val TAG = "MeshProtocolParseHelper"
    private val lastValues = ConcurrentHashMap<String, String>()

    fun parseReceiver(data: ByteArray, elementIndex: String): JSONObject {
        val json = JSONObject().put("elementIndex", elementIndex)
        if (data.size < 2) return json.put("data", NumberHelper.toHexString(data))
        val cmd = MeshUtils.parseCmd(data)
        val value = NumberHelper.toHexString(data.copyOfRange(2, data.size))
        val previous = lastValues.put("$elementIndex/$cmd", value)
        Log.d(TAG, "parseReceiver element $elementIndex cmd $cmd value $value (was $previous)")
        return json.put("cmd", cmd).put("value", value).put("changed", previous != value)
    }

    /** Forgets the values kept so far, e.g. after the proxy connection is lost. */
    fun resetMiddleWare() = lastValues.clear()
}
