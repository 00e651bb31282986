/*
 * Runs GNMqttWrapper against an in-process Moquette broker on loopback, with a Paho client named
 * cloud answering bind requests. setUp starts the broker with an authenticator that logs every
 * login, so tests can also see attempts the broker refused. The wrapper's events land in a queue
 * that next reads with a timeout. The test binds one account and checks the reply and
 * topic-message events. It then shows that after a refused login and a disconnect, a third account
 * still reaches the broker.
 */
package com.dravavia.gnmqtt

import com.dravavia.gnmqtt.business.GNMqttEventListener
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import io.moquette.broker.security.IAuthenticator
import io.moquette.broker.security.PermitAllAuthorizatorPolicy
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket
import java.util.Properties
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.concurrent.thread

/** The account channel against a real MQTT broker on loopback; the test plays the cloud's part. */
@RunWith(RobolectricTestRunner::class)
class GNMqttWrapperTest {
    private val bindTopic = "/sys/app/up/account/bind"
    private val replyTopic = "/sys/app/down/account/bind_reply"
    private val logins = CopyOnWriteArrayList<String>()
    private val events = LinkedBlockingQueue<Pair<String, JSONObject>>()
    private val broker = Server()
    private lateinit var url: String

    @Before
    fun setUp() {
        // The port comes from the mqtt.port system property, or else from a socket bound to port 0
        // and closed at once, which leaves a port the OS just reported free.
        val port = Integer.getInteger("mqtt.port") ?: ServerSocket(0).use { it.localPort }
        val config = Properties().apply {
            put("host", "127.0.0.1"); put("port", "$port")
            // Anonymous clients are refused, so every connection, the cloud's included, passes
            // through auth.
            put("persistence_enabled", "false"); put("telemetry_enabled", "false"); put("allow_anonymous", "false")
        }
        // The broker lets in every user whose token is not "bad", and keeps who tried.
        val auth = IAuthenticator { _, user, password -> String(password).also { logins.add("$user/$it") } != "bad" }
        broker.startServer(MemoryConfig(config), emptyList(), null, auth, PermitAllAuthorizatorPolicy())
        url = "tcp://127.0.0.1:$port"
        GNMqttWrapper.setMqttListener(object : GNMqttEventListener {
            override fun onEvent(msgKey: String, msg: Any?) {
                // Every event is assumed to carry a JSONObject; any other payload fails the cast
                // inside the listener.
                events.add(msgKey to msg as JSONObject)
            }
        })
    }

    @After
    fun tearDown() {
        GNMqttWrapper.disconnect()
        broker.stopServer()
    }

    /**
     * Waits up to 10 s for the wrapper's next event and throws an AssertionError if none comes.
     */
    private fun next() = events.poll(10, SECONDS) ?: throw AssertionError("no event")

    private fun awaitLogin(login: String) {
        val end = System.currentTimeMillis() + 10_000
        while (login !in logins) {
            // logins holds refused attempts too, so this waits for the attempt itself, not for its
            // success.
            if (System.currentTimeMillis() > end) throw AssertionError("$login never tried, only $logins")
            Thread.sleep(50)
        }
    }

    @Test
    fun bindsTheAccountDeliversMessagesAndStartsOverForTheNextAccount() {
        val cloud = MqttClient(url, "cloud", MemoryPersistence())
        cloud.connect(MqttConnectOptions().apply { userName = "cloud"; password = "c".toCharArray() })
        val binds = LinkedBlockingQueue<JSONObject>()
        cloud.subscribe(bindTopic) { _, m ->
            val bind = JSONObject(String(m.payload)).also { binds.add(it) }
            // The reply echoes the bind's id with code 200 and is published from a new thread, so
            // the subscription callback returns without waiting for it.
            thread { cloud.publish(replyTopic, """{"id":${bind.get("id")},"code":200}""".toByteArray(), 0, false) }
        }

        GNMqttWrapper.startConnect(url, bindTopic, replyTopic, "/sys/app/down/account/unbind_reply", "u1", "tok1")
        val params = binds.poll(10, SECONDS)!!.getJSONObject("params")
        assertEquals("u1" to "tok1", params.getString("userId") to params.getString("token"))
        // Logins are recorded as user/password, so this shows the wrapper logs in with the user id
        // as name and the token as password.
        assertEquals("u1/tok1", logins.last())
        next().let { (key, event) ->
            assertEquals("LISTENER_SUCCESS", key)
            assertEquals(200, event.getJSONObject("data").getInt("code"))
        }

        // A message on the channel that answers no bind of ours reaches the app as a topic message.
        cloud.publish(replyTopic, """{"id":-1,"msg":"hi"}""".toByteArray(), 0, false)
        next().let { (key, event) ->
            assertEquals("LISTENER_TOPIC_MESSAGE", key)
            assertEquals("hi", event.getJSONObject("data").getString("msg"))
            assertEquals(replyTopic, event.getString("topic"))
        }

        GNMqttWrapper.disconnect()
        assertFalse(GNMqttWrapper.isConnected())

        // An account the broker refuses, then a logout: the next account still gets its own client.
        GNMqttWrapper.startConnect(url, bindTopic, replyTopic, "/sys/app/down/account/unbind_reply", "u2", "bad")
        awaitLogin("u2/bad")
        GNMqttWrapper.disconnect()
        GNMqttWrapper.startConnect(url, bindTopic, replyTopic, "/sys/app/down/account/unbind_reply", "u3", "tok3")
        // u3 reaching the broker shows that the refused u2 client and its disconnect leave nothing
        // that blocks a new connection.
        awaitLogin("u3/tok3")
        cloud.disconnect()
    }
}
