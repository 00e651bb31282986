/*
 * Checks in one call sequence that QuatatraModule's login-needed flag follows authorisation. The
 * flag is true after initializeSpeech, false after openAuthWithIotId or after openAuth with a map,
 * and true again after logout. code captures the map that a promise resolves with and returns its
 * "code" string.
 */
package com.quatatra

import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.gardeno.testing.ShadowArguments
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The "Quatatra" module called as JS calls it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class], instrumentedPackages = ["com.facebook.react.bridge"])
class QuatatraModuleTest {

    /**
     * The reject callback is null, so only a resolve made before the call returns sets result; in
     * any other case null comes back and the "200" check fails.
     */
    private fun code(call: (PromiseImpl) -> Unit): String? {
        var result: ReadableMap? = null
        call(PromiseImpl({ result = it[0] as ReadableMap }, null))
        return result?.getString("code")
    }

    @Test
    fun initAuthLogout() {
        val module = QuatatraModule(ReactApplicationContext(RuntimeEnvironment.getApplication()))
        module.initializeSpeech()
        assertTrue(module.isNeedLoginDca())
        assertEquals("200", code { module.openAuthWithIotId("iot-1", "pk", "dn", "1700000000", "", it) })
        assertFalse(module.isNeedLoginDca())
        assertEquals("200", code { module.logout(it) })
        assertTrue(module.isNeedLoginDca())
        assertEquals("200", code { module.openAuth(JavaOnlyMap.of("iotId", "iot-2", "productKey", "pk"), it) })
        assertFalse(module.isNeedLoginDca())
    }
}
