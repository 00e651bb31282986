/*
 * Drives LaunchActivity through its two start paths. On a first run the launch layout stays hidden
 * and the policy links open pages. Agreeing with the box unticked only shows a toast. Agreeing
 * with it ticked stores consent, runs SDK initialisation and shows a prompt whose cancel stores
 * push off and opens MainActivity. A returning user with stored consent sees the launch layout and
 * is forwarded to MainActivity.
 */
package com.gardeno.init

import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.CheckBox
import cn.com.dravavia.utils.MMKVHelper
import com.gardeno.MainActivity
import com.gardeno.R
import com.gardeno.testing.AppCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest : AppCase() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Each call removes the next recorded start from the queue, so null means nothing was started
     * since the last call.
     */
    private fun started() = shadowOf(app).nextStartedActivity

    @Test
    fun firstRunAsksConsentAndNotificationsThenOpensMain() {
        // SDKInit.instance is shared across tests, so its flag is reset to make this run take the
        // first-run path.
        SDKInit.instance.setInit(false)
        val act = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val box = act.findViewById<CheckBox>(R.id.agree_checkbox)
        assertEquals(View.GONE, act.findViewById<View>(R.id.launch_layout).visibility)

        act.privacy(box)
        assertEquals("https://apph5.company.example/pages/userAgreement/privacyPolicy.html", started().dataString)
        act.agreement(box)
        assertEquals("https://apph5.company.example/pages/userAgreement/userItems.html", started().dataString)

        act.agree(box)
        assertEquals("请先勾选同意《用户协议》和《隐私政策》", ShadowToast.getTextOfLatestToast())
        // A null here shows the consent key was never written, not merely written as false.
        assertNull(MMKVHelper.kv.decodeString("IS_AGREE_PRIVACY", null))
        assertNull(started())

        box.isChecked = true
        act.agree(box)
        assertTrue(MMKVHelper.kv.decodeBool("IS_AGREE_PRIVACY", false))
        // The prompt appears asynchronously, so the looper is run until its confirm button exists
        // in the window.
        waitFor { act.window.decorView.findViewById<View>(R.id.tv_confirm) != null }
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification channel with id 1 is taken as the sign that SDKInit.init ran during
        // agree.
        assertNotNull("SDKInit.init ran", notifications.getNotificationChannel("1"))
        assertNull(started())

        act.window.decorView.findViewById<View>(R.id.tv_cancel).performClick()
        // The default of true makes this fail if cancel never wrote the key.
        assertEquals(false, MMKVHelper.kv.decodeBool("bull_push", true))
        assertEquals(MainActivity::class.java.name, started().component!!.className)
        assertTrue(act.isFinishing)
    }

    @Test
    fun returningUserGoesStraightToMain() {
        MMKVHelper.put("IS_AGREE_PRIVACY", true)
        val act = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.launch_layout).visibility)
        // Forwarding is not finished within setup, so the test waits for the activity to finish
        // before reading the started intent.
        waitFor { act.isFinishing }
        assertEquals(MainActivity::class.java.name, started().component!!.className)
    }
}
