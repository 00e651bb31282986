/*
 * Mounts LantaZaView through LantazaViewManager as React Native would, against an IotCloud server
 * that serves a family with two rooms, five devices and two scenes. It checks the rendered title,
 * tabs, tiles and scene list, and the events that reach JS. JS is modeled by an RCTEventEmitter
 * that records each event as (type, parsed data). It is reached through a proxied EventDispatcher
 * that dispatches every event straight to it. Props go through the manager's updateProperties.
 * Because loading is asynchronous, until pumps the paused main looper until a condition holds.
 * Tests change cloud.rooms or a route, then set the "now" prop to see the reload.
 */
package com.lantaza

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentFactory
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.com.dravavia.utils.MMKVHelper
import com.blankj.utilcode.util.Utils
import com.dravavia.GNHttpWrapper
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.touch.JSResponderHandler
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.EventDispatcher
import com.facebook.react.uimanager.events.EventDispatcherProvider
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.gardeno.testing.ShadowArguments
import com.google.android.material.tabs.TabLayout
import com.lantaza.view.fragment.RoomFragment
import com.lantaza.view.util.ObjectHelper
import com.lxj.xpopup.core.BasePopupView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import standin.IotCloud
import java.lang.reflect.Proxy
import java.time.Duration

/** LantazaView as React Native mounts it: the manager creates the view, JS sets props, events come back to JS. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class], instrumentedPackages = ["com.facebook.react.bridge"])
class LantazaViewTest {
    /**
     * Started as a field initializer, so each test instance gets its own server, which stop shuts
     * down after the test.
     */
    private val cloud = IotCloud().start()
    /** what JS receives: (type, data) of each onBubblingEventHandler */
    private val events = mutableListOf<Pair<String, JSONObject>>()
    private lateinit var activity: AppCompatActivity
    private val manager = LantazaViewManager()
    private lateinit var view: LantaZaView

    /**
     * Builds one device record, with each prop as an entry carrying identifier, time 1000 and
     * value. For example, "MainSwitch" to 1 gives property.MainSwitch = {identifier: MainSwitch,
     * time: 1000, value: 1}.
     */
    private fun device(iotId: String, element: String, status: String, vararg props: Pair<String, Any>) = JSONObject()
        .put("iotId", iotId).put("nickName", iotId).put("elementIdentifier", element).put("status", status)
        .put("property", JSONObject().apply { props.forEach { (k, v) -> put(k, JSONObject().put("identifier", k).put("time", 1000).put("value", v)) } })

    @Before
    fun mount() {
        // Living room (r1) holds lamp, socket, door and an offline fan. Garage (r2) holds one
        // charger.
        cloud.rooms = JSONObject()
            .put("family", JSONObject().put("familyId", "f1").put("familyName", "My home"))
            .put("devices", JSONArray()
                .put(JSONObject().put("roomName", "Living room").put("roomId", "r1").put("deviceList", JSONArray()
                    .put(device("lamp", "MainSwitch", "ONLINE", "MainSwitch" to 1, "BrightValue" to 500))
                    .put(device("socket", "PowerSwitch_1", "ONLINE", "PowerSwitch_1" to 0))
                    .put(device("door", "DoorStatus", "ONLINE", "BatteryPercent" to 15))
                    .put(device("fan", "LightSwitch", "OFFLINE", "LightSwitch" to 1))))
                .put(JSONObject().put("roomName", "Garage").put("roomId", "r2").put("deviceList", JSONArray()
                    .put(device("charger", "battery", "ONLINE", "EquipmentState" to 2)))))
        cloud.scenes = JSONArray().put(JSONObject().put("id", "s1").put("name", "Good night")).put(JSONObject().put("id", "s2").put("name", "Away"))
        GNHttpWrapper.baseUrl = cloud.host
        // BullFrameLayout lays itself out on every frame: frames come 16 ms apart on the test clock
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Utils and MMKVHelper are initialized before the view is created.
        Utils.init(activity.application)
        MMKVHelper.init(activity)
        val js = object : RCTEventEmitter {
            override fun receiveEvent(targetTag: Int, eventName: String, event: WritableMap?) {
                // Any event name other than onBubblingEventHandler fails the test inside the
                // dispatch.
                assertEquals("onBubblingEventHandler", eventName)
                events.add(event!!.getString("type")!! to JSONObject(event.getString("data")!!))
            }
            override fun receiveTouches(eventName: String, touches: WritableArray, changedIndices: WritableArray) {}
        }
        // Only dispatchEvent does anything. Every other EventDispatcher method returns null.
        val dispatcher = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EventDispatcher::class.java)) { _, m, args ->
            if (m.name == "dispatchEvent") (args[0] as Event<*>).dispatch(js)
            null
        } as EventDispatcher
        // The context reports itself as bridgeless and provides the proxied dispatcher as its
        // event dispatcher.
        val react = object : ReactApplicationContext(activity), EventDispatcherProvider {
            override fun isBridgeless() = true
            override fun getEventDispatcher() = dispatcher
        }
        // The view is created with tag 11 and surface id 1.
        view = manager.createView(11, ThemedReactContext(react, activity, null, 1), null, null, JSResponderHandler()) as LantaZaView
        activity.setContentView(view)
        // Setup finishes only once the first room's four tiles and both scenes are bound, so every
        // test starts from a loaded view.
        until { tiles().size == 4 && scenes().childCount == 2 }
    }

    @After
    fun stop() = cloud.stop()

    private fun until(ok: () -> Boolean) {
        // Gives an 8-second wall-clock budget. Each round advances the paused main looper by 20
        // ms, checks the condition, then sleeps 10 ms of real time so background loads can
        // deliver.
        val end = System.currentTimeMillis() + 8000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (ok()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /**
     * Wraps one prop in a ReactStylesDiffMap and applies it through the manager, as a JS prop
     * change is applied.
     */
    private fun setProp(name: String, value: Any) = manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of(name, value)))

    private fun <T : View> find(id: Int): T = view.findViewById(id)

    private fun scenes(): RecyclerView = find(R.id.scene_list)

    /** the device tiles of the room page on show */
    private fun tiles(): List<View> {
        val pager = find<ViewPager2>(R.id.viewpager_view)
        // ViewPager2's first child is its internal RecyclerView. The current page is looked up
        // there, and an empty list is returned while that page is not yet bound.
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)?.itemView ?: return emptyList()
        val list = page.findViewById<RecyclerView>(R.id.device_list)
        // Only bound holders are returned, so tiles without a view holder are skipped.
        return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
    }

    private fun descriptions() = tiles().map { it.findViewById<TextView>(R.id.description).text.toString() }

    /**
     * The data is turned back into a string so the tests can compare exact JSON.
     */
    private fun lastEvent() = events.last().let { it.first to it.second.toString() }

    @Test
    fun mountShowsFamilyRoomsAndScenesAndSwitchesRooms() {
        assertEquals("My home", find<TextView>(R.id.home_title).text.toString())
        val tabs = find<TabLayout>(R.id.tablayout)
        assertEquals(listOf("Living room", "Garage"), (0 until tabs.tabCount).map { (tabs.getTabAt(it)!!.customView as TextView).text.toString() })
        assertEquals("Good night", scenes().getChildAt(0).findViewById<TextView>(R.id.scene_name).text.toString())

        tabs.getTabAt(1)!!.select()
        // Garage shows only the charger tile. Selecting its tab also moves the view model's
        // currentRoomId to r2.
        until { descriptions() == listOf("充电状态") }
        assertEquals("r2", viewModel().currentRoomId.value)
    }

    @Test
    fun tileDescribesDeviceByKindAndState() {
        // The Living room tiles in order are lamp, socket, door and fan. The lamp's BrightValue
        // 500 is shown as 50%, the door's BatteryPercent is 15, and the fan is offline.
        assertEquals(listOf("开 50%", "关", "在线 | 电量过低", "离线"), descriptions())
    }

    @Test
    fun tapsSendTheirEventsToJs() {
        find<View>(R.id.home_title).performClick()
        assertEquals("onClickMyFamilyEvent" to """{"value":"f1"}""", lastEvent())
        find<View>(R.id.notify).performClick()
        assertEquals("onClickMyMessageEvent" to "{}", lastEvent())
        find<View>(R.id.add_device).performClick()
        // The add-device popup is the last child of the decor view, and its second item sends
        // value 2.
        val popup = (activity.window.decorView as ViewGroup).let { it.getChildAt(it.childCount - 1) as BasePopupView }
        (popup.popupImplView as LinearLayout).getChildAt(1).performClick()
        assertEquals("onClickAddEvent" to """{"value":2}""", lastEvent())
        scenes().getChildAt(1).performClick()
        assertEquals("onClickSceneItemEvent" to """{"value":"s2"}""", lastEvent())
        scenes().getChildAt(0).findViewById<View>(R.id.more).performClick()
        assertEquals("onClickSceneMoreEvent", events.last().first)
        assertEquals("Good night", events.last().second.getJSONObject("value").getString("name"))
        tiles()[0].performClick()
        assertEquals("lamp", events.last().second.getJSONObject("value").getString("iotId"))
        // an event value that is a number other than an Int stays a number
        assertEquals(mapOf("value" to 2.5), ObjectHelper.getWriteMap(2.5).toHashMap())
    }

    @Test
    fun selectModeSendsSelectedDevicesInOrder() {
        setProp("showSelect", true)
        until { tiles()[0].findViewById<View>(R.id.select).visibility == View.VISIBLE }
        // In select mode, tapping the family title sends nothing.
        val sent = events.size
        find<View>(R.id.home_title).performClick()
        assertEquals(sent, events.size)
        // select lamp, socket; drop lamp; select door: the order is socket, door
        for (i in listOf(0, 1, 0, 2)) tiles()[i].performClick()
        val decor = activity.window.decorView as ViewGroup
        (0 until decor.childCount).map { decor.getChildAt(it) }.first { ((it as? ViewGroup)?.getChildAt(0) as? TextView)?.text == "置顶" }.performClick()
        assertEquals("onClickOnTopEvent", events.last().first)
        val data = events.last().second
        assertEquals("r1", data.getString("roomId"))
        val list = data.getJSONArray("deviceList")
        // sort follows the final selection order, starting at 0: the lamp was deselected, so
        // socket is 0 and door is 1.
        assertEquals(listOf("socket" to 0, "door" to 1), (0 until list.length()).map { list.getJSONObject(it).let { d -> d.getString("iotId") to d.getInt("sort") } })
        // After the event is sent, select mode ends and the select marks are hidden again.
        until { tiles()[0].findViewById<View>(R.id.select).visibility == View.GONE }
    }

    @Test
    fun pullToRefreshReloads() {
        // The server's family name is changed before the refresh, so the new title proves that the
        // view reloaded.
        cloud.rooms.put("family", JSONObject().put("familyId", "f1").put("familyName", "New home"))
        val refresh = find<SmartRefreshLayout>(R.id.refresh_layout)
        refresh.autoRefresh()
        // Also waits for the refresh layout to return to RefreshState.None, meaning the refresh
        // has finished.
        until { find<TextView>(R.id.home_title).text.toString() == "New home" && refresh.state == RefreshState.None }
        assertTrue(events.any { it.first == "onRefreshEvent" })
    }

    @Test
    fun roomsWithoutDeviceArraysStillLoad() {
        val tabs = { find<TabLayout>(R.id.tablayout).let { t -> (0 until t.tabCount).map { (t.getTabAt(it)!!.customView as TextView).text.toString() } } }
        // no "devices" at all: a home without rooms
        cloud.rooms.remove("devices")
        // A new value of "now" makes the view load again.
        setProp("now", "1")
        until { tabs().isEmpty() }
        // rooms as a bare array, one without "deviceList": that room is empty, the others load
        cloud.route("GET", "/home/v1/rooms") { _, _ -> JSONArray().put(JSONObject().put("roomName", "Hall").put("roomId", "r3"))
            .put(JSONObject().put("roomName", "Living room").put("roomId", "r1").put("deviceList", JSONArray().put(device("fan", "LightSwitch", "OFFLINE")))) }
        setProp("now", "2")
        until { tabs() == listOf("Hall", "Living room") }
    }

    @Test
    fun singleDeviceUpdateChangesItsTile() {
        // The socket's stored PowerSwitch_1 time starts at 1000. Each push carries a value and a
        // time.
        val push = { value: Int, time: Int -> setProp("updateSingleDevice", """{"iotId":"socket","method":"thing.properties","items":{"PowerSwitch_1":{"value":$value,"time":$time}}}""") }
        push(1, 6000)
        until { descriptions()[1] == "开" }
        // an older push is refused, a newer one applied; a status push turns the tile offline
        push(0, 5500)
        // Idles 200 ms instead of waiting on a condition, because the refused push should change
        // nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals("开", descriptions()[1])
        push(0, 7000)
        until { descriptions()[1] == "关" }
        val status = { online: String -> setProp("updateSingleDevice", """{"iotId":"socket","method":"thing.status","online":"$online"}""") }
        status("OFFLINE")
        until { descriptions()[1] == "离线" }
        // a property push brings it back online; an UNACTIVE status is offline too
        push(1, 8000)
        until { descriptions()[1] == "开" }
        status("UNACTIVE")
        until { descriptions()[1] == "离线" }
    }

    @Test
    fun chargerStatePushThatIsNotJsonShowsNoChargeStatus() {
        // Adds a fifth device, "pile", to Garage. Its DeviceState value is an object with
        // WorkState 2, and its tile is expected to read as charging.
        cloud.rooms.getJSONArray("devices").getJSONObject(1).getJSONArray("deviceList")
            .put(device("pile", "battery", "ONLINE", "DeviceState" to JSONObject().put("value", JSONObject().put("WorkState", 2))))
        setProp("now", "1")
        find<TabLayout>(R.id.tablayout).getTabAt(1)!!.select()
        until { descriptions() == listOf("充电状态", "充电中") }
        // DeviceState becomes a plain string, and the tile falls back to the online label.
        setProp("updateSingleDevice", """{"iotId":"pile","method":"thing.properties","items":{"DeviceState":{"value":"fault","time":2000}}}""")
        until { descriptions()[1] == "在线" }
    }

    @Test
    fun roomPageRecreatedBySystemShowsItsRoom() {
        // the system re-creates a page from its class name and its saved arguments
        val page = FragmentFactory().instantiate(javaClass.classLoader!!, RoomFragment::class.java.name)
        // The arguments RoomFragment(1) builds are copied onto the factory-made instance. The page
        // must then show one device, as Garage has.
        page.arguments = RoomFragment(1).arguments
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        until { page.requireView().findViewById<RecyclerView>(R.id.device_list).adapter?.itemCount == 1 }
    }

    @Test
    fun widthAndHeightProps() {
        setProp("width", 600.0)
        setProp("height", 900.0)
        // The two props arrive as doubles, and the view is expected to end up 600 wide and 900
        // high.
        until { view.width == 600 && view.height == 900 }
    }

    /**
     * The view model comes from a static HomeConfig getter, not from the view instance.
     */
    private fun viewModel() = com.lantaza.view.HomeConfig.getViewModel()!!
}
