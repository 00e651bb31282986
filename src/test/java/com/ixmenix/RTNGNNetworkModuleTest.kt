/*
 * Runs RTNGNNetworkModule's password and captcha login, sign-out and generic request calls against
 * a locally started IotCloud. It checks both the promise outcomes and what the server recorded.
 * Each test clears the stored token, sets up IxmeNixAgent against the server and builds a new
 * module. The server is stopped afterwards.
 */
package com.ixmenix

import android.os.Looper
import cn.com.dravavia.utils.MMKVHelper
import cn.com.dravavia.utils.eventbus.GnBus
import com.dravavia.utils.IxmeNixUtils
import com.gardeno.network.BaseNetwork
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.ixmenix.utils.SchemeExtend
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.IotCloud
import java.lang.reflect.Proxy
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RTNGNNetworkModuleTest {
    /**
     * JUnit makes one instance per test method, so each test gets its own server, which tearDown
     * stops.
     */
    private val cloud = IotCloud().start()
    private lateinit var module: RTNGNNetworkModule

    @Before
    fun setUp() {
        MMKVHelper.init(RuntimeEnvironment.getApplication())
        IxmeNixUtils.clearToken()
        // The agent is pointed at the server's host before the module is built.
        IxmeNixAgent.init("key", "secret", SchemeExtend.HTTPS, cloud.host, true, false, "gardeno", true)
        IxmeNixAgent.setClientIDAndSecret("app", "app-secret")
        module = RTNGNNetworkModule(ReactApplicationContext(RuntimeEnvironment.getApplication()))
    }

    @After
    fun tearDown() = cloud.stop()

    /** Calls [call] with a promise and waits for it: "resolve" to the value, or "reject" to [code, message]. */
    private fun settle(call: (Promise) -> Unit): Pair<String, Any?> {
        val done = CompletableFuture<Pair<String, Any?>>()
        // A dynamic proxy handles every Promise method in one place. Resolve keeps its first
        // argument. Any other method keeps code and message, with null when there is no second
        // argument. A second settlement throws.
        call(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Promise::class.java)) { _, m, a ->
            if (!done.complete(m.name to if (m.name == "resolve") a[0] else listOf(a[0], a.getOrNull(1)))) error("settled twice")
            null
        } as Promise)
        // Fails with a timeout if nothing answers the promise within 5 s.
        return done.get(5, TimeUnit.SECONDS)
    }

    @Test
    fun passwordLoginStoresTokensAndSignOutClearsThem() {
        val events = mutableListOf<String>()
        GnBus.getEventBus<String>("event_login_success").observeForever { events.add(it) }

        assertEquals("reject", settle { module.loginWithPassword("13800000000", "wrong", it) }.first)
        assertFalse(module.isLogin())

        assertEquals("resolve", settle { module.loginWithPassword("13800000000", "123456", it) }.first)
        assertTrue(module.isLogin())
        // The login request carries Basic credentials for the client ID and secret set in setUp.
        assertEquals("Basic YXBwOmFwcC1zZWNyZXQ=", cloud.requests.last().headers["Authorization"])
        // The login event is delivered through the main looper, so it is drained before reading
        // events.
        shadowOf(Looper.getMainLooper()).idle()
        // The event value is u followed by the phone number used to log in.
        assertEquals(listOf("u13800000000"), events)
        // single() fails unless the server holds exactly one token.
        val token = cloud.tokens.keys.single()
        val oss = CompletableFuture<String?>()
        BaseNetwork.createAssumeRoleTokenForOSS(object : BaseNetwork.BaseListener {
            override fun onResult(isSuccess: Boolean, rel: String?) { oss.complete(rel) }
        })
        // The assumed role's ARN ends with the logged-in user's id.
        assertEquals("acs:ram::cloud:assumed-role/phone-log/u13800000000", JSONObject(oss.get(5, TimeUnit.SECONDS))
            .getJSONObject("result").getJSONObject("body").getJSONObject("assumedRoleUser").getString("arn"))

        assertEquals("resolve", settle { module.signOut(it) }.first)
        // Sign-out is sent with the user's bearer token, after which the server holds no tokens.
        assertEquals("Bearer $token", cloud.requests.last().headers["Authorization"])
        assertTrue(cloud.tokens.isEmpty())
        assertFalse(module.isLogin())
    }

    @Test
    fun captchaLogin() {
        assertEquals("resolve", settle { module.getCaptcha("13900000000", "86", it) }.first)
        val code = cloud.smsCodes.getValue("13900000000")
        // The x prefix guarantees a mismatch, which rejects with code 100 and message wrong code.
        assertEquals(listOf("100", "wrong code"), settle { module.loginWithCaptcha("13900000000", "x$code", it) }.second)

        // The retry uses the code from a fresh captcha request.
        settle { module.getCaptcha("13900000000", "86", it) }
        assertEquals("resolve", settle { module.loginWithCaptcha("13900000000", cloud.smsCodes.getValue("13900000000"), it) }.first)
        assertTrue(module.isLogin())
    }

    @Test
    fun requestRoundTrip() {
        // Arguments are path, params JSON, body JSON, options JSON with method and headers, and
        // calling code. A path without a leading slash still reaches the rooms route.
        val (how, body) = settle { module.request("home/v1/rooms", """{"homeId":"f1"}""", null, """{"method":"get","headers":{"X-Trace":"1"}}""", "86", it) }
        assertEquals("resolve", how)
        assertEquals("f1", JSONObject(body as String).getJSONObject("result").getJSONObject("family").getString("familyId"))
        val sent = cloud.requests.last()
        assertEquals("f1", sent.params["homeId"])
        // Header names are read in the casing the server records. The calling-code argument
        // arrives as its own header.
        assertEquals("1", sent.headers["X-trace"])
        assertEquals("86", sent.headers["Callingcode"])

        // The body JSON is sent unchanged as the request body, and the method name is accepted in
        // upper case as well as lower.
        settle { module.request("/doorLocks/bleSeries/v1/d1/dataSync", null, """{"actionType":1}""", """{"method":"POST"}""", null, it) }
        assertEquals("""{"actionType":1}""", cloud.requests.last().body)
    }

    @Test
    fun failedCallsRejectTheirPromise() {
        // An unknown path rejects with the HTTP status as code and the response body as message.
        assertEquals(listOf("404", "{}"), settle { module.request("/no/such/path", null, null, null, null, it) }.second)
        // Params that are not valid JSON reject the promise.
        assertEquals("reject", settle { module.request("/home/v1/rooms", "not json", null, null, null, it) }.first)
        cloud.stop()
        // With the server down, the rejection code is 1004, the same code NativeHttpAgent reports.
        assertEquals("1004", (settle { module.request("/home/v1/rooms", null, null, null, null, it) }.second as List<*>)[0])
    }
}
