/*
 * Each test builds a module over a fresh Js and calls its methods through SmartCase's helpers,
 * against the loopback cloud started for the class. A module answers either with a JSON string or
 * with a map whose "data" holds one, and json reads both. Events the modules send to JS are read
 * back through js.named.
 */
package com.dravavia.smart

import android.bluetooth.BluetoothAdapter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.content.Intent
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.tracker.Tracker
import com.bull.iotweb.utlis.storage.BullPreference
import com.dravavia.smart.aep.sdk.constants.Constant
import com.dravavia.smart.modules.HttpModule
import com.dravavia.smart.modules.StorageModule
import com.dravavia.smart.modules.blueTooth.BlueToothModule
import com.dravavia.smart.modules.channel.ChannelModule
import com.dravavia.smart.modules.control.ControlModule
import com.dravavia.smart.modules.device.DeviceModule
import com.dravavia.smart.modules.speech.VoiceModule
import com.dravavia.smart.modules.user.UserModule
import com.dravavia.smart.receiver.MainReceiver
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.ReadableMap
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.lang.reflect.Proxy

/** The older app's React Native modules, called as its JS calls them. */
@RunWith(SmartRunner::class)
class SmartModulesTest : SmartCase() {
    /**
     * A ReadableMap is read through its "data" string; anything else must be a String, or a
     * ClassCastException ends the test.
     */
    private fun json(v: Any?) = JSONObject(if (v is ReadableMap) v.getString("data")!! else v as String)

    @Test
    fun userSignsInChecksAndRefreshesTokenAndSignsOut() {
        val user = UserModule(js)
        // A wrong password still resolves, with code 100 in the JSON.
        assertEquals(100, json(resolved { user.signIn("13800000000", "bad", it) }).getInt("code"))
        // The loopback cloud keeps the SMS code in smsCodes by phone number, where the next call
        // reads it.
        resolved { user.getCaptcha("13800000000", "login", it) }
        assertEquals(200, json(resolved { user.loginWithCaptcha("13800000000", cloud.smsCodes["13800000000"], it) }).getInt("code"))
        assertEquals(200, json(resolved { user.signIn("13800000000", "123456", it) }).getInt("code"))
        // The token before the check, so the refresh can be noticed.
        val token = BullPreference.getCustomAppProfile(Constant.ACCESS_TOKEN)
        assertEquals(true, resolved { user.tokenIsValid(it) })
        // Under two days left: the token is refreshed after the answer.
        waitFor { BullPreference.getCustomAppProfile(Constant.ACCESS_TOKEN) != token }
        resolved { user.signOut(it) }
        // the sign-out answers before it clears the stored token
        waitFor { BullPreference.getCustomAppProfile(Constant.ACCESS_TOKEN).isNullOrEmpty() }
        assertEquals(false, resolved { user.tokenIsValid(it) })
    }

