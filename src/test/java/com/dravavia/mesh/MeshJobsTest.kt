/*
 * Exercises the MelsaRel mesh layer end to end under Robolectric, with IotCloud as the cloud and
 * MeshNode objects playing devices over MeshRadio. Each test starts the cloud, initializes MMKV,
 * HTTP and MelsaRel against it, and gathers mesh events from LiveEventBus into a queue.
 * meshNetworkJobs runs one chain in which each step relies on the state the previous one left:
 * network reset, provisioning, messaging, proxy connection and reports, disconnect event, node
 * reset and delete, then network keys. stopProvision checks that stopping a provision is silent,
 * including for a layer migrated to a direct connection.
 */
package com.dravavia.mesh

import android.app.Application
import com.dravavia.GNHttpWrapper
import com.dravavia.mesh.bean.MeshBody
import com.dravavia.mesh.bean.MeshCode
import com.dravavia.mesh.connect.ProvisionConnectLayer
import com.dravavia.mesh.connect.ProxyConnectLayer
import com.dravavia.mesh.model.migrateProxyLayers
import com.dravavia.mesh.listener.MeshCallback
import com.dravavia.mesh.listener.MeshConnectListener
import com.dravavia.mesh.listener.MeshProvisionConnectListener
import com.dravavia.mesh.listener.MeshResult
import com.dravavia.mesh.protocol.scan.MelsaRelProvisionScanProtocol
import com.jeremyliao.liveeventbus.LiveEventBus
import java.util.concurrent.CompletableFuture
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.os.Looper
import org.robolectric.shadows.ShadowBluetoothManager
import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice
import standin.IotCloud
import standin.MeshCloud
import standin.MeshNode

@RunWith(RobolectricTestRunner::class)
class MeshJobsTest {
    private val events = LinkedBlockingQueue<JSONObject>()

    /**
     * Pumps the main looper 50 ms of virtual time, with 20 ms real sleeps, until f is done or 15 s
     * pass. get then throws TimeoutException for a future still pending and ExecutionException for
     * one completed exceptionally.
     */
    private fun <T> await(f: CompletableFuture<T>): T {
        val end = System.currentTimeMillis() + 15_000
        while (!f.isDone && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS).also { Thread.sleep(20) }
        return f.get(1, TimeUnit.MILLISECONDS)
    }

    private fun event(type: String): JSONObject {
        // Waits about 300 ms while pumping the looper so posted events get delivered, then drains
        // the queue up to the first event of the type. Earlier events are dropped, and if none
        // matches, the sequence ends at the null poll and first throws NoSuchElementException.
        await(CompletableFuture.supplyAsync { Thread.sleep(300) })
        return generateSequence { events.poll() }.first { it.optString("type") == type }
    }

    private fun init(cloud: IotCloud): MeshCloud {
        com.tencent.mmkv.MMKV.initialize(RuntimeEnvironment.getApplication())
        val mesh = MeshCloud(cloud)
        // Points GNHttpWrapper at the cloud's host before MelsaRel starts.
        GNHttpWrapper.baseUrl = cloud.host
        MelsaRel.init(RuntimeEnvironment.getApplication() as Application, MelsaRel.Option(
            false, "", "/blemesh/v1/normal/confirmDevice", "/blemesh/v1/fast/confirmDevice", "/blemesh/v1/confirmProvisioner",
            "/blemesh/v1/unicast_address", "/blemesh/v1/networks", "/schema/v1/app-configs", "/blemesh/v1/provisionerSeq",
            "/blemesh/v1/provisionerUnicastAddress", 2000, 500, 30000, "gn_mesh_event", "GN_MESH_EVENT_KEY",
            "/blemesh/v1/ivIndex", "/device/v1/devices", "/ota/v1/devices/%s/version", "/device/history/v1/devices/%s/%s"))
        // The key is the event key given to MelsaRel.Option above. observeForever needs no
        // lifecycle owner, and each run of init registers one more observer.
        LiveEventBus.get("GN_MESH_EVENT_KEY", JSONObject::class.java).observeForever { events.add(it) }
        return mesh
    }

