package unnamed

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import cn.com.dravavia.utils.MMKVHelper
import com.gardeno.R
import com.gardeno.upgrade.AppVersionBean
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppUpgradeReuseTest {
    @Test
    fun aDialogKeptBackByTheWeekShowsTheLaterVersion() {
        MMKVHelper.init(RuntimeEnvironment.getApplication())
        MMKVHelper.put("mos_app_upgrade_pre_tip_timestamp", System.currentTimeMillis())
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun bean(v: String) = Gson().fromJson("{latestVersion:'$v',appUrl:'https://example.invalid/app.apk'}", AppVersionBean::class.java)

        val upgrade = AppUpgrade()
        upgrade.showUpdateDialog(act, bean("1.0.1"))
        upgrade.showUpdateDialog(act, bean("1.0.2"), isRnCall = true)
        shadowOf(Looper.getMainLooper()).idle()
        val view = act.fragmentManager.findFragmentByTag("AppUpgrade").view!!
        assertEquals("发现新版本：1.0.2", view.findViewById<TextView>(R.id.actv_app_upgrade_version_name).text.toString())
    }
}
