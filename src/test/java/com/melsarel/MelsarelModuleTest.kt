/*
 * Runs one long scenario through MelsarelModule. It creates a network for an order, provisions a
 * MeshNode attached to MeshRadio and sets a property. It then reconnects directly, adds and
 * messages a group, and deletes the node twice. MelsaRel is initialized with an Option of server
 * paths and settings. Every mesh bus event is stored in events and relayed through
 * PostEventToRnUtils to AppCase.Js. event(type) waits for the first stored event of a type and
 * removes it, so repeated types such as "delete" are read in order. The server is stopped in
 * finally even when an assertion fails.
 */
package com.melsarel

import android.app.Application
import android.os.Looper
import cn.com.dravavia.utils.JsonConvert
import com.dravavia.GNHttpWrapper
import com.dravavia.mesh.MelsaRel
import com.dravavia.mesh.MeshRadio
import com.dravavia.mesh.protocol.scan.MelsaRelProvisionScanProtocol
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.gardeno.testing.AppCase
import com.gardeno.testing.ShadowArguments
import com.gardeno.utils.PostEventToRnUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.IotCloud
import standin.MeshCloud
import standin.MeshNode
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/** "Melsarel" called as JS calls it, over the mesh node and cloud stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class], instrumentedPackages = ["com.facebook.react.bridge"])
class MelsarelModuleTest {
    /**
     * Shared between the bus observer, which adds to it, and event(), which removes what it
     * returns.
     */
    private val events = CopyOnWriteArrayList<JSONObject>()

    /**
     * Polls for up to 15 s. Each round idles the main looper by 50 ms, so callbacks posted there
     * run, then sleeps 20 ms of real time.
     */
    private fun waitFor(what: String, ok: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!ok()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    private fun event(type: String): JSONObject {
        waitFor(type) { events.any { it.optString("type") == type } }
        // Removing the matched event lets a later event of the same type be awaited separately.
        return events.first { it.optString("type") == type }.also { events.remove(it) }
    }

    /** Calls [call] with a promise, waits for it and checks it settles once. */
    private fun settle(call: (Promise) -> Unit): JSONObject {
        val done = CopyOnWriteArrayList<Any?>()
        call(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Promise::class.java)) { _, m, a -> done.add(m.name to a[0]); null } as Promise)
        waitFor("promise") { done.isNotEmpty() }
        // The pause gives a second settlement time to arrive, so the size check can catch a
        // promise that settles twice.
        Thread.sleep(200)
        assertEquals(1, done.size)
        return JsonConvert.reactToJSON((done[0] as Pair<*, *>).second as ReadableMap)
    }

    @Test
    fun meshJobsThroughTheModule() {
        val cloud = IotCloud().start()
        try {
            // MMKV is initialized before MelsaRel.init.
            com.tencent.mmkv.MMKV.initialize(RuntimeEnvironment.getApplication())
            val mesh = MeshCloud(cloud)
            GNHttpWrapper.baseUrl = cloud.host
            // The Option's event name gn_mesh_event is what js.events is later checked for after
            // provisioning.
            MelsaRel.init(RuntimeEnvironment.getApplication() as Application, MelsaRel.Option(
                false, "", "/blemesh/v1/normal/confirmDevice", "/blemesh/v1/fast/confirmDevice", "/blemesh/v1/confirmProvisioner",
                "/blemesh/v1/unicast_address", "/blemesh/v1/networks", "/schema/v1/app-configs", "/blemesh/v1/provisionerSeq",
                "/blemesh/v1/provisionerUnicastAddress", 2000, 500, 30000, "gn_mesh_event", "GN_MESH_EVENT_KEY",
                "/blemesh/v1/ivIndex", "/device/v1/devices", "/ota/v1/devices/%s/version", "/device/history/v1/devices/%s/%s"))
            // the app's relay to JS (SDKInit): each bus event goes to PostEventToRnUtils
            val js = AppCase.Js(RuntimeEnvironment.getApplication())
            // reactContext is set and RN is marked loaded before the first event is sent.
            PostEventToRnUtils.getInstance().run { reactContext = js; setRnLoaded() }
            LiveEventBus.get(MelsaRel.meshEventKey, JSONObject::class.java).observeForever {
                events.add(it)
                PostEventToRnUtils.getInstance().sendEvent(JsonConvert.jsonToReact(it))
            }
            val module = MelsarelModule(ReactApplicationContext(RuntimeEnvironment.getApplication()))

            // reset: the network of the order, with the cloud's keys
            module.createMeshNetWithOrderID("order-1")
            assertEquals(200, event("createMeshNet").getInt("code"))

            // provision by mac
            val node = MeshNode("AA:BB:CC:00:01:01", elements = 2)
            MeshRadio.attach(node)
            // The node's advertisement is fed to the provisioning scan protocol before
            // addMeshDeviceWithMac is called with its mac.
            MelsaRelProvisionScanProtocol.getResult(MeshRadio.advertisement(node))
            module.addMeshDeviceWithMac(node.mac, 0.0)
            val provisioned = event("provision")
            assertEquals(200, provisioned.getInt("code"))
            assertTrue(js.events.any { it.first == "gn_mesh_event" && it.second.getString("type") == "provision" })
            // The unicast address must be the one the mesh server allocated for this mac, and
            // nodeAddressWithMac returns it as a string.
            assertEquals(mesh.addresses["AABBCC000101"], provisioned.getJSONObject("data").getInt("unicastAddress"))
            assertEquals(mesh.addresses["AABBCC000101"].toString(), module.nodeAddressWithMac("AABBCC000101", ""))

            // send: set a property (type 0102, value AB) and get the device's reply
            val set = settle { module.setDeviceProperties("AABBCC000101", JavaOnlyMap.of("0102", "AB"), it) }
            assertEquals(200, set.getInt("code"))
            // Only the last six hex characters of the device's reply value are pinned.
            assertEquals("0201AB", set.getJSONObject("data").getString("value").takeLast(6))

            // connect: directly, after the provisioning link is dropped
            module.disConnectMeshDevice()
            // disConnectMeshDevice returns before the link is down, so the test polls for it.
            waitFor("link down") { !module.isConnectedWithMac("AABBCC000101") }
            val connected = settle { module.connectMeshDeviceWithMac("AABBCC000101", it) }
            assertEquals(listOf(200, "AABBCC000101"), listOf(connected.getInt("code"), connected.getString("mac")))
            assertTrue(module.isConnectedWithMac("AABBCC000101"))

            // group: the record, then a message to its address
            assertEquals(200, settle { module.addGroup("hall", 0xC001.toDouble(), "", it) }.getInt("code"))
            assertEquals(200, settle { module.sendGroupMessage("hall", 0xC001.toDouble(), JavaOnlyMap.of("0102", "01"), it) }.getInt("code"))
            // Waits until the node has received a message addressed to the group address.
            waitFor("group message") { node.received.any { it.second == 0xC001 } }
            // setDeviceScene with an empty map settles with code 100.
            assertEquals(100, settle { module.setDeviceScene("1", "AABBCC000101", JavaOnlyMap(), it) }.getInt("code"))

            // delete: the node leaves and the network forgets it
            module.deleteMeshDevice("AABBCC000101")
            assertEquals(200, event("delete").getInt("code"))
            assertFalse(node.provisioned)
            assertEquals("", module.nodeAddressWithMac("AABBCC000101", ""))
            // deleting it again: the node is unknown now, and JS is told so
            module.deleteMeshDevice("AABBCC000101")
            // A second delete of the same mac settles with code 100 and still emits a "delete"
            // event.
            assertEquals(100, event("delete").getInt("code"))
        } finally {
            cloud.stop()
        }
    }
}
