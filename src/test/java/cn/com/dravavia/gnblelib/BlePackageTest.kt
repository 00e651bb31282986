/*
 * Drives the native modules BlePackage builds, called the way JS calls them, against peripherals
 * on the BleRadio test radio and, where a module talks to the cloud, a local IotCloud HTTP server.
 * Every event a module emits to JS becomes a name and JSON pair in the shared js list, and each
 * promise argument is a dynamic proxy that records how it was settled. setUp resets the radio,
 * clears js, initialises BleLibSDK and rebuilds the modules keyed by name. Each test then polls
 * with waitFor for an emitted event, a settled promise or a frame written to a peripheral.
 */
package cn.com.dravavia.gnblelib

import cn.com.dravavia.ble.BleBTAgent
import cn.com.dravavia.ble.ota.utils.VersionUtils
import cn.com.dravavia.gnblelib.ble.BleLibSDK
import cn.com.dravavia.gnblelib.ble.BleSdkConfig
import cn.com.dravavia.gnblelib.modules.BleClient.BLEClientModule
import cn.com.dravavia.gnblelib.modules.bleCom.BlueToothAgent
import cn.com.dravavia.gnblelib.modules.lock.LockModule
import cn.com.dravavia.gnblelib.utils.AES
import cn.com.dravavia.gnblelib.utils.Aes128Util
import cn.com.dravavia.gnblelib.utils.DataUtils
import cn.com.dravavia.gnblelib.basic.LanSDKConstant
import cn.com.dravavia.utils.DigitalUtils
import cn.com.dravavia.utils.FileHelper
import java.io.File
import cn.com.dravavia.utils.JsonConvert
import com.dravavia.GNHttpWrapper
import com.dravavia.bluetooth.BleRadio
import com.dravavia.bluetooth.BleRadio.Peripheral
import com.dravavia.bluetooth.BleRadio.advert
import com.dravavia.bluetooth.BleRadio.waitFor
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.gardeno.testing.ShadowArguments
import com.jeremyliao.liveeventbus.LiveEventBus
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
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
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/** The gnblelib modules as BlePackage registers them, called as JS calls them, over the test radio. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class], instrumentedPackages = ["com.facebook.react.bridge"])
class BlePackageTest {
    /**
     * Kept static so events sent through a context made by an earlier test still land in the same
     * list; setUp clears it before each test.
     */
    companion object {
        /** JS's side: the events emitted through RCTDeviceEventEmitter (of any test's context: BridgerHelper keeps its first) */
        private val js = CopyOnWriteArrayList<Pair<String, JSONObject>>()
    }
    /**
     * getJSModule answers any module class with one emitter lambda that records the event name and
     * its payload as JSON; a payload that is not a ReadableMap fails the cast inside emit.
     */
    private val context = object : ReactApplicationContext(RuntimeEnvironment.getApplication()) {
        override fun hasActiveReactInstance() = true
        @Suppress("UNCHECKED_CAST")
        override fun <T : JavaScriptModule> getJSModule(c: Class<T>): T = DeviceEventManagerModule.RCTDeviceEventEmitter { name, data ->
            js.add(name to JsonConvert.reactToJSON(data as ReadableMap))
        } as T
    }
    /**
     * Native modules by their getName(), built anew in each setUp.
     */
    private lateinit var modules: Map<String, Any>

    @Before
    fun setUp() {
        // The radio is reset before the SDK and modules are created, so they start against a fresh
        // radio.
        BleRadio.setUp()
        js.clear()
        BleLibSDK.init(RuntimeEnvironment.getApplication(), BleSdkConfig())
        // associateBy keeps only the last module for a repeated name; the first test checks the
        // exact set of four names.
        modules = BlePackage().createNativeModules(context).associateBy { it.name }
    }

    /**
     * Any Promise method, resolve or reject alike, appends its first argument to done and returns
     * null, so the caller cannot tell which one was called.
     */
    private fun promise(done: MutableList<Any?>) =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Promise::class.java)) { _, _, a -> done.add(a[0]); null } as Promise

    /**
     * Runs the call with a recording promise, polls until it is settled and returns the first
     * recorded value; any later settlement is ignored.
     */
    private fun settle(call: (Promise) -> Unit): Any? {
        val done = CopyOnWriteArrayList<Any?>()
        call(promise(done))
        waitFor("promise") { done.isNotEmpty() }
        return done[0]
    }

    /**
     * Matches against every event captured so far in the test, so a matching event emitted before
     * the call also ends the wait.
     */
    private fun event(name: String, ok: (JSONObject) -> Boolean) = waitFor(name) { js.any { it.first == name && ok(it.second) } }

    @Test
    fun blueToothAgentScansConnectsAndTellsTheAdapterState() {
        assertEquals(setOf("LANBTAgent", "LANLockAgent", "BlueToothAgent", "BleBTAgent"), modules.keys)
        val agent = modules["BlueToothAgent"] as BlueToothAgent
        assertEquals(true, settle { agent.blueToothIsEnable(it) })
        agent.startScanBullDevice()
        // Laid out as in LockSim.advertise: manufacturer bytes, flags 2 (set-net), pid 400 as four
        // big-endian bytes, then six zero bytes.
        BleRadio.hear(advert("C0:00:00:00:04:01", byteArrayOf(0xFF.toByte(), 0x12, 0x07, 0, 2) + DigitalUtils.toByteArrayBig(400, 4) + ByteArray(6)))
        // Events carry the MAC with its colons removed.
        event("JALBETRO_MESSAGE") { it.toString().contains("C00000000401") }
        agent.stopScan()
        // after stopScan an advertisement gives no scan event
        BleRadio.hear(advert("C0:00:00:00:04:09", byteArrayOf(0xFF.toByte(), 0x12, 0x07, 0, 2) + DigitalUtils.toByteArrayBig(400, 4) + ByteArray(6)))
        // Gives the radio time to deliver the advertisement before asserting that nothing was
        // emitted for it.
        Thread.sleep(500)
        assertFalse(js.any { it.toString().contains("C00000000409") })
        // Registers a device with this MAC on the test radio before connectDevice looks for it.
        Peripheral("C0:00:00:00:04:02")
        agent.connectDevice("C0:00:00:00:04:02")
        event("JALBETRO_MESSAGE") { it.toString().contains("connectStatus") }
        // the adapter-state receiver goes with the host; a second destroy finds nothing to unregister
        agent.onHostDestroy()
        agent.onHostDestroy()
    }

    @Test
    fun bleBTAgentConnectsByMacSendsAndReadsTheFirmwareVersion() {
        val agent = modules["BleBTAgent"] as BleBTAgent
        val cloud = IotCloud().start()
        // the device's schema, served for its pid only
        cloud.route("GET", "/schema/v1/app-configs") { req, _ ->
            if (req.params["fileName"] == "bleSchema_dev_921") JSONObject().put("fileurl", cloud.host + "/none").put("md5", "gatt-schema-921") else throw IotCloud.Fail(404, "no schema")
        }
        LanSDKConstant.APP_CONFIG_URL = cloud.host + "/schema/v1/app-configs"
        // The schema file is written under the name the route returns as md5, while the route's
        // fileurl points at a path the stub has no route for; its switch property is attrType 1
        // with a one-byte int value.
        File(FileHelper.getConfigDir(), "schema").mkdirs()
        File(FileHelper.getConfigDir(), "schema/gatt-schema-921").writeText("""{"Properties":{"switch":{"attrType":"1","valueLength":1,"type":"int"}}}""")
        // A 0x20 request gets a 0x21 reply of payload length 5: a 0x01 byte, then 1.2.3_0004
        // packed and written by DigitalUtils.toByteArray, which CodecTest shows puts the low byte
        // first.
        val p = Peripheral("C4:00:00:00:09:21") { frame ->
            if (frame[1] == 0x20.toByte()) listOf(byteArrayOf(0x10, 0x21, 0, 5, 0x01) + DigitalUtils.toByteArray(VersionUtils.strVersionToIntVersion("1.2.3_0004"), 4))
            // a send (0x02) is acked (0x03) with its opcode header and message id
            else listOf(byteArrayOf(0x10, 0x03, 0, 8, 0x41, 0xD0.toByte(), 0x12, 0x07, frame[8], 1, 0, 1))
        }
        // the add scan finds the device of pid 921 in reset (pairing) state, then it is connected
        agent.addBleDevice("t", JavaOnlyArray.of(921.0))
        // Each poll advertises again with flags 0b011, both set-net and reset bits, and pid 921,
        // until some event payload carries the colon-free MAC.
        waitFor("found") {
            BleRadio.hear(advert(p.mac, byteArrayOf(0xFF.toByte(), 0x12, 0x07, 0, 0b011) + DigitalUtils.toByteArrayBig(921, 4) + ByteArray(6)))
            js.any { it.second.toString().contains("C40000000921") }
        }
        agent.stopAddBleDevice()
        agent.connectDeviceWithMac(p.mac)
        // A successful connection shows up as a LANBLE_MESSAGE whose data is the colon-free MAC
        // and whose code is 200.
        waitFor("connect event") { js.any { it.first == "LANBLE_MESSAGE" && it.second.optString("data") == "C40000000921" && it.second.optInt("code") == 200 } }
        val version = JsonConvert.reactToJSON(settle { agent.getDeviceFirmwareVersionWithMac(p.mac, it) } as ReadableMap)
        assertEquals(200, version.getInt("code"))
        // data is itself a JSON string whose version array holds the version unpacked from the
        // peripheral's reply.
        assertEquals("1.2.3_0004", version.getString("data").let { JSONObject(it).getJSONArray("version").getString(0) })
        // the thing-model message goes out, coded by the device's schema (a read of attribute 1), and its promise
        // settles; the bridge hands nested JS objects on as maps
        val sent = JsonConvert.reactToJSON(settle { agent.sendMessageWithMac(p.mac, "D0", JavaOnlyMap.of("Properties", mapOf("switch" to 1.0)), it) } as ReadableMap)
        assertEquals(listOf("PROPERTIES", 200), listOf(sent.getString("type"), sent.getInt("code")))
        val frame = p.written.last()
        // Byte 0 and the message id at byte 8 are left out; bytes 1 to 7 are opcode 0x02, the
        // length 7 in two bytes and the header the peripheral's ack echoes.
        assertArrayEquals(byteArrayOf(0x02, 0, 7, 0x41, 0xD0.toByte(), 0x12, 0x07), frame.copyOfRange(1, 8))
        assertArrayEquals(byteArrayOf(1, 0), frame.copyOfRange(9, frame.size))
        cloud.stop()
    }

    @Test
    fun lanLockAgentAddsConnectsAndUnlocks() {
        val cloud = IotCloud().start()
        // The stub answers device auth with iotId i1, the temp key and an app token, and the sk
        // request with encryptStr E1E2.
        GNHttpWrapper.baseUrl = cloud.host
        val tempK = "00112233445566778899AABBCCDDEEFF"
        cloud.route("POST", "/device/v1/devices/auth") { _, _ -> JSONObject().put("iotId", "i1").put("tempK", tempK).put("appToken", "0A0B0C0D") }
        cloud.route("GET", "/doorLocks/bleSeries/v1/i1/applyEncryptSk") { _, _ -> JSONObject().put("encryptStr", "E1E2") }
        val events = CopyOnWriteArrayList<JSONObject>()
        // Lock results arrive on LiveEventBus, not through the JS emitter; the message object of
        // each posted JSONObject is kept.
        LiveEventBus.get("GN_BLUETOOTH_EVENT_KEY", JSONObject::class.java).observeForever { events.add(it.getJSONObject("message")) }
        val agent = modules["LANLockAgent"] as LockModule
        val lock = LockSim("C0:00:00:00:04:04", "a1LockKey01", 700)

        agent.addLock("42", JavaOnlyArray.of(JavaOnlyMap.of("globalProductId", 700.0, "productKey", "a1LockKey01")))
        // Advertises on every poll, swallowing any throw, until an addFlow event with code 200 is
        // posted.
        waitFor("added") {
            runCatching { lock.advertise(setNet = true) }  // until the add scan has it
            events.any { it.optString("type") == "addFlow" && it.optInt("code") == 200 }
        }
        // The add handshake sends commands 0x01, 0x03 and 0x05 in this order; LockSim answers each
        // with the next command number.
        assertEquals(listOf(0x01, 0x03, 0x05), lock.received.map { it.first })
        // The third command's data ends with the encryptStr the stub returned.
        assertEquals("E1E2", DataUtils.bytes2HexUp(lock.received[2].second).takeLast(4))
        agent.disConnectLock("C00000000404")

        // connectLock gets the values the cloud returned during the add, plus the device name
        // LockSim derives its key from.
        agent.connectLock(JavaOnlyMap.of("mac", "C00000000404", "productKey", "a1LockKey01", "deviceName", lock.did,
            "tempK", tempK, "appToken", "0A0B0C0D", "iotId", "i1", "userId", "42"))
        waitFor("connected") {
            runCatching { lock.advertise(setNet = false) }  // until the connect scan has it
            events.any { it.optString("type") == "connectStatus" && it.optInt("code") == 200 }
        }
        agent.unlock("C00000000404")
        // LockSim records command 0x35 but sends no reply to it.
        waitFor("unlock") { lock.received.any { it.first == 0x35 } }
        // the lock's rand, under the temp key
        val unlock = Aes128Util.decrypt(lock.received.last { it.first == 0x35 }.second, DataUtils.hexString2ByteArray(tempK))
        // The decrypted block starts with 04, then the rand 01020304 from LockSim's 0x08 reply.
        assertEquals("0401020304", DataUtils.bytes2HexUp(unlock).take(10))
        cloud.stop()
    }

    @Test
    fun lanBTAgentAddsAGatewayAndSetsAndGetsProperties() {
        val agent = modules["LANBTAgent"] as BLEClientModule
        val random = ByteArray(16) { it.toByte() }
        // A SHA-256 sign over the secret, a comma byte 0x2C and the challenge; it is the key given
        // to AES.desEncrypt to read what the app writes.
        val sign = DataUtils.getSHA256Sign("YOUR_DEVICE_SECRET".toByteArray() + 0x2C + random)
        val gateway = LockSim("C0:00:00:00:04:05", "a1Gateway01", 500)
        val found = CopyOnWriteArrayList<Any?>()
        agent.addGateway(JavaOnlyArray.of(500.0), promise(found))
        waitFor("gateway found") { runCatching { gateway.advertise(setNet = true) }; found.isNotEmpty() }
        // The promise's value names the gateway by its MAC with colons.
        assertTrue(found[0].toString().contains("C0:00:00:00:04:05"))
        // the gateway's challenge, once notifications are on: the app answers "Hi,Server" (0x12), then 0x13: the app
        // says OK and is connected
        val p = gateway.peripheral
        // The challenge below is sent only after the app has turned notifications on.
        waitFor("notifications on") { p.notifying }
        p.send(byteArrayOf(0x10, 0x11, 16, 0) + random)
        waitFor("hello") { p.written.any { it[1] == 0x12.toByte() } }
        val hello = p.written.first { it[1] == 0x12.toByte() }
        // Bytes 4 to 19 of the hello are one block; desEncrypt with the sign gives a hex string
        // whose bytes start with Hi,Server.
        assertTrue(String(DataUtils.hexString2ByteArray(AES.desEncrypt(hello.copyOfRange(4, 20), sign))).startsWith("Hi,Server"))
        p.send(byteArrayOf(0x10, 0x13, 0, 0))
        event("LANBT_MESSAGE") { it.optString("data").contains("\"connectStatus\":\"connected\"") }

        agent.setProperties("", "C00000000405", """{"PowerSwitch":1}""", 0)
        agent.getProperties("", "C00000000405", """{"PowerSwitch":1}""", 0)
        // Waits until two 0x02 frames have been written; the asserts take the first as the set and
        // the second as the get.
        waitFor("two sends") { p.written.count { it[1] == 0x02.toByte() } >= 2 }
        // The 16 bytes after each frame's four-byte header are read back with the sign into a hex
        // string.
        val pdus = p.written.filter { it[1] == 0x02.toByte() }.map { AES.desEncrypt(it.copyOfRange(4, 20), sign) }
        // sub-device type/mac length 06, the mac, then set (rw, bool: C5) and get (r, bool: 85) of model 1000
        assertTrue(pdus[0], pdus[0].startsWith("06C00000000405") && pdus[0].contains("C51000"))
        assertTrue(pdus[1], pdus[1].contains("851000"))
    }
}
