/*
 * Base class for tests of the older app, plus the runner that points Robolectric at that app's
 * manifest and resources. For each test class, the companion starts a loopback IotCloud and
 * publishes its host and an app key as system properties. Js takes JS's part and records every
 * event a module or view emits. later, settle and resolved hand a recording Promise to a module
 * call and turn its outcome into a value, with waitFor idling the main looper until it arrives.
 */
package com.dravavia.smart

import android.os.Looper
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.gardeno.testing.ShadowArguments
import com.gardeno.testing.ShadowSoLoader
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.IotCloud
import java.lang.reflect.Proxy
import java.util.Properties
import java.util.concurrent.CompletableFuture

/** Runs a test of the older app on its own manifest (src/smart/AndroidManifest.xml) and resources, named by the build's test_config.properties beside this class. */
class SmartRunner(test: Class<*>) : RobolectricTestRunner(test) {
    /**
     * Reads test_config.properties from the classpath beside this class in place of the build
     * system's own; a missing file fails the run at the !!.
     */
    override fun getBuildSystemApiProperties() = Properties().apply { SmartRunner::class.java.getResourceAsStream("test_config.properties")!!.use { load(it) } }
}

/** A test of the older app (run with [SmartRunner]): its own MainApplication, the company cloud on loopback, JS's part. */
@Config(application = MainApplication::class, shadows = [ShadowSoLoader::class, ShadowArguments::class, ShadowCrashReport::class],
    instrumentedPackages = ["com.facebook.soloader", "com.facebook.react.bridge", "com.tencent.bugly"])
abstract class SmartCase {
    companion object {
        /**
         * Set in startCloud before any test of the class runs.
         */
        lateinit var cloud: IotCloud

        @JvmStatic @BeforeClass
        fun startCloud() {
            cloud = IotCloud().start()
            System.setProperty("smart.host", cloud.host)
            System.setProperty("smart.appKey", "smart-app")
        }

        @JvmStatic @AfterClass
        fun stopCloud() = cloud.stop()
    }

    /** Does JS's part: records events and view events (name, payload). */
    class Js : ReactApplicationContext(RuntimeEnvironment.getApplication()) {
        /**
         * Both kinds of event in one list, in arrival order.
         */
        val events = ArrayList<Pair<String, Any?>>()

        @Suppress("UNCHECKED_CAST")
        override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T = when (jsInterface) {
            RCTEventEmitter::class.java -> object : RCTEventEmitter {
                override fun receiveEvent(id: Int, name: String, data: WritableMap?) { events += name to data }
                override fun receiveTouches(name: String, t: com.facebook.react.bridge.WritableArray, c: com.facebook.react.bridge.WritableArray) {}
            }
            else -> object : DeviceEventManagerModule.RCTDeviceEventEmitter {
                override fun emit(name: String, data: Any?) { events += name to data }
            }
        } as T

        fun named(name: String) = events.filter { it.first == name }.map { it.second }
    }

    val js = Js()

    fun signedIn() = IoTCredentialManageImpl.getInstance(null).issue()

    /**
     * Allows up to 8 seconds, idling the main looper each round so posted work runs; the final
     * assertTrue checks once more, so a timeout fails the test.
     */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    /** Calls a module method as JS does; "resolve" to its value, or "reject" to [code, message]. */
    fun later(call: (Promise) -> Unit): CompletableFuture<Pair<String, Any?>> {
        val done = CompletableFuture<Pair<String, Any?>>()
        // The proxy settles the future on any call. resolve keeps its first argument, and every
        // other method (the reject forms) gives [first, second or null]. A second call fails
        // check.
        call(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Promise::class.java)) { _, m, a ->
            check(done.complete(m.name to if (m.name == "resolve") a[0] else listOf(a[0], a.getOrNull(1)))) { "settled twice" }
            null
        } as Promise)
        return done
    }

    /**
     * Blocks in waitFor, so get never waits afterwards.
     */
    fun settle(call: (Promise) -> Unit): Pair<String, Any?> = later(call).also { f -> waitFor { f.isDone } }.get()

    /**
     * The assertion message is the whole pair, so a reject shows its code and message.
     */
    fun resolved(call: (Promise) -> Unit): Any? = settle(call).also { assertTrue("$it", it.first == "resolve") }.second
}
