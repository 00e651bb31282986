/*
 * Wraps the Mars xlog Log facade as one app-wide logger. initXLog clears the log cache, installs
 * the shared Xlog instance as Log's implementation, opens an asynchronous debug-level file
 * appender and writes a device and app summary as the first entry. The level methods forward
 * straight to Log, and flush, close and restart manage the appender.
 */
package cn.com.dravavia.utils.log

import cn.com.dravavia.utils.FileHelper

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.RomUtils
import com.blankj.utilcode.util.Utils
import com.tencent.mars.xlog.Log
import com.tencent.mars.xlog.Xlog

import android.os.Build

import java.io.File
import java.util.Arrays

object XLog {
    private val zipPath = Utils.getApp().cacheDir.path + "/gnLog/tmp/"
    private val TAG = XLog.javaClass.name
    /**
     * The same Xlog instance is handed to Log.setLogImp on every init, so restart reuses it rather
     * than building a new one.
     */
    private val xLog = Xlog()

    // Mars's native libraries (c++_shared, marsxlog) are not loaded: this build's Xlog is the
    // Java stand-in in stubs/com/tencent/mars/xlog.

    fun restart() {
        android.util.Log.d(TAG, "restart")
        // Flushing before closing writes out entries still buffered by the async appender, so they
        // survive the close. The reopen passes false, so console output is off after a restart
        // whatever the first init chose.
        flush()
        close()
        initXLog(false)
    }

    fun initXLog(enableLogcat: Boolean, storeDays: Int = 3) {
        // Cache cleanup runs before the appender opens on the cache directory below.
        FileHelper.clearLogCache()
        Log.setLogImp(xLog)
        // enableLogcat decides whether entries are also echoed to the console alongside the files.
        Log.setConsoleLogOpen(enableLogcat)
        //日志文件路径
        Log.appenderOpen(
            Xlog.LEVEL_DEBUG,
            Xlog.AppednerModeAsync,
            FileHelper.getCacheDir().path,
            FileHelper.Today.getLogDir().path,
            AppUtils.getAppName(),
            0
        )
        // The device and app summary is the first entry written after each init.
        d(TAG, appInfo)
    }

    /**
     * 重写debug
     * @param tag
     * @param msg
     */
    fun d(tag: String = "", msg: String = "") {
        Log.d(tag, msg)
    }

    /**
     * 重写error
     * @param tag
     * @param msg
     */
    fun e(tag: String = "", msg: String = "") {
        Log.e(tag, msg)
    }

    fun a(tag: String = "", msg: String = "") {
        // a writes through Log.f, the fatal level.
        Log.f(tag, msg)
    }

    fun i(tag: String = "", msg: String = "") {
        Log.i(tag, msg)
    }

    fun v(tag: String = "", msg: String = "") {
        Log.v(tag, msg)
    }

    fun w(tag: String = "", msg: String = "") {
        Log.w(tag, msg)
    }

    fun flush() {
        // Pushes entries buffered by the async appender out to the log files.
        Log.appenderFlush()
    }

    fun close() {
        Log.appenderClose()
    }


    private fun deleteFolder(folder: File): Boolean {
        if (folder.isDirectory) {
            folder.listFiles()?.forEach { file -> deleteFolder(file) }
        }
        return folder.delete()
    }

    /**
     * This is a getter, not a stored value, so every read runs the Build, AppUtils, DeviceUtils,
     * PhoneUtils and RomUtils queries again. Each line holds a label and a value and ends with a
     * newline.
     */
    private val appInfo: String
        get() {
            val stringBuilder = StringBuilder()
            stringBuilder.append("设备型号：" + Build.MODEL).append("\n")
            stringBuilder.append("设备品牌：" + Build.BRAND).append("\n")
            stringBuilder.append("设备系统版本：" + Build.VERSION.RELEASE).append("\n")
            stringBuilder.append("名称:" + AppUtils.getAppName()).append("\n")
            stringBuilder.append("VersionName:" + AppUtils.getAppVersionName()).append("\n")
            stringBuilder.append("VersionCode:" + AppUtils.getAppVersionCode()).append("\n")
            stringBuilder.append("PackageName:" + AppUtils.getAppPackageName()).append("\n")
            stringBuilder.append("isRoot:" + DeviceUtils.isDeviceRooted()).append("\n")
            stringBuilder.append("ABIs:" + Arrays.toString(DeviceUtils.getABIs())).append("\n")
            stringBuilder.append("平板:" + DeviceUtils.isTablet()).append("\n")
            stringBuilder.append("手机:" + PhoneUtils.isPhone()).append("\n")
            stringBuilder.append("模拟器:" + DeviceUtils.isEmulator()).append("\n")
            stringBuilder.append("Rom:" + RomUtils.getRomInfo()).append("\n")
            stringBuilder.append("UtilsVersion:2.3.3").append("\n")
            return stringBuilder.toString()
        }
}
