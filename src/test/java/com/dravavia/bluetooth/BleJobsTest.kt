/*
 * Runs the Bluetooth stack end to end against BleRadio peripherals and adverts: scanning, GATT
 * connect, write and notify, firmware version reads, Wi-Fi provisioning, schema-coded GATT and
 * proxy messages, beacons, screen-switch card lists, the adapter turning off, lock frame
 * encryption, OTA failure reporting, and the gateway and lock auth handshakes. Each Peripheral
 * takes a lambda that turns every frame written to it into the list of frames it notifies back,
 * and keeps what it received in written. Results arrive on other threads as GNCallback bodies or
 * LiveEventBus JSON events, so each test waits with waitFor before it asserts.
 */
package com.dravavia.bluetooth

import cn.com.dravavia.ble.ota.utils.VersionUtils
import cn.com.dravavia.utils.DigitalUtils
import cn.com.dravavia.utils.callback.GNBody
import cn.com.dravavia.utils.callback.GNCallback
import com.dravavia.bluetooth.BleRadio.Peripheral
import com.dravavia.bluetooth.BleRadio.advert
import com.dravavia.bluetooth.BleRadio.waitFor
import com.dravavia.bluetooth.bean.GNBISScanResult
import com.dravavia.bluetooth.callback.ConnectCallback
import com.dravavia.bluetooth.callback.GattConnectCallback
import com.dravavia.bluetooth.data.ConnectDevice
import com.dravavia.bluetooth.data.ConnectStatus
import com.dravavia.bluetooth.scan.GNBISScanCallback
import com.dravavia.bluetooth.utils.BleMessageFactory
import com.dravavia.gatt.GnGattAgent
import com.dravavia.scan.GNScanWrapper
import cn.com.dravavia.gnblelib.modules.lock.LockModuleProxy
import com.facebook.react.bridge.JavaOnlyMap
import cn.com.dravavia.gnblelib.basic.BasicBle
import cn.com.dravavia.gnblelib.basic.blelan.BleLanClient
import cn.com.dravavia.gnblelib.ble.BleLibSDK
import cn.com.dravavia.gnblelib.ble.BleSdkConfig
import cn.com.dravavia.gnblelib.utils.AES
import cn.com.dravavia.gnblelib.basic.bleLock.model.LockEModel
import cn.com.dravavia.gnblelib.utils.Aes128Util
import cn.com.dravavia.gnblelib.utils.DataUtils
import cn.com.dravavia.gnblelib.utils.HexUtil
import com.dravavia.gnscreenswitch.GNScreenSwitchAgent
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.dravavia.beacon.layer.GNBeaconModelLayer
import com.dravavia.protocol.GNProtocolManager
import com.dravavia.protocol.ProtocolType
import com.dravavia.protocol.bleconfig.GNBleConfigProtocol
import com.dravavia.protocol.gatt.GNGattProtocol
import com.jeremyliao.liveeventbus.LiveEventBus
import android.bluetooth.BluetoothAdapter
import cn.com.dravavia.gnblelib.basic.LanSDKConstant
import cn.com.dravavia.utils.FileHelper
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import standin.IotCloud
import java.io.File
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.gardeno.testing.ShadowArguments

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class], instrumentedPackages = ["com.facebook.react.bridge"])
class BleJobsTest {

    @Before
    fun setUp() = BleRadio.setUp()

    /** the company's main advertising record: kind 0, flags, pid, name AABBCCDDEE0F */
    private fun bis(pid: Int, flags: Int) = byteArrayOf(0xFF.toByte(), 0x12, 0x07, 0, flags.toByte()) +
        DigitalUtils.toByteArrayBig(pid, 4) + byteArrayOf(0xAA.toByte(), 0xBB.toByte(), 0xCC.toByte(), 0xDD.toByte(), 0xEE.toByte(), 0x0F)

    /**
     * Subscribes before the action under test and returns a thread-safe list that fills as
     * JSONObject events are posted on key.
     */
    private fun events(key: String) = CopyOnWriteArrayList<JSONObject>().also { list ->
        LiveEventBus.get(key, JSONObject::class.java).observeForever { list.add(it) }
    }

