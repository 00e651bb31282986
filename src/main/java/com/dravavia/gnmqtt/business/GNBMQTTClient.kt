/*
 * Keeps one MQTT connection for the app and turns its traffic into account-bind and topic events
 * for a single listener. startConnect stores the broker, topics and credentials, then hands
 * doConnectMQTT to ThreadHelper.runIO. The first run builds an MqttAsyncClient with in-memory
 * persistence, automatic reconnect and a callback; while that client exists, later runs call
 * reconnect on it. After a connect, the client subscribes to the bind reply topic and publishes
 * the bind request. Incoming messages become LISTENER_SUCCESS, LISTENER_UNBIND_SUCCESS or
 * LISTENER_TOPIC_MESSAGE, and errors become LISTENER_ERROR. stopConnect closes and drops the
 * client.
 */
package com.dravavia.gnmqtt.business

import android.text.TextUtils

import cn.com.dravavia.utils.ThreadHelper
import cn.com.dravavia.utils.log.GNSmartLog

import com.blankj.utilcode.util.DebouncingUtils
import com.dravavia.gnmqtt.utils.GNMqttUtils

import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.json.JSONObject

class GNBMQTTClient private constructor() {

    private val TAG = "[GNMQTT]GNBMQTTClient"

    /**
     * Null until the first doConnectMQTT run and again after disconnect. doConnectMQTT treats null
     * as the signal to build a new client instead of reconnecting.
     */
    private var mClient: MqttAsyncClient? = null

    private var mMQTTBroker = "tcp://203.0.113.10:1883"

    private var mTopicBindReply = "/sys/app/down/account/bind_reply"
    private var mTopicUnbindReply = "/sys/app/down/account/unbind_reply"
    private var mTopicBind = "/sys/app/up/account/bind"
    /**
     * mUserId and mAccessToken feed the client id, user name and password only when a client is
     * built. invokeAccountBind reads them again on each bind, so changing them while mClient
     * exists changes only the bind message.
     */
    private var mAccessToken: String? = ""
    private var mUserId = ""

    private var mEventListener: GNMqttEventListener? = null

    val connectState: Boolean
        get() = mClient?.isConnected == true

    /**
     * Stores every value before starting, because doConnectMQTT and invokeAccountBind read these
     * fields rather than taking arguments.
     */
    fun startConnect(broker: String, bindStr: String, bindReplyStr: String, unbindReply: String, userId: String, accessToken: String) {
        mMQTTBroker = broker
        mTopicBind = bindStr
        mTopicBindReply = bindReplyStr
        mTopicUnbindReply = unbindReply
        mUserId = userId
        mAccessToken = accessToken
        startListener()
    }

    fun stopConnect() {
        disconnect()
    }

    fun setEventListener(l: GNMqttEventListener?) {
        mEventListener = l
    }

    /**
     * The connect-failure path also calls this after its 3000 ms delay, so each retry reruns the
     * full doConnectMQTT check.
     */
    fun startListener() {
        ThreadHelper.runIO { doConnectMQTT() }
    }

