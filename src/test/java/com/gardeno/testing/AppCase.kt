package com.gardeno.testing

import android.content.Context
import android.os.Looper
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.gardeno.MainApplication
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import cn.com.dravavia.utils.MMKVHelper
import com.blankj.utilcode.util.Utils
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** What a test of the whole app (the real MainApplication) needs. */
@Config(application = MainApplication::class, shadows = [ShadowSoLoader::class, ShadowArguments::class, ShadowJniTools::class],
    instrumentedPackages = ["com.facebook.soloader", "com.facebook.react.bridge"])
abstract class AppCase {
    /**
     * React Native starts its JS engine (Hermes, native) on the thread "create_react_context", which
     * fails on a JVM; that failure is the host's part and must not reach the app's crash handler
     * (Bugly's ends the process).
     */
    @Before
    fun leaveTheJsEngineToTheHost() {
        // Robolectric makes a new Application for each test, but utilcode keeps the first one it
        // saw (SDKInit.preInit hands it Utils.getApp()), and MMKV its files folder: point both at
        // this test's app.
        Utils.init(RuntimeEnvironment.getApplication())
        MMKVHelper.init(RuntimeEnvironment.getApplication())
        val crashHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            if (thread.name == "create_react_context") println("[host] JS engine not started on the JVM: $e")
            else crashHandler?.uncaughtException(thread, e)
        }
    }

    /** Runs the main looper until the condition holds (5 s at most). */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    /** Does JS's part: records the events emitted through RCTDeviceEventEmitter. */
    class Js(context: Context) : ReactApplicationContext(context) {
        val events = ArrayList<Pair<String, ReadableMap>>()

        @Suppress("UNCHECKED_CAST")
        override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T = object : DeviceEventManagerModule.RCTDeviceEventEmitter {
            override fun emit(eventName: String, data: Any?) {
                events += eventName to data as ReadableMap
            }
        } as T
    }
}
