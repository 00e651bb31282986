/*
 * Launches MainActivity with a notification-click intent and checks two results. First, the React
 * Native host has begun creating its initial context. Second, the click's title and extraMap reach
 * JS as a gn_push_event. The recording Js context is installed in PostEventToRnUtils and marked
 * loaded before the activity starts.
 */
package com.gardeno

import android.content.Intent
import com.gardeno.testing.AppCase
import com.gardeno.utils.PostEventToRnUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppCase() {

    @Test
    fun startsReactNativeAndANotificationClickReachesJs() {
        val js = Js(RuntimeEnvironment.getApplication())
        PostEventToRnUtils.getInstance().reactContext = js
        PostEventToRnUtils.getInstance().setRnLoaded()
        val click = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("title", "Door").putExtra("summary", "opened").putExtra("extraMap", "{\"iotId\":\"iot-1\"}")
        Robolectric.buildActivity(MainActivity::class.java, click).setup()
        val host = (RuntimeEnvironment.getApplication() as MainApplication).reactNativeHost
        assertTrue("the bundle is handed to the host", host.reactInstanceManager.hasStartedCreatingInitialContext())
        // The event may be emitted after setup returns, so waitFor runs the main looper until the
        // first one is recorded.
        waitFor { js.events.isNotEmpty() }
        val (name, event) = js.events[0]
        assertEquals("gn_push_event", name)
        assertEquals("Door", event.getString("title"))
        // extraMap travels as the event's message string, so it is parsed again to read iotId.
        assertEquals("iot-1", JSONObject(event.getString("message")!!).getString("iotId"))
    }
}
