package com.dravavia.gatt.helper

import com.dravavia.bluetooth.GnBle
import com.dravavia.gatt.Log
import com.dravavia.gatt.listener.GnBleResult
import com.jeremyliao.liveeventbus.LiveEventBus
import org.json.JSONObject

/**
 * Sends BLE events to the app: {type, event, message} on the bus key of GnBle's options, the
 * key the app's event relay observes.
 */
object GnGattEventHelper {
    private const val TAG = "GnGattEventHelper"
    const val TYPE = "LANBLE_BLUEOOTHT_MESSAGE"
    const val SCAN_TYPE = "scan"

    fun sendGattEvent(result: GnBleResult, src: String) = sendGattEvent(result.toJson(), src)

    fun sendGattEvent(message: JSONObject, src: String) {
        Log.d(TAG, "sendGattEvent($src): $message")
        val option = GnBle.getOption()
        val event = JSONObject().put("type", TYPE).put("event", option.bleEventName).put("message", message)
        LiveEventBus.get(option.bleEventKey, JSONObject::class.java).post(event)
    }

    fun sendScanEvent(result: JSONObject) {
        sendGattEvent(JSONObject().put("type", SCAN_TYPE).put("result", result).put("code", 200), SCAN_TYPE)
    }
}