    /**
     * Connects through GnBle, records each callback as a string, waits for the first one and
     * requires it to be "connected <mac>". Notified data goes into received, which the caller may
     * supply, and the returned list lets a test later wait for the disconnect.
     */
    private fun connect(p: Peripheral, received: MutableList<ByteArray> = CopyOnWriteArrayList()): MutableList<String> {
        val events = CopyOnWriteArrayList<String>()
        GnBle.connect(ConnectDevice(p.mac, "test", 7), object : GattConnectCallback() {
            override fun onConnected(mac: String) { events.add("connected $mac") }
            override fun onConnectError(mac: String, status: ConnectStatus) { events.add("error $status") }
            override fun onDisconnect(mac: String) { events.add("disconnected $mac") }
            override fun onReceiverData(mac: String, uuid: UUID, data: ByteArray?) { received.add(data!!) }
        })
        waitFor("connect") { events.isNotEmpty() }
        assertEquals("connected ${p.mac}", events[0])
        return events
    }

    @Test
    fun scanFindsUnboundDevicesByTheirAdvertisement() {
        val found = CopyOnWriteArrayList<GNBISScanResult>()
        GNScanWrapper.startScan("scanTest", object : GNBISScanCallback() {
            override fun onLeScan(result: GNBISScanResult) { found.add(result) }
        })
        // someone else's device first: no result
        BleRadio.hear(advert("C0:00:00:00:00:09", byteArrayOf(0xFF.toByte(), 0x4C, 0x00, 1, 2, 3)))
        // main record (flags reset+set-net+mesh, pid 300, name), then the verification-code record
        BleRadio.hear(advert("C0:00:00:00:00:01", bis(300, 0b111), byteArrayOf(0xFF.toByte(), 0x12, 0x07, 1) + "K39".toByteArray()))
        // Only the second advert starts with the 0xFF 0x12 0x07 prefix that bis builds;
        // found.single() below confirms that the first advert produced no result.
        waitFor("scan result") { found.isNotEmpty() }
        GNScanWrapper.stopScan("scanTest")
        val r = found.single()
        // The mac is reported without colons, and the device name is the six name bytes of bis
        // written as hex.
        assertEquals("C00000000001", r.mac)
        assertEquals(300, r.pid)
        assertEquals("AABBCCDDEE0F", r.deviceName)
        assertEquals("K39", r.code)
        // Flags 0b111 set all three bits, so each of the three fields reads 1.
        assertEquals(listOf(1, 1, 1), listOf(r.isSetNet, r.isReset, r.supportMesh))
        assertTrue(r.canAddDevice && r.isBull)
        // The same result is kept in the scan cache under the colonless mac and the INTENTION key.
        assertEquals(r, GNScanWrapper.getScanCache("C00000000001", GNBISScanResult.INTENTION).single())
    }

    @Test
    fun connectWriteAndNotifyThroughGnBle() {
        // Answers each written frame with one frame whose last byte copies byte 4 of what was
        // written.
        val p = Peripheral("C0:00:00:00:00:02") { frame -> listOf(byteArrayOf(0x10, 0x03, 0, 1, frame[4])) }
        val received = CopyOnWriteArrayList<ByteArray>()
        val events = connect(p, received)
        assertTrue(GnBle.isConnected(p.mac))
        // The filter ignores any other connected devices; the listed mac keeps its colon form.
        assertEquals(listOf("C0:00:00:00:00:02"), GnBle.getAllConnectDevice().filter { it == p.mac })

        GnBle.write(p.mac, BleMessageFactory().msgId(3).cmd(0x02).payload(byteArrayOf(0x55)).build())
        waitFor("notify") { received.isNotEmpty() }
        // The single write call put exactly one frame on the wire, and the notified frame matches
        // the peripheral's reply byte for byte.
        assertArrayEquals(byteArrayOf(0x13, 0x02, 0, 1, 0x55), p.written.single())
        assertArrayEquals(byteArrayOf(0x10, 0x03, 0, 1, 0x55), received.single())

        // Drops the link from the peripheral side; the callback's second event must then be the
        // disconnect.
        p.drop()
        waitFor("disconnect") { events.size > 1 }
        assertEquals("disconnected ${p.mac}", events[1])
        assertFalse(GnBle.isConnected(p.mac))
    }

