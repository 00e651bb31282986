/*
 * Thin facade over the single GNBMQTTClient instance. Each call forwards to it, so the connection
 * state, the topics and the event listener all live in that client.
 */
package com.dravavia.gnmqtt

import cn.com.dravavia.utils.log.GNSmartLog

import com.dravavia.gnmqtt.business.GNBMQTTClient
import com.dravavia.gnmqtt.business.GNMqttEventListener

object GNMqttWrapper {

    val TAG = "[GNMQTT]" + GNMqttWrapper.javaClass.simpleName

    /**
     * Defaults fill in any topic or credential the caller leaves out. The access token is masked
     * in the log, while the other values are written as given.
     */
    fun startConnect(broker: String = "tcp://203.0.113.10:1883",
                     bindStr: String = "/sys/app/up/account/bind",
                     bindReply: String = "/sys/app/down/account/bind_reply",
                     unBindReply: String = "/sys/app/down/account/unbind_reply",
                     userId: String = "",
                     accessToken: String = "") {
        GNSmartLog.d(TAG, "init mqtt with, broker: $broker \n" +
                "bindStr: $bindStr\n" +
                "bindReplyStr: $bindReply\n" +
                "unbindReply: $unBindReply\n" +
                "userId: $userId\n" +
                "accessToken: ***")
        GNBMQTTClient.instance.startConnect(
                broker, bindStr, bindReply, unBindReply, userId, accessToken)
    }

    fun disconnect() {
        GNBMQTTClient.instance.stopConnect()
    }

    /**
     * Reports false before any connect and again after disconnect, because the client is dropped
     * then.
     */
    fun isConnected(): Boolean {
        return GNBMQTTClient.instance.connectState
    }

    fun setMqttListener(l: GNMqttEventListener?) {
        GNBMQTTClient.instance.setEventListener(l)
    }
}
