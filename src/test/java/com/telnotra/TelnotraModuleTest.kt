/*
 * Exercises TelnotraModule against an IotCloud server and a tracker that records every request the
 * IoT API client sends. setUp stores a user id and an access token, maps that token to a phone
 * number in the cloud, points GNHttpWrapper at the cloud's host, registers the tracker and then
 * builds the module. settle turns each promise-taking call into a blocking result, so the tests
 * read as plain sequences: SDK sign-in and logout, device calls to the cloud API, and provisioning
 * steps reported through LiveEventBus.
 */
package com.telnotra

import android.os.Looper
import cn.com.dravavia.utils.MMKVHelper
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestWrapper
import com.aliyun.iot.aep.sdk.apiclient.tracker.Tracker
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.blankj.utilcode.util.Utils
import com.dravavia.GNHttpWrapper
import com.dravavia.telnotra.GNFeiYanSDK
import com.dravavia.telnotra.sdk.FySDKHelper
import com.dravavia.utils.IxmeNixUtils
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.gardeno.testing.ShadowArguments
import com.jeremyliao.liveeventbus.LiveEventBus
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.IotCloud
import java.lang.reflect.Proxy
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/** The "Telnotra" module called as JS calls it; the app's cloud runs on loopback, FeiYan is the SDK stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class], instrumentedPackages = ["com.facebook.react.bridge"])
class TelnotraModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A property initializer, so JUnit's per-test instance starts its own server, which tearDown
     * stops.
     */
    private val cloud = IotCloud().start()
    /**
     * Filled only by the tracker's onSend; the tracker's other callbacks do nothing.
     */
    private val sent = CopyOnWriteArrayList<IoTRequest>()
    private lateinit var module: TelnotraModule

    @Before
    fun setUp() {
        Utils.init(app)
        MMKVHelper.init(app)
        IxmeNixUtils.storeUserId("u1")
        IxmeNixUtils.storeAccessToken("t1")
        // Ties the access token stored above to a phone number in the cloud.
        cloud.tokens["t1"] = "13800000000"
        // Sends GNHttpWrapper requests to this test's server.
        GNHttpWrapper.baseUrl = cloud.host
        IoTAPIClientImpl.getInstance().registerTracker(object : Tracker {
            override fun onSend(request: IoTRequest) { sent.add(request) }
            override fun onRealSend(request: IoTRequestWrapper) {}
            override fun onRawResponse(request: IoTRequestWrapper, response: IoTResponse) {}
            override fun onFailure(request: IoTRequest, e: Exception) {}
            override fun onRawFailure(request: IoTRequestWrapper, e: Exception) {}
            override fun onResponse(request: IoTRequest, response: IoTResponse) {}
        })
        module = TelnotraModule(ReactApplicationContext(app))
    }

    @After
    fun tearDown() = cloud.stop()

    /** Calls [call] with a promise and waits for it: "resolve" to the value, or "reject" to its code. */
    private fun settle(call: (Promise) -> Unit): Pair<String, Any?> {
        val done = CompletableFuture<Pair<String, Any?>>()
        // The proxy answers every Promise method, resolve or reject alike, by recording the method
        // name and first argument; a second answer raises an error instead of being ignored.
        call(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Promise::class.java)) { _, m, a ->
            if (!done.complete(m.name to a[0])) error("settled twice")
            null
        } as Promise)
        // Waits at most five seconds, so a call that never settles fails with a timeout rather
        // than hanging the run.
        return done.get(5, TimeUnit.SECONDS)
    }

    /**
     * Must run before loginALBBAccount can resolve; the first test shows the reject that happens
     * without it.
     */
    private fun initSdk() = GNFeiYanSDK.initSDK(AApplication(), "key", "secret", false)

    @Test
    fun signInWaitsForTheSdkThenUsesTheAppsAuthCode() {
        // Clears FySDKHelper's static init flag by reflection, so sign-in meets an uninitialised
        // SDK even if an earlier test in the same JVM initialised it.
        FySDKHelper::class.java.getDeclaredField("isInit").apply { isAccessible = true }.setBoolean(null, false)
        // Without the SDK, sign-in rejects with code 100.
        assertEquals("reject" to "100", settle { module.loginALBBAccount(it) })

        initSdk()
        assertEquals("resolve" to true, settle { module.loginALBBAccount(it) })
        // A sign-in makes exactly one auth-code request to the app's cloud.
        assertEquals(1, cloud.requests.count { it.path == "/uic/v1/oauth/feiyan/code" })
        assertEquals("resolve" to true, settle { module.logoutALBBAccount(it) })
        // After logout, a device call rejects with 401.
        assertEquals("reject" to "401", settle { module.getProperties("pk_dn1", it) })
    }

    @Test
    fun deviceCallsReachTheirCloudApiAndSettle() {
        initSdk()
        settle { module.loginALBBAccount(it) }
        // Drops what sign-in sent, so sent holds only the device calls that follow, in order.
        sent.clear()
        val bound = settle { module.bindDevice("pk", "dn1", "tok", it) }
        // The iotId is pk_dn1: the product key and the device name joined by an underscore.
        assertEquals("pk_dn1", (bound.second as ReadableMap).getString("iotId"))
        assertEquals(1, cloud.requests.count { it.path == "/device/v1/feiyan/devices/pk_dn1/bind" })

        assertEquals("resolve", settle { module.setProperties("pk_dn1", JavaOnlyMap.of("power", 1), it) }.first)
        // Reads back the power value just set, so set and get reach the same device state.
        assertEquals(1, (settle { module.getProperties("pk_dn1", it) }.second as ReadableMap).getInt("power"))
        assertEquals("resolve", settle { module.invokeService("pk_dn1", "reboot", JavaOnlyMap(), it) }.first)
        assertEquals("resolve", settle { module.getOTAFirmware("pk_dn1", it) }.first)
        assertEquals("resolve", settle { module.shareDevices(JavaOnlyArray.of("pk_dn1"), "id-2", it) }.first)
        assertEquals("resolve", settle { module.queryIdentity(1.0, "13800000001", it) }.first)
        // One request per module call, in call order, each under its own API path.
        assertEquals(listOf("/awss/token/user/bind", "/thing/properties/set", "/thing/properties/get", "/thing/service/invoke",
            "/thing/ota/info/queryByUser", "/uc/shareDevicesAndScenes", "/account/queryIdentityByMobile"), sent.map { it.path })
        // The last request is queryIdentity's, and its 1.0 arrives as opType "1".
        assertEquals("1", sent.last().params["opType"])
    }

    @Test
    fun provisioningReportsEachStepInOrder() {
        val events = CopyOnWriteArrayList<JSONObject>()
        // Listens on the literal DEFAULT_EVENT_KEY and keeps each whole event, so both its type
        // and its message can be checked.
        LiveEventBus.get("DEFAULT_EVENT_KEY", JSONObject::class.java).observeForever { events.add(it) }
        module.startAddDevice("pk")
        module.toggleProvision("HomeWiFi", "secret", "", "1")
        val end = System.currentTimeMillis() + 5000
        // The observer runs only when the main looper is idled, so the loop idles it every 50 ms
        // until four events arrive or five seconds pass.
        while (events.size < 4 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertEquals(listOf("gnProvisionCheck", "gnProvisionPrepare", "gnProvisioning", "gnProvisionedResult"), events.map { it.getString("type") })
        // The last step, gnProvisionedResult, carries code 102 in its message.
        assertEquals(102, events.last().getJSONObject("message").getInt("code"))
        // After this flow, getDeviceToken rejects with code 100.
        assertEquals("reject" to "100", settle { module.getDeviceToken("pk", "dn1", "1", it) })
    }
}
