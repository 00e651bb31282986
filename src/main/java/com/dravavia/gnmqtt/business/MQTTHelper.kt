package com.dravavia.gnmqtt.business

import org.json.JSONObject

/**
 * Client id and bind message of the account channel. The bind message carries an "id" that the
 * bind reply echoes; cur_messageId keeps the id of the last bind sent.
 */
object MQTTHelper {

    @Volatile
    var cur_messageId = 0

    /**
     * One id per app user and install run; null when there is no user, so no client is made.
     */
    fun getClientId(userId: String?): String? {
        if (userId.isNullOrEmpty()) return null
        return "app_${userId}_${System.currentTimeMillis()}"
    }

    fun getPublishJSON(token: String, userId: String): JSONObject {
        cur_messageId = (cur_messageId + 1) and 0x7fffffff
        return JSONObject()
            .put("id", cur_messageId)
            .put("params", JSONObject().put("userId", userId).put("token", token))
    }
}
