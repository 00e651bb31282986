package com.dravavia.gatt.listener

import org.json.JSONObject

/**
 * One BLE event or answer for the app: its type, the device, the result and a code (200 success,
 * 100 failure).
 */
data class GnBleResult(val type: String, val mac: String, val result: Any, val code: Int = 200, val message: String = "") {
    fun toJson(): JSONObject = JSONObject().put("type", type).put("mac", mac).put("result", result)
        .put("code", code).put("message", message)
}