    private fun provision(layer: com.dravavia.mesh.model.MeshLowProtocolLayer, node: MeshNode): Int {
        MeshRadio.attach(node)
        // The node's advertisement goes to the provision scan protocol before addMeshDevice asks
        // for its mac.
        MelsaRelProvisionScanProtocol.getResult(MeshRadio.advertisement(node))
        val done = CompletableFuture<Int>()
        layer.addMeshDevice("order-1", node.mac, "7", object : MeshProvisionConnectListener {
            override fun provisionSuccess(mac: String, unicastAddress: Int) { done.complete(unicastAddress) }
            override fun provisionFail(mac: String) { done.complete(-1) }
        })
        // Returns the unicast address from provisionSuccess, or -1 on provisionFail.
        return await(done)
    }

    @Test
    fun meshNetworkJobs() {
        val cloud = IotCloud().start()
        try {
            val mesh = init(cloud)
            val layer = MelsaRel.layer

            // Reset the network through the cloud: the local network takes the new keys.
            val reset = CompletableFuture<Boolean>()
            // ok reports whether the reset succeeded; the local network and app keys are then
            // compared with the ones the cloud holds.
            layer.resetMeshNetwork("order-1", MeshCallback { ok, _ -> reset.complete(ok) })
            assertTrue(await(reset))
            assertEquals(mesh.networkKey, MeshHelper.getCurrentNetworkKey())
            assertEquals(listOf(mesh.appKey), MeshHelper.getApplicationKey(mesh.networkKey))

            // Provision a device by mac: identify, cloud confirmations, cloud address, data, app key bound.
            val node = MeshNode("AA:BB:CC:00:00:01", elements = 2)
            val address = provision(layer, node)
            // The layer and the cloud key devices by the mac without colons.
            assertEquals(mesh.addresses["AABBCC000001"], address)
            assertTrue(node.provisioned && node.appKeyAdded)
            assertEquals(address, layer.getUnicastAddress("AABBCC000001"))

            // Send to element 1 and get the reply parsed, as callback and as event.
            val reply = CompletableFuture<MeshBody<JSONObject>>()
            layer.sendTargetDeviceMessage("AABBCC000001", 1, "11", "0102AB", MeshCallback { ok, body -> if (ok) reply.complete(body) })
            val data = await(reply).data
            assertEquals(1, data.getInt("cmd"))
            assertEquals("0102AB", data.getString("value"))
            assertEquals("1", data.getString("elementIndex"))
            // Element 1 is addressed at the node's unicast address plus one: with address 0x0005,
            // the message went to 0x0006.
            assertEquals(address + 1, node.received.last().second)
            assertEquals("AABBCC000001", event("propertie").getString("mac"))

            // Group message: sent the given number of times, each to the group address.
            layer.sendGroupMessage(0xC001, "12", "0A", 3)
            // Group sends are not awaited, so a fixed 500 ms is allowed before counting what the
            // node received.
            await(CompletableFuture.supplyAsync { Thread.sleep(500) })
            assertEquals(3, node.received.count { it.second == 0xC001 })

            // Connect through the node as proxy (after dropping the direct connection), then subscribe to
            // its reports: the proxy filter gets F000 and a report becomes a parsed body.
            layer.disconnectProxy("AABBCC000001")
            assertFalse(layer.isConnected("AABBCC000001"))
            val connected = CompletableFuture<ExtendedBluetoothDevice>()
            layer.connectMeshNetwork("AABBCC000001", true, object : MeshConnectListener {
                override fun onConnected(device: ExtendedBluetoothDevice) { connected.complete(device) }
                override fun onDisconnected(device: ExtendedBluetoothDevice) {}
                // A connect error completes the future exceptionally, so await throws instead of
                // timing out.
                override fun connectError(device: ExtendedBluetoothDevice?, code: MeshCode) { connected.completeExceptionally(Exception(code.msg)) }
                override fun timeout(device: ExtendedBluetoothDevice) {}
                override fun event(code: Int, msg: String) {}
            })
            assertEquals(node.mac, await(connected).address)
            assertTrue(layer.isConnected("AABBCC000001"))
            assertEquals("connectStatus", layer.getConnectType("AABBCC000001"))
            val reports = CompletableFuture<MeshBody<JSONObject>>()
            layer.subData("AABBCC000001") { reports.complete(it) }
            await(CompletableFuture.supplyAsync { Thread.sleep(500) })
            assertTrue(0xF000 in node.proxyFilter)
            MeshRadio.send(node, node.report(1, 0x0922, byteArrayOf(5, 0, 9)))
            assertEquals("09", await(reports).data.getString("value"))

            // A BLE disconnect of the proxy reaches the app as a mesh event.
            events.clear()
            LiveEventBus.get("BLE_DEVICES_DISCONNECT_EVENT", String::class.java).post(node.mac)
            val gone = event("connectStatus")
            assertEquals("AABBCC000001", gone.getString("mac"))
            // The BLE event carries the mac with colons, and the mesh event reports it without
            // them.
            assertEquals("disconnected", gone.getJSONObject("data").getString("data"))

            // Factory reset and delete.
            val resetNode = CompletableFuture<Int>()
            layer.resetNode("AABBCC000001") { code, _ -> resetNode.complete(code) }
            assertEquals(200, await(resetNode))
            assertFalse(node.provisioned)
            val deleted = CompletableFuture<Int>()
            layer.deleteMeshDevice("order-1", "AABBCC000001", "2") { code, _ -> deleted.complete(code) }
            assertEquals(200, await(deleted))
            assertNull(layer.getUnicastAddress("AABBCC000001"))

            // Create a second network key (a repeat is refused) and select it.
            val created = LinkedBlockingQueue<Boolean>()
            layer.createNetworkKey("00112233445566778899AABBCCDDEEFF", null) { created.add(it) }
            layer.createNetworkKey("00112233445566778899AABBCCDDEEFF", null) { created.add(it) }
            // take has no timeout, so a callback that never fires hangs the test instead of
            // failing it.
            assertEquals(listOf(true, false), listOf(created.take(), created.take()))
            layer.setCurrentNetWorkKey("00112233445566778899AABBCCDDEEFF")
            assertEquals("00112233445566778899AABBCCDDEEFF", MeshHelper.getCurrentNetworkKey())
        } finally {
            cloud.stop()
        }
    }

