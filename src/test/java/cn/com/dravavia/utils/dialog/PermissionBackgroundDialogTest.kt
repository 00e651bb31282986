package cn.com.dravavia.utils.dialog

import android.app.Activity
import android.os.Looper
import android.view.View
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

    @Test
    fun cancelCompletesWithFalseAndCloses() {
        Utils.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var granted: Boolean? = null
        PermissionBackgroundDialog.show { granted = it }
        for (i in 0 until 20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val decor = activity.window.decorView
        decor.findViewById<View>(R.id.cancel).performClick()
        assertEquals(false, granted)
        assertNull(decor.findViewById(R.id.cancel))
    }
}
