/*
 * Shows PermissionBackgroundDialog over an Activity and checks both ways of dismissing it: the
 * cancel button, and a tap on the dialog's own view outside its content. In both cases the
 * callback receives false and the dialog's views leave the window. Each test goes through show(),
 * which prepares Utils and the Activity and pumps the main looper before any view lookup.
 */
package cn.com.dravavia.utils.dialog

import android.app.Activity
import android.os.Looper
import android.view.View
import cn.com.dravavia.utils.PermissionUtilsExt
import com.blankj.utilcode.util.Utils
import com.dravavia.utils.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionBackgroundDialogTest {

    /**
     * Builds and resumes a plain Activity, then shows the dialog and pumps the main looper 20
     * times with 20 ms pauses so the dialog is attached; the returned decor view is where its
     * views are then found.
     */
    private fun show(callback: PermissionUtilsExt.Callback): View {
        Utils.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        PermissionBackgroundDialog.show(callback)
        for (i in 0 until 20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return activity.window.decorView
    }

    @Test
    fun cancelCompletesWithFalseAndCloses() {
        var granted: Boolean? = null
        val decor = show { granted = it }
        decor.findViewById<View>(R.id.cancel).performClick()
        assertEquals(false, granted)
        // After closing, the cancel button is no longer in the decor view, so the lookup returns
        // null.
        assertNull(decor.findViewById(R.id.cancel))
    }

    @Test
    fun tapOutsideTheContentCompletesWithFalseAndCloses() {
        var granted: Boolean? = null
        val decor = show { granted = it }
        // Walks up the parents of the cancel button to the first one that is the
        // PermissionBackgroundDialog itself and clicks it, which stands for a tap outside the
        // content.
        generateSequence(decor.findViewById<View>(R.id.cancel)) { it.parent as? View }.first { it is PermissionBackgroundDialog }.performClick()
        assertEquals(false, granted)
        assertNull(decor.findViewById(R.id.cancel))
    }
}
