/*
 * Drives RTNGNBundleModule in one test through opening a bundle, opening it again, closing it and
 * closing all bundles. js is set as the React context of PostEventToRnUtils and marked loaded, so
 * each bundle event can be read from js.events. Each started BundleActivity is built from the
 * intent the module started, which keeps the module's idea of the current bundle in step with a
 * live activity.
 */
package com.dalriria

import android.content.Intent
import cn.com.dravavia.utils.MMKVHelper
import com.dalriria.bundle.BundleActivity
import com.facebook.react.bridge.ReactApplicationContext
import com.gardeno.MainActivity
import com.gardeno.MainApplication
import com.gardeno.init.SDKInit
import com.gardeno.testing.AppCase
import com.gardeno.utils.PostEventToRnUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RTNGNBundleModuleTest : AppCase() {

    @Test
    fun opensAndClosesBundles() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        // The privacy consent is stored before SDKInit runs.
        MMKVHelper.put("IS_AGREE_PRIVACY", true)
        SDKInit.instance.init(app)
        val js = Js(app)
        PostEventToRnUtils.getInstance().reactContext = js
        PostEventToRnUtils.getInstance().setRnLoaded()
        val module = RTNGNBundleModule(ReactApplicationContext(app))

        module.openBundle("shop", "")
        // Builds the activity from the intent openBundle just started, so a live BundleActivity
        // exists when the current bundle name is read.
        val shop = Robolectric.buildActivity(BundleActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        assertEquals("shop", module.getCurrentBundleName())
        assertEquals("open", js.events.last().second.getString("type"))
        // Asking openOnlyBundle for the bundle that is already current starts no new activity.
        module.openOnlyBundle("shop", null)
        assertNull(shadowOf(app).nextStartedActivity)

        module.closeBundle()
        assertTrue(shop.get().isFinishing)
        // The current name is checked only after the finishing activity has been destroyed.
        shop.destroy()
        assertNull(module.getCurrentBundleName())
        assertEquals("gn_bundle_event" to "close", js.events.last().let { it.first to it.second.getString("type") })

        module.openBundle("cart", "")
        Robolectric.buildActivity(BundleActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // With cart open, closeAllBundle starts MainActivity with exactly CLEAR_TASK and NEW_TASK
        // as its flags.
        module.closeAllBundle()
        val home = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, home.flags)
    }
}
