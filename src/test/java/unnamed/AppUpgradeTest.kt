package unnamed

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import cn.com.dravavia.utils.MMKVHelper
import com.gardeno.R
import com.gardeno.upgrade.AppVersionBean
import com.google.gson.Gson
import com.ixmenix.IxmeNixAgent
import com.ixmenix.utils.SchemeExtend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.IotCloud
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class AppUpgradeTest {
    @Test
    fun checkShowsDialogThenWaitsSevenDaysAfterDecline() {
        val cloud = IotCloud().start()
        MMKVHelper.init(RuntimeEnvironment.getApplication())
        IxmeNixAgent.init("key", "secret", SchemeExtend.HTTP, cloud.host, true, false, "gardeno", true)
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun dialog() = shadowOf(Looper.getMainLooper()).idle().let { act.fragmentManager.findFragmentByTag("AppUpgrade") }

        AppUpgrade().checkAppVersion(WeakReference(act))
        val end = System.currentTimeMillis() + 5000
        while (dialog() == null && System.currentTimeMillis() < end) Thread.sleep(20)
        val view = dialog()!!.view!!
        assertEquals("发现新版本：9.9.9", view.findViewById<TextView>(R.id.actv_app_upgrade_version_name).text.toString())
        view.findViewById<View>(R.id.actv_app_upgrade_cancel).performClick()
        assertNull(dialog())
        cloud.stop()

        val bean = Gson().fromJson(cloud.version.toString(), AppVersionBean::class.java)
        AppUpgrade().showUpdateDialog(act, bean)
        assertNull(dialog())
        AppUpgrade().showUpdateDialog(act, bean, isRnCall = true)
        assertNotNull(dialog())
        dialog()!!.view!!.findViewById<View>(R.id.actv_app_upgrade_cancel).performClick()
        bean.level = 1
        AppUpgrade().showUpdateDialog(act, bean)
        assertEquals(View.VISIBLE, dialog()!!.view!!.findViewById<View>(R.id.actv_app_upgrade_force).visibility)
        // the activity may be gone by the time the reply arrives: nothing is shown
        AppUpgrade().showUpdateDialog(null, bean, isRnCall = true)
    }
}