    @Test
    fun deviceProvisionsBindsUnbindsAndUpgrades() {
        signedIn()
        val device = DeviceModule(js)
        // Network setup resolves, not rejects, with code -1 here.
        assertEquals(-1, json(resolved { device.startConfigNet("pk1", "dn1", "Home", "secret", 1, "", it) }).getInt("code"))
        assertEquals("pk1_dn1", json(resolved { device.bindOnPK("dn1", "pk1", it) }).getString("iotId"))
        // The bind's connect events, in this order and with no others under that name.
        assertEquals(listOf("startConnect", "startBind", "ConnectSuccess"), js.named("Device_CONNECT_MESSAGE").map { json(it).getString("type") })
        // A BLE sub-device's iotId is the product key plus the MAC with its colons dropped.
        assertEquals("pk2_AABBCCDDEEFF", json(resolved { device.subBindBLDev("pk2", "AA:BB:CC:DD:EE:FF", it) }).getString("iotId"))
        // Reads page 1 at 20 per page and sorts the iotIds, so the cloud's order does not matter.
        fun listed() = json(resolved { device.getUserBindDevs(1, 20, "", "", it) }).getJSONObject("data").getJSONArray("data").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("iotId") }.sorted() }
        assertEquals(listOf("pk1_dn1", "pk2_AABBCCDDEEFF"), listed())
        assertEquals(200, json(resolved { device.unBindDev("pk1_dn1", it) }).getInt("code"))
        assertEquals(listOf("pk2_AABBCCDDEEFF"), listed())
        // The OTA calls still answer for pk1_dn1 after it was unbound.
        assertEquals("pk1_dn1", json(resolved { device.queryOTAStatus("pk1_dn1", it) }).getString("iotId"))
        assertEquals(0, json(resolved { device.startUpgrade("pk1_dn1", it) }).getInt("code"))
        assertEquals(0, json(resolved { device.queryOTAProgress("pk1_dn1", "2.0", it) }).getInt("code"))
        assertEquals(0, json(resolved { device.stopUpgrade("pk1_dn1", "2.0", it) }).getInt("code"))
        // A null iotId rejects the promise.
        assertEquals("reject", settle { device.startUpgrade(null, it) }.first)
    }

    @Test
    fun controlSetsGetsInvokesAndSubscribes() {
        signedIn()
        val sent = ArrayList<IoTRequest>()
        // Records each request as it is sent; the proxy returns null for every tracker callback.
        IoTAPIClientImpl.getInstance().registerTracker(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Tracker::class.java)) { _, m, a ->
            if (m.name == "onSend") sent += a[0] as IoTRequest
            null
        } as Tracker)
        val control = ControlModule(js)
        resolved { control.initPanelDevice("iot-9", it) }
        // Subscribed before the property change, so that change settles this promise; event.get()
        // below waits for it.
        val event = later { control.subAllEvent(it) }
        resolved { control.setProperties("{\"power\":1}", it) }
        // The event's payload is a JSON string whose items hold the new power value.
        assertEquals(1, JSONObject(event.get().second as String).getJSONObject("items").getInt("power"))
        assertEquals(1, json(resolved { control.getProperties(it) }).getJSONObject("data").getInt("power"))
        resolved { control.invokeService("{\"identifier\":\"Toggle\",\"args\":{\"on\":true}}", it) }
        // The invoke request's args reach the client as a map with on = true.
        assertEquals(true, (sent.last { it.path == "/thing/service/invoke" }.params["args"] as Map<*, *>)["on"])
    }

    @Test
    fun storageAndChannelMessagesAndPushClicksReachJs() {
        val storage = StorageModule(js)
        assertEquals(true, resolved { storage.setStorage("k", "v", it) })
        assertEquals("v", resolved { storage.getStorage("k", it) })
        val channel = ChannelModule(js)
        // The channel connects before subscribing; a publish on the subscribed topic comes back as
        // a PUSH_EVENT.
        channel.appConnect()
        resolved { channel.subscrbie("/user/msg", it) }
        resolved { channel.publish("/user/msg", "{\"n\":1}", it) }
        // Read without waitFor, so the message must already be recorded when publish resolves.
        assertEquals(1, json(js.named("PUSH_EVENT")[0]).getJSONObject("data").getInt("n"))
        // A notification click as the push SDK reports it: its broadcast, to the receiver the manifest declares.
        val app = RuntimeEnvironment.getApplication()
        // setPackage keeps the broadcast inside this app; extraMap carries the opened
        // notification's JSON.
        app.sendBroadcast(Intent("com.alibaba.push2.action.NOTIFICATION_OPENED").setPackage(app.packageName).putExtra("extraMap", "{\"iotId\":\"x\"}"))
        waitFor { js.named("PUSH_EVENT").size == 2 }
        // The click's PUSH_EVENT carries extraMap unchanged as its data string.
        assertEquals("{\"iotId\":\"x\"}", (js.named("PUSH_EVENT")[1] as ReadableMap).getString("data"))
    }

    @Test
    fun bluetoothScansByPidConnectsSendsAndBinds() {
        signedIn()
        val bt = BlueToothModule(js)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01")
        // A 24-byte scan record with the product id little-endian at bytes 13-14 (513 = 0x0201
        // gives 0x01 then 0x02), sent to every registered LE scan callback.
        fun advertise(pid: Int) = shadowOf(adapter).leScanCallbacks.forEach {
            it.onLeScan(device, -40, ByteArray(24).also { r -> r[13] = pid.toByte(); r[14] = (pid shr 8).toByte() })
        }
        // Each scan reports only its own product id: 514 is ignored under the first scan and 513
        // under the second, so SCAN_RESULT holds 513 then 514, once each.
        bt.startScan(JavaOnlyArray.of(513), true)
        advertise(514); advertise(513)
        bt.startScan(JavaOnlyArray.of(514), true)
        advertise(513); advertise(514)
        assertEquals(listOf(513, 514), js.named("SCAN_RESULT").map { json(it).getInt("productId") })
        bt.connectDevice("AA:BB:CC:DD:EE:01")
        // The connection result comes as an event, not through a promise.
        waitFor { js.named("CONNECT_BT_RESULT").isNotEmpty() }
        assertEquals("connected", json(js.named("CONNECT_BT_RESULT")[0]).getString("connectStatus"))
        assertEquals(0, json(resolved { bt.sendMessage("0A0B", it) }).getInt("code"))
        // Binding the connected device gives breeze_ plus its MAC without colons.
        assertEquals("breeze_AABBCCDDEE01", json(resolved { bt.deviceBindUser(it) }).getString("iotId"))
    }

    @Test
    fun voiceSpeaksAndHttpRoundTrips() {
        VoiceModule(js).startReport("Door opened")
        waitFor { js.named("REPORT_EVENT").size == 2 }
        assertEquals(listOf(1, 0), js.named("REPORT_EVENT").map { (it as ReadableMap).getInt("code") })
        val http = HttpModule(js)
        assertEquals("Home", json(resolved { http.request("GET", "/home/v1/rooms", null, null, null, it) })
            .getJSONObject("result").getJSONObject("family").getString("familyName"))
        assertEquals("reject", settle { http.request("PATCH", "/home/v1/rooms", null, null, null, it) }.first)
    }

    @Test
    fun wifiAndBluetoothChangesReachJs() {
        val app = RuntimeEnvironment.getApplication()
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val receiver = MainReceiver(js)
        // The receiver is called directly, not by broadcast, so each intent is handled before the
        // next line runs.
        receiver.onReceive(app, Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        // The active network is set before each Wi-Fi intent: connected Wi-Fi for the first and
        // none for the second, with JS expected to see enable true, then false.
        cm.setActiveNetworkInfo(wifi)
        receiver.onReceive(app, Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi))
        cm.setActiveNetworkInfo(null)
        receiver.onReceive(app, Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED))
        assertEquals(listOf(false), js.named("BLUETOOTH_INFO").map { json(it).getBoolean("enable") })
        assertEquals(listOf(true, false), js.named("WIFI_INFO").map { json(it).getBoolean("enable") })
    }
}