    @Test
    fun firmwareVersionIsReadFromTheDeviceReply() {
        // The version string is turned into the int that the peripheral sends back as four bytes,
        // so the reply must decode to the same string.
        val version = VersionUtils.strVersionToIntVersion("1.2.3_0004")
        // Only a frame with 0x20 at index 1 gets a reply, and that reply has 0x21 at index 1.
        val p = Peripheral("C0:00:00:00:00:03") { frame ->
            if (frame[1] == 0x20.toByte()) listOf(byteArrayOf(0x10, 0x21, 0, 5, 0x01) + DigitalUtils.toByteArray(version, 4)) else emptyList()
        }
        connect(p)
        val answer = CopyOnWriteArrayList<GNBody<JSONObject>>()
        GnGattAgent.getDeviceFirmwareVersionWithMac(p.mac, GNCallback { answer.add(it) })
        waitFor("version") { answer.isNotEmpty() }
        assertEquals(200, answer[0].code)
        assertEquals("1.2.3_0004", answer[0].result.getJSONArray("version").getString(0))
    }

    @Test
    fun wifiProvisioningFindsTheDeviceByPidAndSendsTheNetwork() {
        val events = events(ProtocolType.GATT_CONFIG.name)
        val p = Peripheral("C0:00:00:00:00:04") { frame ->
            // Wi-Fi set (0x0c, TLV 6 { 0xf0: 1 }), then the device's result (0x15: 1)
            if (frame[1] == 0x0d.toByte()) listOf(byteArrayOf(0x10, 0x0c, 0, 5, 6, 3, 0xF0.toByte(), 1, 1), byteArrayOf(0x10, 0x15, 0, 1, 1))
            else emptyList()
        }
        (GNProtocolManager.getProtocol(ProtocolType.GATT_CONFIG) as GNBleConfigProtocol).addDeviceWithPid(listOf(301), "home", "secret")
        // An advert with pid 302, which is not in the pid list given to addDeviceWithPid; the auth
        // event later reports pid 301, so this device was not picked.
        BleRadio.hear(advert("C0:00:00:00:00:05", bis(302, 0b010)))
        waitFor("config_success") {
            BleRadio.hear(advert(p.mac, bis(301, 0b010))) // heard until the config scan has it
            events.any { it.optString("type") == "config_success" }
        }
        // Exactly these three event types arrive, in this order.
        assertEquals(listOf("config_auth", "config_setWIFI", "config_success"), events.map { it.getString("type") })
        assertEquals(301, events[0].getJSONObject("result").getInt("pid"))
        // Joins all written frames; the first has 0x0d at index 1, the only code the peripheral
        // answers, and the network name and password must appear as ISO-8859-1 bytes somewhere in
        // them.
        val sent = p.written.reduce { a, b -> a + b }
        assertEquals(0x0d.toByte(), sent[1])
        assertTrue(String(sent, Charsets.ISO_8859_1).contains("home") && String(sent, Charsets.ISO_8859_1).contains("secret"))
    }

    /** A cloud whose app-config answer names a schema file already in the app's schema cache. */
    private fun schemaCloud(md5: String, schema: String) = IotCloud().start().also { cloud ->
        cloud.route("GET", "/schema/v1/app-configs") { _, _ -> JSONObject().put("fileurl", cloud.host + "/none").put("md5", md5) }
        // The URL is assigned to a shared static field, so every test that calls schemaCloud
        // points the lookup at its own server.
        LanSDKConstant.APP_CONFIG_URL = cloud.host + "/schema/v1/app-configs"
        File(FileHelper.getConfigDir(), "schema").mkdirs()
        File(FileHelper.getConfigDir(), "schema/$md5").writeText(schema)
    }

