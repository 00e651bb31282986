package cn.com.dravavia.utils

import android.app.Application
import cn.com.dravavia.utils.log.GNSmartLog
import com.tencent.bugly.crashreport.CrashReport

/**
 * Crash reporting through Bugly, with the crash hook of GNSmartLog's strategy.
 */
object BugHelper {

    fun init(app: Application, buglyAppId: String, debug: Boolean) {
        CrashReport.initCrashReport(app, buglyAppId, debug, GNSmartLog.getBuglyUserStrategy() as CrashReport.UserStrategy)
    }
}
