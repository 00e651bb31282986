package com.zaldaren

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Looper
import com.blankj.utilcode.util.Utils
import com.dravavia.link.ConfigData
import com.dravavia.link.GnLink
import com.dravavia.link.SendBroadcast
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.jeremyliao.liveeventbus.LiveEventBus
import org.eclipse.californium.core.network.config.NetworkConfig
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import java.io.Closeable
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlin.concurrent.thread

/** The "RTNGNLocalNetwork" module called as JS calls it, against a device on loopback. */
@RunWith(RobolectricTestRunner::class)
class RTNGNLocalNetworkModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
    private val events = CopyOnWriteArrayList<JSONObject>()
    private val pk = "a1B2c3D4e5F6g7H8" // 16 characters: the broadcast's AES key is derived from it
    private lateinit var module: RTNGNLocalNetworkModule

    @Before
    fun setUp() {
        NetworkConfig.setStandard(NetworkConfig.createStandardWithoutFile())
        Utils.init(app)
        // The phone's Wi-Fi address: the broadcast and the CoAP polls go to its subnet's .255, here 127.0.0.255.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setInetAddress(InetAddress.getLoopbackAddress()) })
        LiveEventBus.get("DEFAULT_EVENT_KEY", JSONObject::class.java).observeForever { events.add(it) }
        module = RTNGNLocalNetworkModule(ReactApplicationContext(app))
    }

    @After
    fun tearDown() = module.stopAddDevice()

    private fun <T> await(what: String, found: () -> T?): T {
        val end = System.currentTimeMillis() + 9000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            found()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("no $what in $events")
    }

    @Test
    fun addDeviceReportsPreCheckAndPrepare() {
        module.addDevice(pk, "60")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("onProvisionedResult/onPreCheck", "onProvisionedResult/onProvisionPrepare:200"),
            events.map { it.getString("type") + "/" + it.getJSONObject("message").run { getString("state") + (optString("result").takeIf { it.isNotEmpty() }?.let { ":$it" } ?: "") } })
    }

    @Test
    fun sendWifiInfoBroadcastsTheCredentialsAndTheDevicesReplyGivesItsToken() {
        Device("""{"id":"1","method":"awss.event.connectap.notify","params":{"productKey":"$pk","deviceName":"dev-1","token":"tok-1"}}""").use { device ->
            module.addDevice(pk, "60")
            module.sendWifiInfo("HomeWiFi", "secret123", 60.0)

            // The broadcast: 3 start frames, then entries in groups of 8, each group followed by 2 markers.
            val v = device.broadcast()
            assertEquals(listOf(1248, 1248, 1248), v.take(3))
            val data = v.drop(3).filterIndexed { i, _ -> i % 10 < 8 }.map { it and 0x7F }
            val ssidEnd = 4 + data[2]
            assertEquals("HomeWiFi", data.subList(4, ssidEnd).map { (it + 0x20).toChar() }.joinToString(""))
            val sym = data.subList(ssidEnd, ssidEnd + data[3]) // AES(password) in 6-bit symbols, low bits first
            val cipher = ByteArray(sym.size * 6 / 8) { b -> (0 until 8).sumOf { k -> (sym[(8 * b + k) / 6] shr ((8 * b + k) % 6) and 1) shl k }.toByte() }
            val key = MessageDigest.getInstance("SHA-256").digest(pk.toByteArray() + ','.code.toByte() + ByteArray(16)).copyOf(16)
            val aes = Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES")) }
            assertEquals("secret123", String(aes.doFinal(cipher)))

            val result = await("provisioned result") { events.firstOrNull { it.optJSONObject("message")?.opt("result") is JSONObject } }
            assertEquals("""{"deviceName":"dev-1","productKey":"$pk","token":"tok-1"}""", result.getJSONObject("message").getJSONObject("result").toString())
            assertTrue(JSONObject(device.polls.first()).getString("method") in setOf("awss.device.connectap.info.get", "device.info.get"))
        }
        var token: Any? = null
        module.getDeviceToken(pk, "dev-1", 30.0, PromiseImpl(Callback { token = it[0] }, Callback { }))
        assertEquals("tok-1", token)
    }

    @Test
    fun stopEndsThePolling() {
        Device(null).use { device ->
            module.addDevice(pk, "60")
            module.sendWifiInfo("HomeWiFi", "secret123", 60.0)
            await("a poll") { device.polls.firstOrNull() }
            module.stopAddDevice()
            Thread.sleep(2500) // the polls come every 2 s
            assertEquals(1, device.polls.size)
        }
    }

    @Test
    fun timeoutIsReportedToJs() {
        module.addDevice(pk, "60")
        module.sendWifiInfo("HomeWiFi", "secret123", 1.0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("error", events.last().getString("type"))
    }

    @Test
    fun longCredentialsKeepAsManySsidBytesAsTheFrameHeaderSays() {
        // 17 + 15 + 3 bytes: the SSID's first 3 bytes are left out so that the frame fits in 32.
        val frame = ConfigData().bgProtocol(SendBroadcast().apply { set_stop_broad_flag(true) }, "HomeWiFi-Upstairs", "secret-password", pk, 2)
        assertEquals(32, frame.length)
        assertEquals("eWiFi-Upstairs", frame.substring(1, 1 + frame[0].code).map { it + 0x20 }.joinToString(""))
    }

    /** GnLink multicasts through wlan0, which the host lacks, so each of its sends fails here. */
    @Test
    fun gnLinkSendsUntilStoppedAndClosesEachSocket() {
        val link = GnLink.getInstence()
        fun inGnLink(method: String) = Thread.getAllStackTraces().values.any { s -> s.any { it.className == GnLink::class.java.name && it.methodName == method } }
        link.transmitSettings("HomeWiFi".toByteArray(), "secret123".toByteArray(), "AA:BB:CC:DD:EE:FF", 20)
        try { await("GnLink sending") { inGnLink("sendUDPData").takeIf { it } } } finally { link.stopTransmitting() }
        await("GnLink stopped") { (!inGnLink("sendSync")).takeIf { it } }
        val send = GnLink::class.java.getDeclaredMethod("sendData", DatagramPacket::class.java).apply { isAccessible = true }
        runCatching { send.invoke(null, DatagramPacket(ByteArray(20), 20, InetSocketAddress("239.0.1.2", 50500))) }
        DatagramSocket(54064).close() // free again: the failed send closed its socket
    }

    /** The device being provisioned: hears the length-coded broadcast and answers each CoAP poll with [reply]. */
    private inner class Device(private val reply: String?) : Closeable {
        private val host = InetAddress.getByName("127.0.0.255")
        private val coap = DatagramSocket(InetSocketAddress(host, 5683))
        private val udp = (0 until 64).map { DatagramSocket(InetSocketAddress(host, 50000 + it)).apply { soTimeout = 5000 } }
        val polls = CopyOnWriteArrayList<String>()

        init {
            thread {
                val buf = ByteArray(1500)
                while (!coap.isClosed) try {
                    val p = DatagramPacket(buf, buf.size).also { coap.receive(it) }
                    val tkl = buf[0].toInt() and 0x0F
                    val marker = (4 + tkl until p.length).first { buf[it] == 0xFF.toByte() }
                    polls += String(buf, marker + 1, p.length - marker - 1)
                    if (reply == null) continue
                    // NON 2.05 Content with the request's message id and token, then the payload.
                    val out = byteArrayOf((0x50 or tkl).toByte(), 0x45, buf[2], buf[3]) + buf.copyOfRange(4, 4 + tkl) + 0xFF.toByte() + reply.toByteArray()
                    coap.send(DatagramPacket(out, out.size, p.socketAddress))
                } catch (e: IOException) {
                }
            }
        }

        /** The packet lengths of the first broadcast round, one a port from 50000 on. */
        fun broadcast(): List<Int> {
            val v = ArrayList<Int>()
            fun next() = v.add(DatagramPacket(ByteArray(1500), 1500).also { udp[v.size].receive(it) }.length)
            repeat(4) { next() }
            val total = v[3] and 0x7F
            while (v.size < 3 + total + total / 8 * 2) next()
            return v
        }

        override fun close() {
            coap.close()
            udp.forEach { it.close() }
        }
    }
}