    @Test
    fun gattMessageIsCodedByTheSchemaAndTheReplyDecoded() {
        val cloud = schemaCloud("gatt-schema-1", """{"Properties":{"switch":{"attrType":"1","valueLength":1,"type":"uint8"}},
            "Receives":{"1-0":{"valueLength":1,"type":"Properties","elementId":"0","identifier":"switch"}}}""")
        val protocol = GNProtocolManager.getProtocol(ProtocolType.GATT) as GNGattProtocol
        // resetSchema suspends, so runBlocking waits for its result; p2 gets the cached schema
        // whose md5 the cloud returned.
        assertTrue(runBlocking { protocol.resetSchema("p2") })
        // a pid the cloud has no schema for is refused, the second time too (not given p2's schema)
        cloud.route("GET", "/schema/v1/app-configs") { _, _ -> null }
        assertFalse(runBlocking { protocol.resetSchema("p3") })
        assertFalse(runBlocking { protocol.resetSchema("p3") })
        // the reply (0x03) repeats the request's opcode header and message id, then attribute 1 = 1
        val p = Peripheral("C0:00:00:00:00:0C") { f -> listOf(byteArrayOf(0x10, 0x03, 0, 8, 0x41, 0xD0.toByte(), 0x12, 0x07, f[8], 1, 0, 1)) }
        connect(p)
        val answers = CopyOnWriteArrayList<GNBody<JSONObject>>()
        // Sends switch = 1 under D0; the reply's attribute 1 with value 1 must come back decoded
        // as switch 1.
        protocol.sendMessageWithMac(p.mac, "D0", mapOf("Properties" to mapOf("switch" to 1)), GNCallback { answers.add(it) })
        waitFor("reply") { answers.isNotEmpty() }
        assertEquals(200, answers[0].code)
        assertEquals(1, answers[0].result.getJSONObject("data").getInt("switch"))
        // read request (D0, no value) 0x02: opcode header 'A' D0 12 07, message id, attribute 1 (2 bytes)
        val sent = p.written.single()
        assertArrayEquals(byteArrayOf(0x02, 0, 7, 0x41, 0xD0.toByte(), 0x12, 0x07), sent.copyOfRange(1, 8))
        // Byte 8 is the message id, which the test does not fix, so the comparison skips it; the
        // rest of the frame is attribute 1 in two bytes.
        assertArrayEquals(byteArrayOf(1, 0), sent.copyOfRange(9, sent.size))
        cloud.stop()
    }

    @Test
    fun proxyMessageIsCodedByTheSchemaAndDeviceEventsDecoded() {
        val cloud = schemaCloud("proxy-schema-1",
            """{"properties":[{"identifier":"switch","transcoding":{"attrType":1,"valueType":"uint8","valueLength":1}}]}""")
        val protocol = GNProtocolManager.getProtocol(ProtocolType.GATT_PROXY) as GNGattProtocol
        // The proxy schema uses a different layout, a list of properties each with a transcoding
        // block, yet it loads through the same resetSchema call.
        assertTrue(runBlocking { protocol.resetSchema("p1") })
        val events = events(ProtocolType.GATT_PROXY.name)
        // Acknowledges each write by echoing its first byte with 0x0E and an empty body.
        val p = Peripheral("C0:00:00:00:00:06") { frame -> listOf(byteArrayOf(frame[0], 0x0E, 0, 0)) }
        connect(p).also { }
        // Data received for this mac is routed into protocol.onReceiver, which is how
        // device-pushed frames reach the GATT_PROXY event channel.
        GnBle.addCallback("proxy", p.mac, object : ConnectCallback {
            override fun onConnected() {}
            override fun onConnectError(status: ConnectStatus) {}
            override fun onDisconnect() {}
            override fun onReceiverData(uuid: UUID, data: ByteArray?) = protocol.onReceiver(p.mac, uuid, data)
        })
        val answers = CopyOnWriteArrayList<GNBody<JSONObject>>()
        protocol.sendMessageWithMac(p.mac, "penetrate", mapOf("switch" to 1), GNCallback { answers.add(it) })
        waitFor("ack") { answers.isNotEmpty() }
        assertEquals(200, answers[0].code)
        // 0x08 frame of attribute 1 (2 bytes) and its uint8 value
        assertArrayEquals(byteArrayOf(0x0D, 0, 5, 0x08, 3, 1, 0, 1), p.written.single().copyOfRange(1, 9))

        // A frame pushed by the device with the same attribute 1 and value 0 must decode to a
        // properties event with switch 0.
        p.send(byteArrayOf(0x10, 0x01, 0, 5, 0x08, 3, 1, 0, 0))
        waitFor("event") { events.isNotEmpty() }
        assertEquals("properties", events[0].getString("type"))
        assertEquals(0, events[0].getJSONObject("result").getInt("switch"))
        cloud.stop()
    }

    @Test
    fun beaconsIdentifyADeviceAndDiscoverDevicesInfo() {
        // Without multiple-advertisement support the adapter offers no LE advertiser, so
        // identifyDevice would have nothing to advertise with.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setIsMultipleAdvertisementSupported(true)
        GNBeaconModelLayer.identifyDevice("112233AABBCC", 500, 9, null)
        val uuids = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeAdvertiser).lastAdvertisingData.serviceUuids
        // Rebuilds the frame from the service UUIDs: each UUID gives the 16 bits just above bit 32
        // of its high half, low byte first, so a high word ending in BC11 yields 0x11 then 0xBC.
        val frame = uuids.flatMap { val v = (it.uuid.mostSignificantBits shr 32).toInt(); listOf(v.toByte(), (v shr 8).toByte()) }
        assertEquals(listOf<Byte>(0x11, 0xBC.toByte()), frame.take(2))
        // Only the high nibble of byte 2 is fixed; the low nibble is not checked.
        assertEquals(0x20, frame[2].toInt() and 0xF0)
        // The rest of the frame holds 0x9A, then AA BB CC, which are the last three bytes of the
        // mac given to identifyDevice, and then 01.
        assertEquals(listOf(0x9A, 0xAA, 0xBB, 0xCC, 0x01).map { it.toByte() }, frame.drop(3))