    private fun doConnectMQTT() {
        if (mClient?.isConnected == true) {
            GNSmartLog.e(TAG, "mqtt already connected!!!!!")
            return
        }
        try {
            if (mClient == null) {
                val clientId = MQTTHelper.getClientId(mUserId)
                GNSmartLog.d(TAG, "mqtt clint id is: $clientId")
                if (TextUtils.isEmpty(clientId)) {
                    sendMqttConnectError("client id is empty!")
                    return
                }

                val persistence = MemoryPersistence()
                mClient = MqttAsyncClient(mMQTTBroker, clientId, persistence)

                val options = MqttConnectOptions()
                options.userName = mUserId
                options.password = mAccessToken!!.toCharArray()
                mClient?.setCallback(object : MqttCallbackExtended {

                    override fun connectionLost(throwable: Throwable) {
                        GNSmartLog.e(TAG, "connectionLost: ${throwable.message}  ${throwable.cause?.message}")
                        sendMqttConnectError(throwable.message.toString())
                    }

                    @Throws(Exception::class)
                    override fun messageArrived(topic: String, mqttMessage: MqttMessage) {
                        val data = mqttMessage.payload
                        if (data?.isNotEmpty() == true) {
                            val payloadStr = String(data)
                            GNSmartLog.d(TAG, "topic:" + topic + "; payloadStr:" + payloadStr)
                            // When MQTTTopic.exec returns true, the message counts as handled and
                            // no listener event is sent. Otherwise the payload must parse as a
                            // JSON object, or it is dropped.
                            if (MQTTTopic.exec(topic, payloadStr)) {
                                return
                            }
                            val json = GNMqttUtils.getJSONObject(payloadStr) ?: return
                            val event = JSONObject()
                            event.put("data", json)
                            event.put("topic", topic)
                            // A bind reply counts as success only when its "id" equals
                            // MQTTHelper.cur_messageId. A bind reply with any other id falls
                            // through to LISTENER_TOPIC_MESSAGE.
                            if (topic == mTopicBindReply && MQTTHelper.cur_messageId == json.optInt("id")) {
                                mEventListener?.onEvent("LISTENER_SUCCESS", event)
                            } else if (topic == mTopicUnbindReply) {
                                mEventListener?.onEvent("LISTENER_UNBIND_SUCCESS", event)
                            } else {
                                mEventListener?.onEvent("LISTENER_TOPIC_MESSAGE", event)
                            }
                        }
                    }

                    override fun deliveryComplete(iMqttDeliveryToken: IMqttDeliveryToken) {
                        GNSmartLog.d(TAG, "-------deliveryComplete-------")
                    }

                    // Runs after the first connect and after each automatic reconnect. A clean
                    // session keeps no subscriptions, so invokeAccountBind renews the reply
                    // subscription and repeats the bind.
                    override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                        GNSmartLog.d(TAG, "connectComplete::reconnect, $reconnect : $serverURI!")
                        invokeAccountBind()
                    }
                })

                options.isCleanSession = true
                options.isAutomaticReconnect = true
                options.keepAliveInterval = 300
                mClient?.connect(options, "MGGO", object : IMqttActionListener {

                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                        GNSmartLog.e(TAG, "connect success!!!")
                        invokeAccountBind()
                    }

                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                        // Failures with reason code 32110 or 32100 end here without a retry. Any
                        // other failure is logged and schedules startListener after 3000 ms; since
                        // mClient is then non-null, that retry takes the reconnect branch.
                        if (asyncActionToken?.exception?.reasonCode == 32110) return
                        if (asyncActionToken?.exception?.reasonCode == 32100) {
                            GNSmartLog.e(TAG, "connect success with code 32100")
                            return
                        }
                        GNSmartLog.e(TAG, "Connect onFailure: ${exception?.message}, ${exception?.cause}")
                        ThreadHelper.schedule({ startListener() }, 3000)
                    }
                })
            } else {
                // Reuses the existing client together with its id, callback and credentials.
                mClient?.reconnect()
            }
        } catch (e: MqttException) {
            GNSmartLog.e(TAG, "$e")
            sendMqttConnectError("doConnectMQTT, exception with ${e.message}")
        }
    }

    private fun invokeAccountBind() {
        // On a first connect, both onSuccess and connectComplete call this. The 2000 ms debounce
        // key lets the first call through and drops the second: calls at t=0 and t=40 ms publish
        // one bind.
        if (!DebouncingUtils.isValid("MQTTInvokeAccountBindEvnet", 2000)) return
        GNSmartLog.d(TAG, "invokeAccountBind")
        subscribedMqtt(mTopicBindReply)
        val json = MQTTHelper.getPublishJSON(mAccessToken ?: "", mUserId)
        publishJson(mTopicBind, json.toString())
    }

    /**
     * topic 发布消息
     *
     * @param topic   订阅主题
     * @param message 内容
     */
    private fun publishJson(topic: String, message: String) {
        // Empty messages are never sent, and with no client the publish is skipped without an
        // error.
        if (TextUtils.isEmpty(message)) {
            return
        }
        val data = message.toByteArray()
        val mqttMesssage = MqttMessage(data)
        mqttMesssage.qos = 0

        try {
            mClient?.publish(topic, mqttMesssage)
        } catch (e: MqttException) {
            sendMqttConnectError("publishJson exception with: ${e.message}")
        }
    }

    fun subscribedMqtt(topic: String?) {
        try {
            mClient?.subscribe(topic, 0)
        } catch (e: MqttException) {
            e.printStackTrace()
        }
    }

    private fun disconnect() {
        try {
            GNSmartLog.d(TAG, "call mqtt disconnect")
            // If unsubscribing throws, disconnect is skipped, but the finally block still closes
            // the client.
            mClient?.unsubscribe(mTopicBindReply)
            mClient?.disconnect()
        } catch (e: MqttException) {
            e.printStackTrace()
            GNSmartLog.d(TAG, "Call mqtt disconnect: ${e.message}  ${e.cause?.message}")
        } finally {
            // Closed and dropped even when unsubscribe or disconnect failed, so the next
            // startConnect builds a client for its own broker and user.
            try {
                mClient?.close(true)
            } catch (e: MqttException) {
                GNSmartLog.d(TAG, "Call mqtt close: ${e.message}")
            }
            mClient = null
        }
    }

    /**
     * Every error path ends here. The event holds only "msg", with null turned into an empty
     * string, and it is dropped when no listener is set.
     */
    fun sendMqttConnectError(msg: String?) {
        val event = JSONObject()
        event.put("msg", msg ?: "")
        mEventListener?.onEvent("LISTENER_ERROR", event)
    }

    companion object {

        /**
         * One shared client per process, created on first access under a lock; the private
         * constructor keeps it the only one.
         */
        val instance: GNBMQTTClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { GNBMQTTClient() }
    }
}
