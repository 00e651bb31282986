/*
 * Checks CustomDialogHelper on a Robolectric activity. A shown dialog's title and HTML body are
 * read back from the activity's decor view, and a blank button text hides that button. Confirming,
 * or calling dismiss, removes the dialog, and confirming also reports through the listener.
 */
package com.dravavia.common.dialog

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.Utils
import com.dravavia.common.R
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
class CustomDialogHelperTest {

    /**
     * Runs the main looper dry twenty times with 20 ms sleeps, about 400 ms of real time, so
     * posted show and dismiss work finishes before the views are checked.
     */
    private fun settle() {
        for (i in 0 until 20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun dialogShowsTextsReportsConfirmAndDismisses() {
        Utils.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val decor = activity.window.decorView
        var confirmed: Boolean? = null
        CustomDialogHelper.showDialog("Title", "<b>Body</b>", "", "OK", 1, object : CustomDialogHelper.OnEventListener {
            override fun onDismiss(isConfirm: Boolean) {
                confirmed = isConfirm
            }
        })
        settle()
        assertEquals("Title", decor.findViewById<TextView>(R.id.tv_title).text.toString())
        // The body is rendered as HTML, so "<b>Body</b>" shows only "Body".
        assertEquals("Body", decor.findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals(View.GONE, decor.findViewById<TextView>(R.id.tv_cancel).visibility)
        decor.findViewById<TextView>(R.id.tv_confirm).performClick()
        assertEquals(true, confirmed)
        // Once the dialog is confirmed, its views are gone from the decor view.
        assertNull(decor.findViewById(R.id.tv_title))

        CustomDialogHelper.showDialog("Again", "", "No", "", 0, object : CustomDialogHelper.OnEventListener {
            override fun onDismiss(isConfirm: Boolean) {}
        })
        settle()
        assertTrue(decor.findViewById<View>(R.id.tv_title) != null)
        CustomDialogHelper.dismiss()
        settle()
        assertNull(decor.findViewById(R.id.tv_title))
    }
}