    /** A provision under way with [node], which never answers; the listener's word goes to [told]. */
    private fun pendingProvision(node: MeshNode, told: CompletableFuture<String>): ProvisionConnectLayer {
        val layer = MelsaRel.layer
        // Unlike provision, this never attaches the node to MeshRadio.
        MelsaRelProvisionScanProtocol.getResult(MeshRadio.advertisement(node))
        layer.addMeshDevice("order-1", node.mac, "7", object : MeshProvisionConnectListener {
            override fun provisionSuccess(mac: String, unicastAddress: Int) { told.complete("success") }
            override fun provisionFail(mac: String) { told.complete("fail") }
        })
        return await(CompletableFuture.supplyAsync {
            // Polls on a pool thread, while await pumps the main looper, until the layer lists a
            // ProvisionConnectLayer that is provisioning, then returns that layer.
            while (layer.proxyLayers.values.none { it is ProvisionConnectLayer && it.isProvision() }) Thread.sleep(20)
            layer.proxyLayers.values.first { it is ProvisionConnectLayer && it.isProvision() } as ProvisionConnectLayer
        })
    }

    @Test
    fun stopProvision() {
        val cloud = IotCloud().start()
        try {
            init(cloud)
            val layer = MelsaRel.layer
            val told = CompletableFuture<String>()
            val provisionLayer = pendingProvision(MeshNode("AA:BB:CC:00:00:02"), told)
            layer.stopProvision()
            assertFalse(provisionLayer.isProvision())
            // The 500 ms wait checks that stopping tells the listener nothing, neither success nor
            // fail.
            Thread.sleep(500)
            assertFalse(told.isDone)

            // A provision layer that is migrated to a direct layer is stopped too, and keeps its connection.
            val node = MeshNode("AA:BB:CC:00:00:03")
            val migrated = pendingProvision(node, CompletableFuture())
            val manager = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java)
            // The shadow manager now reports the node's device as connected on GATT before the
            // migration runs.
            shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, MeshRadio.device(node))
            layer.migrateProxyLayers()
            // Stopped, so its timeout cannot fail the connection it handed over.
            assertFalse(migrated.isProvision())
            assertTrue(layer.proxyLayers["AABBCC000003"] is ProxyConnectLayer && migrated.isConnected())
            migrated.disconnect()
            layer.proxyLayers.remove("AABBCC000003")
            // The shadow manager's device list is reset so the connected device does not carry
            // into later tests.
            ShadowBluetoothManager.reset()
        } finally {
            cloud.stop()
        }
    }
}
