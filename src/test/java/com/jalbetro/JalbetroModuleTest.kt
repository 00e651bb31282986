/*
 * Drives JalbetroModule through the same methods JS calls, against the simulated BLE radio,
 * scripted peripherals and an in-process IotCloud HTTP server. Each test gets a fresh module,
 * built after BleRadio.setUp() in setUp. settle turns a promise-taking call into the (method name,
 * argument) pair of its first settlement. events() registers a LiveEventBus observer that collects
 * every JSONObject posted on a key. Each Peripheral is given a lambda that maps every frame
 * written to it onto the frames it answers with, so a test scripts the device protocol inline.
 * Tests that need the server point LanSDKConstant.APP_CONFIG_URL or GNHttpWrapper.baseUrl at it
 * before calling the module.
 */
package com.jalbetro

import cn.com.dravavia.gnblelib.LockSim
import cn.com.dravavia.gnblelib.basic.LanSDKConstant
import cn.com.dravavia.gnblelib.ble.BleLibSDK
import cn.com.dravavia.gnblelib.ble.BleSdkConfig
import com.dravavia.GNHttpWrapper
import cn.com.dravavia.utils.DigitalUtils
import cn.com.dravavia.utils.FileHelper
import cn.com.dravavia.utils.JsonConvert
import com.dravavia.bluetooth.BleRadio
import com.dravavia.bluetooth.BleRadio.Peripheral
import com.dravavia.bluetooth.BleRadio.advert
import com.dravavia.bluetooth.BleRadio.waitFor
import com.dravavia.bluetooth.GnBle
import com.dravavia.mesh.MelsaRel
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.gardeno.testing.ShadowArguments
import com.jeremyliao.liveeventbus.LiveEventBus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.IotCloud
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/** "Jalbetro" called as JS calls it, over Robolectric's radio (BleRadio). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class], instrumentedPackages = ["com.facebook.react.bridge"])
class JalbetroModuleTest {
    /**
     * Rebuilt in setUp before every test, so each test talks to a new module instance.
     */
    private lateinit var module: JalbetroModule

    @Before
    fun setUp() {
        // The simulated radio is reset first, and only then is the module built on a
        // ReactApplicationContext over the Robolectric application.
        BleRadio.setUp()
        module = JalbetroModule(ReactApplicationContext(RuntimeEnvironment.getApplication()))
    }

    /** Calls [call] with a promise like RN's (later settlements ignored) and waits for its first one. */
    private fun settle(call: (Promise) -> Unit): Pair<String, Any?> {
        // Thread-safe list, because the proxy can be invoked on the module's own threads while
        // waitFor polls on the test thread.
        val done = CopyOnWriteArrayList<Pair<String, Any?>>()
        // Every Promise method goes to this one handler, which records the method name and its
        // first argument. A reject therefore comes back as ("reject", code) and is returned like a
        // resolve rather than thrown.
        call(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Promise::class.java)) { _, m, a -> done.add(m.name to a[0]); null } as Promise)
        // Returns as soon as one settlement exists, so only done[0] is checked and any later
        // settlement is recorded but ignored.
        waitFor("promise") { done.isNotEmpty() }
        return done[0]
    }

    /**
     * Converts a bridge map to org.json, so nested results can be read with getJSONObject and
     * getJSONArray.
     */
    private fun ReadableMap.json() = JsonConvert.reactToJSON(this)

    /**
     * Subscribes before the test acts, so every event posted on the key from then on is collected
     * whatever thread posts it. The default key is the mesh event key.
     */
    private fun events(key: String = MelsaRel.meshEventKey) = CopyOnWriteArrayList<JSONObject>().also { list ->
        LiveEventBus.get(key, JSONObject::class.java).observeForever { list.add(it) }
    }

    /**
     * Builds a 15-byte advertisement: five fixed bytes with flags in the fifth (index 4), pid in
     * four bytes from DigitalUtils.toByteArrayBig (index 5 to 8), then six fixed bytes.
     */
    private fun bis(pid: Int, flags: Int) = byteArrayOf(0xFF.toByte(), 0x12, 0x07, 0, flags.toByte()) +
        DigitalUtils.toByteArrayBig(pid, 4) + byteArrayOf(0xAA.toByte(), 0xBB.toByte(), 0xCC.toByte(), 0xDD.toByte(), 0xEE.toByte(), 0x0F)

    /**
     * Connects with the peripheral's mac, "7" and the opcode, and converts the resolved map to
     * JSON. If the promise settled with a non-map, the cast throws here instead of returning a
     * result.
     */
    private fun connect(p: Peripheral, opcode: String = "") =
        (settle { module.connectDevice(p.mac, "7", opcode, it) }.second as ReadableMap).json()

    @Test
    fun scanReportsDevicesUntilStopped() {
        // Scan results arrive on the BLE event key, not the mesh one.
        val events = events(GnBle.getOption().bleEventKey)
        assertTrue(module.blueToothIsEnable())
        module.startScan(false)
        BleRadio.hear(advert("C0:00:00:00:01:01", bis(300, 0b010)))
        waitFor("scan event") { events.isNotEmpty() }
        // The reported mac has its colons stripped, so C0:00:00:00:01:01 becomes C00000000101.
        assertEquals("C00000000101", events[0].getJSONObject("message").getJSONObject("result").getString("mac"))
        module.stopScan()
        // runCatching tolerates hear failing once nothing scans. The 200 ms sleep leaves time for
        // a late delivery, and the count must still be 1.
        runCatching { BleRadio.hear(advert("C0:00:00:00:01:02", bis(300, 0b010))) }
        Thread.sleep(200)
        assertEquals(1, events.size)
    }

    @Test
    fun connectWithAProtocolSendsThingModelMessagesAndRelaysDeviceEvents() {
        val cloud = IotCloud().start()
        // The route answers with md5 "proxy-schema-1", and its fileurl points at a path with no
        // route on this server.
        cloud.route("GET", "/schema/v1/app-configs") { _, _ -> JSONObject().put("fileurl", cloud.host + "/none").put("md5", "proxy-schema-1") }
        LanSDKConstant.APP_CONFIG_URL = cloud.host + "/schema/v1/app-configs"
        File(FileHelper.getConfigDir(), "schema").mkdirs()
        // The schema file is written under the md5 name that the route returns. It defines one
        // property, "switch", as a one-byte uint8 with attrType 1.
        File(FileHelper.getConfigDir(), "schema/proxy-schema-1").writeText(
            """{"properties":[{"identifier":"switch","transcoding":{"attrType":1,"valueType":"uint8","valueLength":1}}]}""")
        val events = events()
        // Every written frame is answered with one four-byte frame that echoes the frame's first
        // byte, followed by 0x0E, 0, 0.
        val p = Peripheral("C0:00:00:00:01:03") { frame -> listOf(byteArrayOf(frame[0], 0x0E, 0, 0)) }
        val connected = connect(p, "penetrate")
        assertEquals(listOf(200, "connect", "C00000000103"), listOf(connected.getInt("code"), connected.getString("type"), connected.getString("mac")))
        assertTrue(module.isConnected(p.mac))

        // The map {"switch": 1} is sent through the "penetrate" opcode, the same opcode the
        // connect used.
        val sent = (settle { module.sendMessageWithMac(p.mac, "penetrate", JavaOnlyMap.of("switch", 1), it) }.second as ReadableMap).json()
        assertEquals(200, sent.getInt("code"))
        // Pins bytes 4 to 8 of the last frame written to the device.
        assertEquals(listOf<Byte>(0x08, 3, 1, 0, 1), p.written.last().copyOfRange(4, 9).toList())

        // The device pushes a frame unprompted. The module is expected to relay it on the mesh key
        // as a "properties" message with event name gn_bluetooth_event.
        p.send(byteArrayOf(0x10, 0x01, 0, 5, 0x08, 3, 1, 0, 0))
        waitFor("device event") { events.any { it.getJSONObject("message").optString("type") == "properties" } }
        assertEquals("gn_bluetooth_event", events.last().getString("event"))
        // disconnectDevice returns before the link is down, so the test polls isConnected.
        module.disconnectDevice(p.mac)
        waitFor("disconnect") { !module.isConnected(p.mac) }
        cloud.stop()
    }

    @Test
    fun connectIsRefusedWhenTheCloudHasNoSchemaForThePid() {
        // No app-config route is added on this server, and connect resolves code 100 with type
        // "disconnect" instead of connecting.
        val cloud = IotCloud().start()
        LanSDKConstant.APP_CONFIG_URL = cloud.host + "/schema/v1/app-configs"
        val p = Peripheral("C0:00:00:00:01:09")
        val refused = connect(p, "D0")
        assertEquals(listOf(100, "disconnect"), listOf(refused.getInt("code"), refused.getString("type")))
        assertFalse(module.isConnected(p.mac))
        cloud.stop()
    }

    @Test
    fun switchToGattServiceWithANonNumericPidAnswersFailure() {
        // The pid "x" is not numeric, yet the promise still settles, with code 100.
        val answer = settle { module.switchToGattService("C0:00:00:00:01:0A", "x", it) }.second as ReadableMap
        assertEquals(100, answer.getInt("code"))
    }

    @Test
    fun firmwareVersionOfAConnectedDevice() {
        // Only frames whose second byte is 0x20 are answered, with a frame whose second byte is
        // 0x21. Every other frame gets no reply.
        val p = Peripheral("C0:00:00:00:01:04") { frame ->
            if (frame[1] == 0x20.toByte()) listOf(byteArrayOf(0x10, 0x21, 0, 5, 0x01) + DigitalUtils.toByteArray(0x01020304, 4)) else emptyList()
        }
        // Connects with the default empty opcode.
        assertEquals(200, connect(p).getInt("code"))
        val answer = (settle { module.getDeviceFirmwareVersionWithMac(p.mac, it) }.second as ReadableMap).json()
        assertEquals(200, answer.getInt("code"))
        // The reply decodes into a version array with exactly one entry.
        assertEquals(1, answer.getJSONObject("result").getJSONArray("version").length())
    }

    @Test
    fun bleWifiProvisioningFindsTheDeviceAndSendsTheNetwork() {
        val events = events()
        // Frames whose second byte is 0x0d are answered with two frames, whose second bytes are
        // 0x0c and 0x15. Nothing else is answered.
        val p = Peripheral("C0:00:00:00:01:05") { frame ->
            if (frame[1] == 0x0d.toByte()) listOf(byteArrayOf(0x10, 0x0c, 0, 5, 6, 3, 0xF0.toByte(), 1, 1), byteArrayOf(0x10, 0x15, 0, 1, 1))
            else emptyList()
        }
        // The pid goes in as a Double, as JS numbers arrive. The two strings are the network to
        // send, and the test later looks for "secret" in the written bytes.
        module.addDeviceWithPid(JavaOnlyArray.of(301.0), "home", "secret")
        // heard until the config scan (started off the test thread) has it
        waitFor("config_success") {
            BleRadio.hear(advert(p.mac, bis(301, 0b010)))
            events.any { it.getJSONObject("message").optString("type") == "config_success" }
        }
        assertEquals("LANBLE_BLE_CONFIG_MESSAGE", events.last().getString("type"))
        // All written frames are joined and read as ISO-8859-1, which maps each byte to one char,
        // so the password is found even when it is split across frames.
        assertTrue(String(p.written.reduce { a, b -> a + b }, Charsets.ISO_8859_1).contains("secret"))
    }

    @Test
    fun otaReportsItsStepsAndAFailedDownload() {
        val events = events(GnBle.getOption().bleEventKey)
        // No device is connected and the download cannot be fetched. The flow must still end with
        // a result event carrying code 100.
        module.startOTA("C0:00:00:00:01:06", JavaOnlyMap.of("url", "http://127.0.0.1:9/fw.bin", "version", 33554432.0))
        waitFor("ota result") { events.any { it.getJSONObject("message").optString("type") == "result" } }
        // Keeps only BLE_OTA_MESSAGE events. The expected sequence is two "status" events and then
        // one "result".
        val ota = events.map { it.getJSONObject("message") }.filter { it.optString("key") == "BLE_OTA_MESSAGE" }
        assertEquals(listOf("status", "status", "result"), ota.map { it.getString("type") })
        assertEquals(100, ota.last().getJSONObject("result").getInt("code"))
    }

    @Test
    fun screenSwitchCardListIsReadAndACardRenamed() {
        val p = Peripheral("C0:00:00:00:01:07") { frame ->
            // 0x10 card list -> 0x11 ids 5 and 7; a rename -> config reply 0x2F (type 0x23, card 5, status 0)
            if (frame[6] == 0x10.toByte()) listOf(byteArrayOf(0x10, 0x0E, 0, 11, 0x08, 9, 0x11, 0, 0, 0, 2, 0, 5, 0, 7))
            else listOf(byteArrayOf(0x10, 0x0E, 0, 8, 0x08, 6, 0x2F, 0x23, 0, 0, 5, 0))
        }
        connect(p)
        val list = (settle { module.getSwitchScreenViewListArrangement(p.mac, it) }.second as ReadableMap).json()
        // The card list reply carries ids 5 and 7, and the module returns them as widgetids in
        // that order.
        assertEquals("[5,7]", list.getJSONObject("result").getJSONArray("widgetids").toString())
        val renamed = (settle { module.updateSwitchScreenViewName(p.mac, "5", "Hall", it) }.second as ReadableMap).json()
        assertEquals(200, renamed.getInt("code"))
        // The new name travels in the last written frame, found by reading its bytes as
        // ISO-8859-1.
        assertTrue(String(p.written.last(), Charsets.ISO_8859_1).contains("Hall"))
        // a stub the device lacks still answers
        assertEquals(100, (settle { module.addSwitchScreenDevView(p.mac, "1", "5", null, it) }.second as ReadableMap).getInt("code"))
    }

    @Test
    fun lockIsAddedConnectedAndUnlocked() {
        val cloud = IotCloud().start()
        // Lock calls go through GNHttpWrapper.baseUrl, not APP_CONFIG_URL.
        GNHttpWrapper.baseUrl = cloud.host
        val tempK = "00112233445566778899AABBCCDDEEFF"
        // The auth route hands out iotId "i2", tempK and appToken. The same values are passed to
        // connectLock below, and "i2" also appears in the applyEncryptSk path.
        cloud.route("POST", "/device/v1/devices/auth") { _, _ -> JSONObject().put("iotId", "i2").put("tempK", tempK).put("appToken", "0A0B0C0D") }
        cloud.route("GET", "/doorLocks/bleSeries/v1/i2/applyEncryptSk") { _, _ -> JSONObject().put("encryptStr", "E1E2") }
        // BleLibSDK is initialized before any lock call.
        BleLibSDK.init(RuntimeEnvironment.getApplication(), BleSdkConfig())
        // Lock events come on "GN_BLUETOOTH_EVENT_KEY".
        val events = events("GN_BLUETOOTH_EVENT_KEY")
        // The simulated lock uses the productKey and pid 701 that addLock is given below.
        val lock = LockSim("C0:00:00:00:01:08", "a1LockKey02", 701)

        module.addLock(JavaOnlyArray.of(JavaOnlyMap.of("globalProductId", 701.0, "productKey", "a1LockKey02")), "43")
        // Each poll re-advertises, with setNet true while adding and false while connecting.
        // runCatching ignores an advert that fails. Adding is done when an addFlow event with code
        // 200 arrives.
        waitFor("added") {
            runCatching { lock.advertise(setNet = true) }
            events.any { it.getJSONObject("message").optString("type") == "addFlow" && it.getJSONObject("message").optInt("code") == 200 }
        }
        // Here the mac is passed without colons, the form the module reports.
        module.connectLock("C00000000108", JavaOnlyMap.of("productKey", "a1LockKey02", "deviceName", lock.did, "tempK", tempK,
            "appToken", "0A0B0C0D", "iotId", "i2", "userId", "43"))
        waitFor("connected") {
            runCatching { lock.advertise(setNet = false) }
            events.any { it.getJSONObject("message").optString("type") == "connectStatus" }
        }
        module.sendMessage("C00000000108", "unlock", JavaOnlyArray())
        // Waits until the lock has received a command with first value 0x35.
        waitFor("unlock") { lock.received.any { it.first == 0x35 } }
        // Pins the first three commands the lock received, in order.
        assertEquals(listOf(0x01, 0x03, 0x05), lock.received.map { it.first }.take(3))
        cloud.stop()
    }
}
