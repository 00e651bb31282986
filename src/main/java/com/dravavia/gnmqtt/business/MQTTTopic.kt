package com.dravavia.gnmqtt.business

/**
 * Native handling of topics before they reach the app's listener. No topic is consumed here
 * yet: every message goes on to the listener.
 */
object MQTTTopic {

    fun exec(topic: String, payload: String): Boolean = false
}
