package com.dravavia.gnmqtt.business

import org.json.JSONException

interface GNMqttEventListener {
    /**
     * 回调方法
     *
     * @param msgKey key
     * @param msg    json data
     */
    @Throws(JSONException::class)
    fun onEvent(msgKey: String, msg: Any? = null)
}
