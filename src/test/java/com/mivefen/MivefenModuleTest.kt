/*
 * Drives MivefenModule through its JS-facing methods under Robolectric, on a Bluetooth adapter set
 * to support multiple advertisement so that what the module advertises can be read back. setUp
 * resets BleRadio and sets a GnUtils option by reflection so getDefaultEventKey returns the app's
 * key. It then subscribes to that LiveEventBus key, putting the message object of each observed
 * event into events, and only after that builds the module. Each test makes a module call, feeds a
 * device advertisement in with BleRadio.hear, and waits until events holds the module's reply.
 */
package com.mivefen

import android.bluetooth.BluetoothAdapter
import cn.com.dravavia.utils.GnUtils
import com.dravavia.bluetooth.BleRadio
import com.dravavia.bluetooth.BleRadio.advert
import com.dravavia.bluetooth.BleRadio.waitFor
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.ReactApplicationContext
import com.gardeno.testing.ShadowArguments
import com.jeremyliao.liveeventbus.LiveEventBus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

/** "Mivefen" called as JS calls it: beacons out through the advertiser, devices' beacons in through the scan. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class], instrumentedPackages = ["com.facebook.react.bridge"])
class MivefenModuleTest {
    private lateinit var module: MivefenModule
    /**
     * A copy-on-write list, so the bus observer's adds and the test's reads need no locking; JUnit
     * builds a new instance per test, so the list starts empty each time.
     */
    private val events = CopyOnWriteArrayList<JSONObject>()

    @Before
    fun setUp() {
        BleRadio.setUp()
        // Set before any module call, so the adapter offers the LE advertiser that the first test
        // inspects.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setIsMultipleAdvertisementSupported(true)
        // the app's event key, as GnUtils.init(app, option) sets it (without Bugly)
        GnUtils::class.java.getDeclaredField("option").apply { isAccessible = true }.set(null, GnUtils.Option(false, false, ""))
        // Registered before the module is constructed, so nothing the module posts is missed;
        // getJSONObject throws if a payload has no message object.
        LiveEventBus.get(GnUtils.getDefaultEventKey(), JSONObject::class.java).observeForever { events.add(it.getJSONObject("message")) }
        module = MivefenModule(ReactApplicationContext(RuntimeEnvironment.getApplication()))
    }

    /** company 0xBC11, DEVICES_INFO: product id (reversed), timer, power, id, wifi mac, probe time */
    private fun info(mac: String) = BleRadio.hear(advert(mac, byteArrayOf(0xFF.toByte(), 0x11, 0xBC.toByte(), 0x13) +
        byteArrayOf(6, 5, 4, 3, 2, 1, 0, 0, 0, 0, 80, 1, 2, 3, 4, 5, 6, 7, 8, 0x22, 0x11, 0, 0)))

    @Test
    fun exploreAndResolveADevice() {
        module.resolveDevice("112233AABBCC", 500.0, 9.0)
        val uuids = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeAdvertiser).lastAdvertisingData.serviceUuids
        // Only bits 32–39 of the high half of the first advertised service UUID are checked; they
        // must be 0x11, the same as the first two hex digits of the id just resolved.
        assertEquals(0x11, (uuids[0].uuid.mostSignificantBits shr 32).toInt() and 0xFF)

        module.exploreDevice("C0:00:00:00:02:01", 0.0, 9.0)
        info("C0:00:00:00:02:01")
        // Events reach the list asynchronously through the bus, so the test waits before it reads
        // events[0].
        waitFor("device info") { events.isNotEmpty() }
        // The dn is the advertised MAC with its colons removed.
        assertEquals(listOf("C00000000201", "010203040506", 80), events[0].let { listOf(it.getString("dn"), it.getString("productId"), it.getInt("powerVal")) })
        module.stopExplore()
    }

    @Test
    fun batchAddAnswersEachDeviceByItsConfigResponse() {
        // The id is given without colons, while the reply below is heard from the colon form of
        // the same address.
        module.addDevices(JavaOnlyArray.of("C00000000202"))
        // CONFIG_RESPONSE (4) from the device: its id reversed, then the response
        BleRadio.hear(advert("C0:00:00:00:02:02", byteArrayOf(0xFF.toByte(), 0x11, 0xBC.toByte(), 0x41, 2, 2, 0, 0, 0, 0xC0.toByte(), 0)))
        // Filtered by type, because other events may reach the bus before the addDevice answer.
        waitFor("added") { events.any { it.optString("type") == "addDevice" } }
        val added = events.first { it.optString("type") == "addDevice" }
        // Success is code 200, with the added id both at the top level and inside data.
        assertEquals(listOf("C00000000202", 200, "C00000000202"), listOf(added.getString("dn"), added.getInt("code"), added.getJSONObject("data").getString("dn")))
    }

    @Test
    fun subscribedDevicesReportUntilUnsubscribed() {
        module.subscribeDiscover("C0:00:00:00:02:03", null)
        info("C0:00:00:00:02:03")
        waitFor("device info") { events.isNotEmpty() }
        // After unSubscribe, the same address's info must produce no further event.
        module.unSubscribe("C0:00:00:00:02:03", "")
        info("C0:00:00:00:02:03")
        // Gives any event from the second advert time to arrive before the count; exactly one
        // event means that only the subscribed advert was reported.
        Thread.sleep(300)
        waitFor("quiet") { true }
        assertEquals(1, events.size)
    }
}
