/*
 * Exercises RTNGNUtilModule directly on a ReactApplicationContext, with Robolectric shadows
 * supplying location, wifi, package manager and activities. Promise methods go through settle,
 * which pumps the main looper until the promise answers. Bus traffic is captured by events, which
 * observes a LiveEventBus key for the rest of the run. setUp points utilcode and MMKV at each
 * test's Application and empties leftover network listeners. The upload test adds a local HTTP
 * server and answers the module's token request on the bus.
 */
package com.garsania

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.location.Location
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import android.view.WindowManager
import cn.com.dravavia.utils.FileHelper
import cn.com.dravavia.utils.FormatHelper
import cn.com.dravavia.utils.MMKVHelper
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.Utils
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.gardeno.testing.ShadowArguments
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowWifiInfo
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList

/** The "RTNGNUtil" module called as JS calls it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class], instrumentedPackages = ["com.facebook.react.bridge"])
class RTNGNUtilModuleTest {
    /**
     * Robolectric creates a new Application per test, and this field is read when the test
     * instance is built, so it holds the current test's app.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Rebuilt in setUp for every test on a fresh context.
     */
    private lateinit var module: RTNGNUtilModule

    @Before
    fun setUp() {
        Utils.init(app)
        // utilcode's network listeners outlive each test's Application: each test starts with none.
        NetworkUtils::class.java.declaredClasses.first { it.simpleName == "NetworkChangedReceiver" }.getDeclaredMethod("getInstance")
            .apply { isAccessible = true }.invoke(null).let { r -> r.javaClass.getDeclaredField("mListeners").apply { isAccessible = true }.get(r) as MutableSet<*> }.clear()
        // MMKV is pointed at this app's files folder before the module reads or writes stored
        // values.
        MMKVHelper.init(app)
        // Grants the permissions the location and wifi calls read.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE)
        // Created last, after utilcode, MMKV and permissions are set up.
        module = RTNGNUtilModule(ReactApplicationContext(app))
    }

    /**
     * Pumps the main looper for about ms milliseconds whatever the state, sleeping 10 ms per
     * round. The default 200 ms gives roughly 20 rounds.
     */
    private fun idle(ms: Long = 200) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Calls [call] with a promise as JS would and waits for its value. */
    private fun <T> settle(call: (PromiseImpl) -> Unit): T {
        // Both outcomes complete the same future. Resolve stores its first argument, and reject
        // stores its whole argument array.
        val done = CompletableFuture<Any?>()
        call(PromiseImpl({ done.complete(it[0]) }, { done.complete(it) }))
        val end = System.currentTimeMillis() + 10000
        // Waits up to 10 s in 20 ms slices of looper pumping. On timeout getNow gives null, and
        // that null is what the caller receives.
        while (!done.isDone && System.currentTimeMillis() < end) idle(20)
        @Suppress("UNCHECKED_CAST") return done.getNow(null) as T
    }

    /**
     * Copy-on-write lets the test read the list while the observer appends to it.
     */
    private fun <T> events(key: String) = CopyOnWriteArrayList<T>().also { list ->
        @Suppress("UNCHECKED_CAST")
        LiveEventBus.get(key, Any::class.java).observeForever { list.add(it as T) }
    }

    /**
     * Gives the wifi manager a connection with a fixed SSID, BSSID and frequency, which later
     * assertions read back.
     */
    private fun connectWifi() {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID("HomeWiFi")
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff")
        shadowOf(info).setFrequency(2437)
        shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(info)
    }

    @Test
    fun locationAndGpsComeFromTheLocationManager() {
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // With no known position, startLocation answers zero coordinates written as integers.
        assertEquals("{\"longitude\":0,\"latitude\":0}", settle<String> { module.startLocation(it) })
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The simulated GPS fix becomes what the next startLocation reports, with longitude before
        // latitude in the JSON.
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.25; longitude = 120.5; time = 1 })
        assertTrue(module.isGPSEnabled())
        assertEquals("{\"longitude\":120.5,\"latitude\":30.25}", settle<String> { module.startLocation(it) })
    }

    @Test
    fun systemSettingsPagesOpenByName() {
        // Each known name opens its own settings action, and an unknown name such as other falls
        // back to the general settings page.
        for ((name, action) in listOf("WIFI" to Settings.ACTION_WIFI_SETTINGS, "BLE" to Settings.ACTION_BLUETOOTH_SETTINGS,
                "LOCATION" to Settings.ACTION_LOCATION_SOURCE_SETTINGS, "other" to Settings.ACTION_SETTINGS)) {
            module.openSystemSetting(name)
            assertEquals(action, shadowOf(app).nextStartedActivity.action)
        }
        // NOTIFY also carries the app's package name, so the page opens for this app.
        module.openSystemSetting("NOTIFY")
        val notify = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notify.action)
        assertEquals(app.packageName, notify.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun shareAndPayAnswerWithTheirStatus() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Code 100 comes back while the target app is not installed. Once its package is installed
        // the same call gives 200.
        assertEquals("100", settle<ReadableMap> { module.shareWeChat("hello", it) }.getString("code"))
        assertEquals("100", settle<ReadableMap> { module.shareQQ("hello", it) }.getString("code"))
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        assertEquals("200", settle<ReadableMap> { module.shareQQ("hello", it) }.getString("code"))
        // The intent started from the activity wraps the share intent in EXTRA_INTENT.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("com.tencent.mobileqq.activity.JumpActivity", share.component!!.className)
        assertEquals("hello", share.getStringExtra(Intent.EXTRA_TEXT))
        // Alipay is not here: every order is answered unpaid.
        assertEquals("4000", settle<ReadableMap> { module.alipay("order=1", "scheme", it) }.getString("resultStatus"))
    }

    @Test
    fun passwordsAreHashed() {
        // The expected value is a fixed 64-hex-digit digest of the input.
        assertEquals("8d969eef6ecad3c29a3a629280e686cf0c3f5d5a86aff3ca12020c923adc6c92", module.encryptShaPwd("123456"))
        // JS passes millisecond timestamps; a minute apart they give other passwords.
        val now = 1.7e12
        // Only the length and the change across a minute are checked, not a particular value.
        assertEquals(6, module.getTemporaryPassword("123456", now).length)
        assertNotEquals(module.getTemporaryPassword("123456", now), module.getTemporaryPassword("123456", now + 60000))
    }

    @Test
    fun storedValuesPushSwitchAndLogout() {
        // Observers are attached before any change so every post is counted.
        val push = events<String>("bull_push")
        val logout = events<String>("event_logout")
        module.saveString("v1", "k1")
        assertEquals("v1", module.getStringForKey("k1"))
        // With nothing stored, the push status reads as on.
        assertTrue(module.getPushStatus())
        module.disablePush()
        // LiveEventBus delivers through the main looper, so it is pumped before each check.
        idle()
        assertEquals(false, module.getPushStatus())
        module.enablePush()
        idle()
        assertEquals(true, module.getPushStatus())
        // Exactly two posts reached the push key, one from disablePush and one from enablePush.
        assertEquals(2, push.size)
        module.clearCache()
        idle()
        // clearCache posted exactly one logout event.
        assertEquals(1, logout.size)
    }

    @Test
    fun deviceInfoAndScreenAlwaysOn() {
        connectWifi()
        assertEquals("HomeWiFi", module.getWifiSSID())
        assertEquals("aa:bb:cc:dd:ee:ff", module.getWifiBSSID())
        // The frequency set in connectWifi comes back as a string.
        assertEquals("2437", module.getCurrentWifiFreq())
        assertEquals("1.0.0", module.getAppVersion())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // setScreenAlwaysOn changes the window of the activity built above. The change is applied
        // on the main looper, hence the idle.
        module.setScreenAlwaysOn(true)
        idle()
        // Only the keep-screen-on bit is tested, so other window flags do not affect the result.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        module.setScreenAlwaysOn(false)
        idle()
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    @Test
    fun wifiChangesReachTheAppUntilRemoved() {
        // Subscribed before the broadcast so the first change is captured.
        val ssids = events<JSONObject>(GNUtilsConstant.EventKey.WIFI_SSID)
        connectWifi()
        // A connectivity broadcast makes utilcode's receiver notify its listeners, and the module
        // turns that into an SSID event.
        app.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        idle()
        assertTrue(ssids.isNotEmpty())
        assertEquals("network_wifissid", ssids[0].getString("type"))
        assertEquals("HomeWiFi", ssids[0].getString("message"))
        module.removeOnWifiChangedListener()
        // The 1.5 s wait lets any pending delivery finish before the count is taken. A later
        // broadcast must then add nothing.
        idle(1500)
        val seen = ssids.size
        app.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        idle(1500)
        assertEquals(seen, ssids.size)
    }

    @Test
    fun logsAreZippedAndUploadedWithTheAppsToken() {
        val puts = CopyOnWriteArrayList<String>()
        // Port 0 lets the system choose a free port, which is read back through oss.address.
        val oss = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        oss.createContext("/") { ex ->
            puts.add("${ex.requestMethod} ${ex.requestURI.path} user=${ex.requestHeaders.getFirst("user")} ${ex.requestBody.readBytes().size > 0}")
            // Answers a successful upload with ETag and request-id headers and a 200. A length of
            // -1 sends no body.
            ex.responseHeaders.add("ETag", "\"e1\"")
            ex.responseHeaders.add("x-oss-request-id", "r1")
            ex.sendResponseHeaders(200, -1)
            ex.close()
        }
        oss.start()
        // The property sends uploads to the local server. It is cleared in finally so later tests
        // keep the default.
        System.setProperty("gardeno.ossEndpoint", "http://127.0.0.1:${oss.address.port}")
        // Writes one log file under today's folder so that saveAndUpload has something to zip.
        File(File(FileHelper.getLogFilesDir(), FormatHelper.getStringByDay()).apply { mkdirs() }, "app.log").writeText("log line")
        // This stored token is the one expected in the upload's user header.
        MMKVHelper.put("com_gong_niu_access_token", "tok-1")
        // The app layer answers the request for an STS token, after its cloud call.
        val sts = JSONObject().put("code", 200).put("result", JSONObject().put("body", JSONObject()
            .put("credentials", JSONObject().put("accessKeyId", "id").put("accessKeySecret", "secret").put("securityToken", "st").put("expiration", "2099-01-01T00:00:00Z"))
            .put("assumedRoleUser", JSONObject().put("arn", "acs:ram/role/cust-9"))))
        // Each LOG_OSS post is answered with the credentials JSON on LOG_OSS_RESPONSE from a
        // separate thread.
        LiveEventBus.get(GNUtilsConstant.NetworkRequest.LOG_OSS, String::class.java).observeForever {
            Thread { LiveEventBus.get(GNUtilsConstant.NetworkRequest.LOG_OSS_RESPONSE, String::class.java).post(sts.toString()) }.start()
        }
        try {
            val result = settle<ReadableMap> { module.saveAndUpload(it) }
            assertEquals(result.toString(), "200", result.getString("code"))
            assertEquals(1, puts.size)
            // The object path holds the ARN's last segment, cust-9, then android, the day, and a
            // 14-digit timestamp file name. Exactly one PUT with a non-empty body is expected.
            assertTrue(puts[0], puts[0].matches(Regex("PUT /app-phone-log-file/mos-log/cust-9/android/\\d{4}-\\d\\d-\\d\\d/\\d{14}_log.zip user=tok-1 true")))
        } finally {
            System.clearProperty("gardeno.ossEndpoint")
            oss.stop(0)
        }
    }
}