        val found = CopyOnWriteArrayList<JSONObject>()
        GNBeaconModelLayer.discovery("C0:00:00:00:00:07", 0, 9) { _, info -> found.add(info!!) }
        // company 0xBC11: DEVICES_INFO, product id (reversed), timer, power, id, wifi mac, probe time
        val info = byteArrayOf(0x13) + byteArrayOf(6, 5, 4, 3, 2, 1) + byteArrayOf(0, 0, 0, 0) + byteArrayOf(80) +
            byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8) + byteArrayOf(0x22, 0x11) + byteArrayOf(0, 0)
        // The advert's 0xFF record begins with 0x11 0xBC, the same pair the identify frame began
        // with.
        BleRadio.hear(advert("C0:00:00:00:00:07", byteArrayOf(0xFF.toByte(), 0x11, 0xBC.toByte()) + info))
        waitFor("devices info") { found.isNotEmpty() }
        GNBeaconModelLayer.stopScan()
        // The bytes 06 05 04 03 02 01 are read back reversed as 010203040506, the dn is the
        // advert's mac without colons, and powerVal is the byte 80.
        assertEquals("010203040506", found[0].getString("productId"))
        assertEquals("C00000000007", found[0].getString("dn"))
        assertEquals(80, found[0].getInt("powerVal"))
    }

    @Test
    fun screenSwitchReadsItsCardList() {
        // reply 0x11: 2 cards, ids 5 and 7; then one with no list after the command
        val replies = ArrayDeque(listOf(byteArrayOf(0x10, 0x0E, 0, 11, 0x08, 9, 0x11, 0, 0, 0, 2, 0, 5, 0, 7), byteArrayOf(0x10, 0x0E, 0, 3, 0x08, 1, 0x11)))
        // Each written frame takes the next reply from the queue, so the first call gets the
        // two-card reply and the second gets the reply with no list; a third write would fail,
        // since removeFirst throws on an empty deque.
        val p = Peripheral("C0:00:00:00:00:08") { listOf(replies.removeFirst()) }
        connect(p)
        val answer = CopyOnWriteArrayList<GNBody<JSONObject>>()
        GNScreenSwitchAgent().getViewListArrangement(p.mac, GNCallback { answer.add(it) })
        waitFor("card list") { answer.isNotEmpty() }
        // The one request frame the card-list call writes.
        assertArrayEquals(byteArrayOf(0x10, 0x0D, 0, 3, 0x08, 1, 0x10), p.written.single())
        assertEquals(200, answer[0].code)
        // The ids 00 05 and 00 07 that follow the count are read as 5 and 7.
        assertEquals("[5,7]", answer[0].result.getJSONArray("widgetids").toString())
        answer.clear()
        GNScreenSwitchAgent().getViewListArrangement(p.mac, GNCallback { answer.add(it) })
        waitFor("short card list") { answer.isNotEmpty() }
        assertEquals(100, answer[0].code)
        assertEquals("数据格式不对", answer[0].message) // the format error, not the request's timeout
    }

    @Test
    fun bluetoothTurnedOffReachesTheAppWithEachLinkDropped() {
        // Events on the configured BLE event key; each one wraps a message object, which the
        // checks below unwrap.
        val events = events(GnBle.getOption().bleEventKey)
        val p = Peripheral("C0:00:00:00:00:0A")
        connect(p)
        // Broadcasts the adapter's STATE_OFF. Each link must then be reported as a disconnect with
        // code 100, and the last message must report enable 0.
        RuntimeEnvironment.getApplication().sendBroadcast(
            Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        waitFor("phone status") { events.any { it.getJSONObject("message").optString("type") == "phone_ble_status" } }
        val messages = events.map { it.getJSONObject("message") }
        assertTrue(messages.any { it.getString("type") == "disconnect" && it.getString("mac") == "C0000000000A" && it.getInt("code") == 100 })
        assertEquals(0, messages.last().getJSONObject("result").getInt("enable"))
        // The connection state clears asynchronously, so it is polled as well.
        waitFor("links dropped") { !GnBle.isConnected(p.mac) }
    }

    @Test
    fun lockCommandFramesAreEncryptedWithTheLockKeyAndChecksummed() {
        // The key comes from pkDNCipher of a product key and a device id, and it is used both to
        // encrypt the frame and to decrypt it again below.
        val key = HexUtil.pkDNCipher("a1ProductKey99", "AABBCCDDEEFF0011")
        val model = LockEModel().apply { fromAddr = 1; targetAddr = 2; pkSerialNum = 5; dataType = 3; ecodeType = 0; cmd = 0x35; dataValue = "0A0B" }
        val frame = DataUtils.hexString2ByteArray(model.getEncryptData(key))
        // The frame opens with A9, then 19, then the from and target addresses 1 and 2, and it
        // ends with 9A; the 16 encrypted bytes then span indices 4 to 19, that is, up to 1 + 19.
        assertEquals(listOf(0xA9, 19, 1, 2), frame.take(4).map { it.toInt() and 0xFF })
        assertEquals(0x9A, frame.last().toInt() and 0xFF)
        // The byte before the end is the sum of every byte between the leading A9 and itself,
        // taken mod 256.
        assertEquals(frame.dropLast(2).drop(1).sumOf { it.toInt() and 0xFF } % 256, frame[frame.size - 2].toInt() and 0xFF)
        // serial, type, encoding, command, data length, data
        assertEquals("0503003502" + "0A0B", DataUtils.bytes2HexUp(Aes128Util.decrypt(frame.copyOfRange(4, 20), key)).take(14))
    }

    @Test
    fun otaReportsItsStepsAndAFailedDownload() {
        val events = events(GnBle.getOption().bleEventKey)
        // Nothing listens on port 9 of the loopback address, so the download fails and the OTA
        // must report that failure rather than hang.
        GnGattAgent.startOTA("C0:00:00:00:00:0B", hashMapOf("url" to "http://127.0.0.1:9/fw.bin", "version" to 33554432))
        waitFor("ota result") { events.any { it.getJSONObject("message").optString("type") == "result" } }
        val ota = events.map { it.getJSONObject("message") }.filter { it.optString("key") == "BLE_OTA_MESSAGE" }
        // Among the BLE_OTA_MESSAGE events there are two status steps and then the result, whose
        // code 100 marks the failed download.
        assertEquals(listOf("status", "status", "result"), ota.map { it.getString("type") })
        assertEquals("C0000000000B", ota[0].getString("mac"))
        assertEquals("1.0.0_0000", ota[0].getJSONObject("result").getString("version"))
        assertEquals(100, ota.last().getJSONObject("result").getInt("code"))
    }

    @Test
    fun gatewayConnectsAfterTheAuthHandshake() {
        val app = RuntimeEnvironment.getApplication()
        BleLibSDK.init(app, BleSdkConfig())
        // A fixed random of 0, 7, 14 up to 105, so the test can compute the session sign before
        // the gateway sends it.
        val random = ByteArray(16) { (it * 7).toByte() }
        // The sign is SHA-256 over the device secret, one 0x2C byte and the 16 random bytes; the
        // app must derive the same value to encrypt its greeting.
        val sign = DataUtils.getSHA256Sign("gw-secret".toByteArray() + 0x2C + random)
        val hello = CopyOnWriteArrayList<String>()
        // the gateway checks the app's "Hi,Server" (0x12) under the session sign, then asks for OK (0x13)
        val p = Peripheral("C0:00:00:00:00:0D") { f ->
            if (f[1] == 0x12.toByte()) {
                // Decrypts bytes 4 to 19 of the app's 0x12 frame with the sign and strips the
                // trailing zero padding to read the greeting text.
                hello.add(String(DataUtils.hexString2ByteArray(AES.desEncrypt(f.copyOfRange(4, 20), sign))).trimEnd('\u0000'))
                listOf(byteArrayOf(0x10, 0x13, 0, 0))
            } else emptyList()
        }
        val status = CopyOnWriteArrayList<String>()
        val client = BleLanClient.getInstance(app)
        client.setDeviceSecret("gw-secret")
        client.registListener(object : BasicBle.LanCallBackListener {
            // Only callbacks with request type 257 carry the connectStatus read here.
            override fun <T> onLanCallback(reqeustType: Int, message: String?, data: T) {
                if (reqeustType == 257) status.add((data as com.alibaba.fastjson.JSONObject).getString("connectStatus"))
            }
        })
        client.connect(p.mac, 5, "lan_connect_add")
        // The random is sent only after the app has turned notifications on.
        waitFor("notifications on") { p.notifying }
        p.send(byteArrayOf(0x10, 0x11, 0, 16) + random)
        waitFor("auth") { status.isNotEmpty() }
        assertEquals(listOf("Hi,Server"), hello)
        assertEquals("connected", status.single())
        // The last written frame starts with 10 14 00 02.
        assertArrayEquals(byteArrayOf(0x10, 0x14, 0, 2), p.written.last().copyOfRange(0, 4))
    }

    @Test
    fun lockConnectsThroughItsSecureChannelHandshake() {
        BleLibSDK.init(RuntimeEnvironment.getApplication(), BleSdkConfig())
        val did = "0102030405060708"
        val key = HexUtil.pkDNCipher("a1LockProduct00", did)
        val events = events("GN_BLUETOOTH_EVENT_KEY")
        val frame = StringBuilder()
        val commands = CopyOnWriteArrayList<Int>()
        // the lock joins the app's chunks (4-byte header) into A9 frames, answers 0x07 with its random (0x08) and 0x09 with 0x0A
        val lock = Peripheral("C0:00:00:00:00:0E") { chunk ->
            if (chunk.size < 4) return@Peripheral emptyList()
            // Byte 3 gives the chunk's payload length; payloads are collected as hex because a
            // frame can span several chunks.
            frame.append(DataUtils.bytes2HexUp(chunk.copyOfRange(4, 4 + chunk[3])))
            // Byte 2 holds the last chunk index in its high nibble and this chunk's index in its
            // low nibble; until the two match, more chunks are due and nothing is answered.
            if (chunk[2].toInt() shr 4 and 0xF != chunk[2].toInt() and 0xF) return@Peripheral emptyList()
            val bytes = DataUtils.hexString2ByteArray(frame.toString()).also { frame.setLength(0) }
            // Decrypts from index 4 up to 1 + the length byte; in the plain text, byte 0 is the
            // serial, which the reply reuses, and byte 3 is the command.
            val plain = Aes128Util.decrypt(bytes.copyOfRange(4, 1 + (bytes[1].toInt() and 0xFF)), key)
            commands.add(plain[3].toInt())
            // Each command is recorded before this choice; 0x07 gets 0x08 with random data, 0x09
            // gets 0x0A, and any other command gets no reply.
            val (cmd, data) = when (plain[3].toInt()) { 0x07 -> 0x08 to "0102030400"; 0x09 -> 0x0A to "00"; else -> return@Peripheral emptyList() }
            val reply = DataUtils.hexString2ByteArray(LockEModel().apply {
                fromAddr = 2; targetAddr = 1; pkSerialNum = plain[0].toInt(); dataType = 3; ecodeType = 0; this.cmd = cmd; dataValue = data
            }.getEncryptData(key)).toList().chunked(16)
            // The encrypted reply is cut into 16-byte parts, each prefixed with 01 A2, the
            // last-index/index byte and the part's length, mirroring how the app's chunks are read
            // above.
            reply.mapIndexed { i, part -> byteArrayOf(1, 0xA2.toByte(), ((reply.size - 1) shl 4 or i).toByte(), part.size.toByte()) + part.toByteArray() }
        }
        LockModuleProxy().connectLock("C0000000000E", JavaOnlyMap.of("productKey", "a1LockProduct00", "deviceName", did,
            "tempK", "00112233445566778899AABBCCDDEEFF", "appToken", "0A0B", "iotId", "iot-9", "userId", "42"))
        // its advertisement: flags 0, pid 9, the device id reversed at 12..19
        val record = ByteArray(12).also { it[5] = 9 } + DataUtils.hexString2ByteArray(did).reversedArray()
        BleRadio.hear(advert(lock.mac, byteArrayOf(0xFF.toByte(), 0x12, 0x07) + record))
        waitFor("secure channel") { events.any { it.toString().contains("connected") } }
        // Exactly the two handshake commands reached the lock, 0x07 first and then 0x09.
        assertEquals(listOf(0x07, 0x09), commands)
    }
}
