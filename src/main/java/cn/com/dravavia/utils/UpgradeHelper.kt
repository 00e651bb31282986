/*
 * Installs a downloaded APK right away when the app is in the foreground, and otherwise waits for
 * its next return to the foreground. The forced upgrade opens a link in a viewing activity and by
 * default exits the app.
 */
package cn.com.dravavia.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import cn.com.dravavia.utils.log.GNSmartLog
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import java.io.File

object UpgradeHelper {
    private const val TAG = "UpgradeHelper"

    fun installApk(apkFile: File) {
        GNSmartLog.e(TAG, "开始升级!")
        if (!apkFile.exists()) {
            ToastUtils.showLong("apk file is not exists!")
            return
        }
        if (AppUtils.isAppForeground()) {
            AppUtils.installApp(apkFile)
        } else {//等应用回到前台再安装
            AppUtils.registerAppStatusChangedListener(object : Utils.OnAppStatusChangedListener {
                override fun onForeground(activity: Activity?) {
                    // Unregistering first makes the install happen once, not on every later return
                    // to the foreground.
                    AppUtils.unregisterAppStatusChangedListener(this)
                    AppUtils.installApp(apkFile)
                }

                override fun onBackground(activity: Activity?) {
                }
            })
        }
    }

    /**
     * 使用浏览器强制升级。
     *
     */
    @JvmOverloads
    fun forceUpgrade(appUrl: String, closeApp: Boolean = true) {
        val uri = Uri.parse(appUrl)
        ActivityUtils.startActivity(Intent(Intent.ACTION_VIEW, uri))
        // The exit follows the start call immediately, so the opened link remains as the app goes
        // away.
        if (closeApp) {
            AppUtils.exitApp()
        }
    }
}
