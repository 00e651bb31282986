/*
 * Drives SystemModule and WebviewModule against a plain activity and the app. It also drives two
 * React Native view managers, a round slider and a seek bar, with touches and listener calls. View
 * events from the managers reach js through the themed context and are read back as name and
 * payload. The slider's touch points come from its drawn geometry, so they scale with display
 * density.
 */
package com.dravavia.smart

import android.app.Activity
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.callanor.roundSlider.RoundSliderManager
import com.callanor.seekbar.SeekManager
import com.dravavia.smart.modules.WebviewModule
import com.dravavia.smart.modules.system.SystemModule
import com.dravavia.smart.webview.WebViewActivity
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import kotlin.math.cos
import kotlin.math.sin

/** The older app's system, web page, launcher-shortcut and view jobs. */
@RunWith(SmartRunner::class)
class SmartScreensTest : SmartCase() {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun systemWifiSettingsVersionMessagesLoadingAndShortcut() {
        // A bare activity becomes both the React context's current activity and the app's main
        // context; the Wi-Fi settings intent is read back from it.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        js.onHostResume(activity)
        MainApplication.getAppInstance().setMainContext(activity)
        val system = SystemModule(js)
        // The shadow WifiManager reports this SSID and BSSID, which getWifiName returns as ssid
        // and mac.
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(
            WifiInfo.Builder().setSsid("Home".toByteArray()).setBssid("aa:bb:cc:dd:ee:ff").build())
        val wifi = resolved { system.getWifiName(it) } as ReadableMap
        assertEquals(listOf("Home", "aa:bb:cc:dd:ee:ff"), listOf(wifi.getString("ssid"), wifi.getString("mac")))
        system.gotoWiFiSettings()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertEquals("1.0.0", system.versionName)
        system.showMessage("Saved", false)
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        system.showLoading("Loading")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        system.dismissLoading()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        system.createShortCut()
        // single: the first call pins exactly one shortcut; the second, with it already pinned,
        // answers with the audio_shortcut_exist toast.
        val pinned = app.getSystemService(ShortcutManager::class.java).pinnedShortcuts.single()
        assertEquals(listOf("gn_smart_audio", "android.intent.action.audio", MainActivity::class.java.name),
            listOf(pinned.id, pinned.intent!!.action, pinned.intent!!.component!!.className))
        system.createShortCut()
        assertEquals(app.getString(R.string.audio_shortcut_exist), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun webviewOpensThePage() {
        WebviewModule(js).openWebview("https://example.com/help", "Help")
        // Started from the app context; the intent is resolved through the manifest and then used
        // to start WebViewActivity itself.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // The page's WebView is the first child of the content view; its title and loaded URL come
        // from openWebview's arguments.
        val web = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals(listOf("Help", "https://example.com/help"), listOf(page.title, shadowOf(web).lastLoadedUrl))
    }

    /** React Native's view context, reporting view events to JS's part. */
    private val themed = object : ThemedReactContext(js, app) {
        override fun <T : JavaScriptModule> getJSModule(c: Class<T>): T = js.getJSModule(c)
    }

    @Test
    fun roundSliderFollowsTheDragAroundItsCentre() {
        val manager = RoundSliderManager()
        val slider = manager.createView(1, themed, null, null, null)
        manager.setValue(slider, 0)
        manager.setOnoff(slider, 1)
        slider.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        slider.layout(0, 0, 400, 400)
        slider.draw(Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)))
        // The radius fills the width less tick 12dp and gap 20dp; the thumb runs 5dp (half the ring) inside
        // it, around a centre 12dp + 10px below the middle (room for the label).
        val d = app.resources.displayMetrics.density
        // At density 1 this gives centre (200, 222) and radius 163; the 37 dp is tick 12 + gap 20
        // + thumb inset 5.
        val (cx, cy, r) = Triple(200f, 200 + 12 * d + 10, 200 - 37 * d)
        fun touch(action: Int, deg: Double) = slider.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
            (cx + r * cos(Math.toRadians(deg))).toFloat(), (cy + r * sin(Math.toRadians(deg))).toFloat(), 0))
        // 270° is the top of the ring because y grows downward. The drag runs clockwise in 10°
        // steps to 360° on the right, a quarter turn from value 0.
        touch(MotionEvent.ACTION_DOWN, 270.0)
        for (deg in 280..360 step 10) touch(MotionEvent.ACTION_MOVE, deg.toDouble())
        touch(MotionEvent.ACTION_UP, 360.0)
        val last = js.named("onChangeValue").last() as ReadableMap
        // The last event ends the drag, and the quarter turn gives 25.
        assertEquals(listOf("event_end", 25), listOf(last.getString("event_type"), last.getInt("brightValue")))
    }

    @Test
    fun seekBarMapsItsRangeAndReportsChanges() {
        val manager = SeekManager()
        val bar = manager.createView(2, themed, null, null, null)
        // Value maps to progress 0-100 over [min, max]: 30 in 10..50 is (30 - 10) / 40 = 50%, and
        // 0, below the minimum, gives 0.
        manager.setMinValue(bar, 10)
        manager.setMaxValue(bar, 50)
        manager.setValue(bar, 30)
        assertEquals(50, bar.progress)
        manager.setValue(bar, 0)
        assertEquals(0, bar.progress)
        manager.setColors(bar, JavaOnlyArray.of(JavaOnlyMap.of("R", 255, "G", 0, "B", 0), JavaOnlyMap.of("R", 0, "G", 0, "B", 255)))
        // Progress 75 maps back to 10 + 0.75 × 40 = 40; the listener is then called by hand, as a
        // user drag would call it.
        bar.progress = 75
        val listener = shadowOf(bar).onSeekBarChangeListener
        listener.onProgressChanged(bar, 75, true)
        listener.onStopTrackingTouch(bar)
        // js.events holds only these two, so setting value, range and colours sends no event.
        assertEquals(listOf("topChange" to 40, "onTouchUp" to 40), js.events.map { it.first to (it.second as ReadableMap).getInt("value") })
    }
}
