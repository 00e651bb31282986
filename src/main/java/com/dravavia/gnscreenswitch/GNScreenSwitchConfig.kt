/*
 * Broadcasts JSON payloads on the LiveEventBus channel EVENT_KEY, which subscribers must observe
 * with that key and JSONObject type.
 */
package com.dravavia.gnscreenswitch

import com.jeremyliao.liveeventbus.LiveEventBus

import org.json.JSONObject

object GNScreenSwitchConfig {
    const val EVENT_KEY = "GN_Screen_SWITCH"
    fun postEvent(data: JSONObject) {
        LiveEventBus.get(EVENT_KEY, JSONObject::class.java)
            .post(data) //广播
    }
}
