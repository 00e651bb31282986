/*
 * Initializes the library's helpers from an Application and exposes them through one object.
 * Either init overload sets up Utils, the local logger and MMKVHelper, and may also set up the bug
 * helper. Only the Option overload stores its settings.
 */
package cn.com.dravavia.utils

import android.app.Application
import cn.com.dravavia.utils.eventbus.GnBus
import cn.com.dravavia.utils.log.GNSmartLog
import com.blankj.utilcode.util.Utils

object GnUtils {

    /**
     * Set only by init(context, option), so getDefaultEventKey throws unless that overload ran first.
     */
    private lateinit var option: GnUtils.Option
    /** 20M */
    const val LOG_MAX_LENGTH = 1024 * 1024 * 20L // 本地日志最大容量
    /** 3天 */
    const val LOG_SAVE_TIME = 3 * 24 * 3600 * 1000 // 日志保留3天

    val bugHelper: BugHelper
        get() = BugHelper

    val upgradeHelper
        get() = UpgradeHelper

    val permissionUtilsExt: PermissionUtilsExt get() = PermissionUtilsExt

    var permissionDialogUrl = "https://cdn.example/e77c68e4b8da79d4e56df2fb2a07603c.gif"

    fun getDefaultEventKey() = option.defaultEventKey

    val callbackHelper: GNAffairsManager get() = GNAffairsManager

    fun init(context: Application, option: Option) {
        this.option = option
        Utils.init(context)
        GNSmartLog.initLocalLogger(option.printLog, option.saveLog)
        // Reading the property touches the MMKVHelper object, so the object is initialized before
        // its init call.
        kvHelper
        MMKVHelper.init(context)
        bugHelper.init(context, option.buglyAppId, option.printLog)
    }

    fun init(context: Application, openLog: Boolean, buglyAppId: String) {
        Utils.init(context)
        GNSmartLog.initLocalLogger(openLog, openLog)
        kvHelper
        MMKVHelper.init(context)
        // An empty id skips the bug helper entirely.
        if (buglyAppId.isNotEmpty()) {
            bugHelper.init(context, buglyAppId, openLog)
        }
    }

    val fileHelper: FileHelper get() = FileHelper

    /**
     * Builds a new TLVHelper on every access, unlike the other accessors.
     */
    val tlvHelper: TLVHelper get() = TLVHelper()

    val versionHelper: VersionUtils get() = VersionUtils

    val kvHelper: MMKVHelper get() = MMKVHelper

    val arrayHelper: ArrayTool get() = ArrayTool

    val eventBus: GnBus get() = GnBus

    val threadHelper: ThreadHelper get() = ThreadHelper

    /**
     * This and the next two accessors return a Class object, not an instance.
     */
    val cipherHelper: Class<AesUtil> get() = AesUtil::class.java

    val digitalUtils: Class<DigitalUtils> get() = DigitalUtils::class.java

    val logHelper: Class<GNSmartLog> get() = GNSmartLog::class.java

    data class Option(
            val printLog: Boolean, //是否打印日志
            val saveLog: Boolean, //是否保存日志
            val buglyAppId: String, //bugly注册Id
            val defaultEventKey: String = "DEFAULT_EVENT_KEY" //事件总线默认key
    )
}
