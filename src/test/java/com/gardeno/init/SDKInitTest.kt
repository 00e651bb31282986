/*
 * Checks SDKInit's wiring after init. Bus events on the mesh, bluetooth, default and wifi-SSID
 * keys reach JS in posting order, and the SSID event is renamed gn_network_event. The push
 * service's bound account follows login, the push switch and logout.
 */
package com.gardeno.init

import cn.com.dravavia.utils.MMKVHelper
import cn.com.dravavia.utils.eventbus.GnBus
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.dravavia.utils.IxmeNixConstant
import com.dravavia.utils.IxmeNixUtils
import com.gardeno.MainApplication
import com.gardeno.testing.AppCase
import com.gardeno.utils.PostEventToRnUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SDKInitTest : AppCase() {

    @Test
    fun relaysBusEventsToJsAndBindsPush() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        MMKVHelper.put("IS_AGREE_PRIVACY", true)
        SDKInit.instance.init(app)
        val js = Js(app)
        PostEventToRnUtils.getInstance().reactContext = js
        PostEventToRnUtils.getInstance().setRnLoaded()

        GnBus.with<JSONObject>(SDKInit.GN_MESH_EVENT_KEY).post(JSONObject().put("event", "gn_mesh_event").put("message", "m"))
        GnBus.with<JSONObject>(SDKInit.GN_BLUETOOTH_EVENT_KEY).post(JSONObject().put("event", "gn_bluetooth_event").put("message", "b"))
        GnBus.with<JSONObject>("DEFAULT_EVENT_KEY").post(JSONObject().put("event", "gn_coap_event").put("message", "c"))
        GnBus.with<JSONObject>("gn_utils_event_wifi_ssid").post(JSONObject().put("type", "network_wifissid").put("message", "home"))
        // No looper run comes between the posts and this check, so each relay happens during its
        // post call.
        assertEquals(listOf("gn_mesh_event", "gn_bluetooth_event", "gn_coap_event", "gn_network_event"), js.events.map { it.first })
        // The fourth event keeps the SSID message that was posted as the network type.
        assertEquals("home", js.events[3].second.getString("message"))

        val push = PushServiceFactory.getCloudPushService()
        // The user id and token are stored before the login event is posted. The bound account
        // then equals the stored user id.
        MMKVHelper.put(IxmeNixConstant.Account.USERID, "u1")
        MMKVHelper.put(IxmeNixConstant.Account.ACCESS_TOKEN, "t1")
        GnBus.with<String>("event_login_success").post("")
        waitFor { push.account == "u1" }

        MMKVHelper.put(SDKInit.PUSH_SWITCH, false)
        // The switch event carries an empty value, so the handler's decision comes from the stored
        // PUSH_SWITCH, which is written first.
        GnBus.with<String>(SDKInit.PUSH_SWITCH).post("")
        assertNull(push.account)
        MMKVHelper.put(SDKInit.PUSH_SWITCH, true)
        GnBus.with<String>(SDKInit.PUSH_SWITCH).post("")
        assertEquals("u1", push.account)

        GnBus.with<String>("event_logout").post("")
        waitFor { push.account == null }
        // Logout also clears the login token kept by IxmeNixUtils.
        assertFalse(IxmeNixUtils.isLogin())
    }
}
