/*
 * Routes app log calls to logcat and to XLog, keeps a text buffer for raw lines, and hooks Bugly
 * crash reporting so that a crash is logged, flushed and followed by a logcat dump. initialize
 * sets the logcat threshold and the save flag; until it runs, the threshold is DEBUG and saving is
 * on. The level methods go through println, which filters logcat output by printLevel but passes
 * every message to writeToBuffer, where isSave decides whether XLog gets it. getLogZip collects
 * recent per-day log folders into one zip file.
 */
package cn.com.dravavia.utils.log

import android.util.Log

import cn.com.dravavia.utils.FileHelper
import cn.com.dravavia.utils.FormatHelper
import cn.com.dravavia.utils.ThreadHelper
import cn.com.dravavia.utils.eventbus.GNUserEventMessage

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.RomUtils
import com.blankj.utilcode.util.ThrowableUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.ZipUtils
import com.tencent.bugly.BuglyStrategy
import com.tencent.bugly.crashreport.CrashReport

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 将各个平台的信息转换成统一的格式
 */
object LogCooker {

    /**
     * Used only by getNowTime; seconds and milliseconds are separated by a colon.
     */
    private val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.CHINA)
    private val LOG_LEVEL = arrayOf("VERBOSE", "DEBUG", "INFO", "WARN", "ERROR", "ASSERT")
    private var today= FormatHelper.getStringByDay()
    /**
     * Filled only by s(); writeToFile empties it into save.log once it holds 20 KB or when forced.
     */
    private val buffer:StringBuffer = StringBuffer()
    /**
     * Messages below this priority skip logcat but are still passed on for saving.
     */
    private var printLevel:Int = Log.DEBUG
    /**
     * When false, writeToBuffer and s() drop every message.
     */
    private var isSave = true
    private val isInit : AtomicBoolean = AtomicBoolean(false)

    fun initialize(logLevel:Int,isSave:Boolean){
        // Only the first call takes effect; later calls return here even with different arguments.
        if (!isInit.compareAndSet(false, true)){
            return
        }
        printLevel = logLevel
        this.isSave = isSave
        with(XLog){
            // Schedules repeated XLog.restart() calls through ThreadHelper with the arguments 1
            // and 1000*60*60 = 3,600,000.
            ThreadHelper.scheduleWithFixedDelay({
                restart()
            },1, 1000*60*60)
        }
    }

    fun isSave() = isSave

    /**
     * True when printLevel is DEBUG (3) or higher, so a threshold of VERBOSE (2) gives false.
     */
    fun isPrintLog() = printLevel >= 3

    fun uncaughtException(crashType:Int,errorType:String,errorMessage:String,errorStack:String){

        GNUserEventMessage("gnevent_develope_crash").sendWithMessage(errorMessage)

        // Goes through writeToBuffer, so the crash text reaches XLog only while isSave is true.
        writeToBuffer(Log.ERROR,"","""
                    -------------- Crash Info -----------
                    $crashType
                    $errorType
                    $errorMessage
                    $errorStack
                """.trimIndent())
        // The forced write flushes whatever s() buffered, even if it is below 20 KB.
        writeToFile(true)

        val mLogcatArgs = ArrayList<String>()
        mLogcatArgs.add("logcat")
        mLogcatArgs.add("-d")
        // Runs logcat -d, which dumps the current log and exits, into Crash_<millis>.log in
        // today's log folder with stderr merged in; start() is not waited on.
        ProcessBuilder(mLogcatArgs).directory(FileHelper.getLogFilesDir())
                .redirectOutput(File(FileHelper.Today.getLogDir(),"Crash_${System.currentTimeMillis()}.log"))
                .redirectErrorStream(true)
                .start()
    }

    fun th(tag: String, throwable:Throwable):Int{
        // The stack trace is logged at ERROR, so logcat shows it unless printLevel is ASSERT.
        println(Log.ERROR, tag, getStackTraceString(throwable))
        writeToFile(true)
        return 0
    }

    private fun println(priority: Int, tag: String, msg: String){
        // With printLevel DEBUG (3), a v() call at VERBOSE (2) skips logcat but still goes to
        // save.
        if (priority >= printLevel) {
            Log.println(priority, tag, msg)
        }
        save(priority, tag, msg)
    }

    private fun getAppInfo():String{
        val msgs = StringBuilder()
        msgs.append("Happy everyday " + getNowTime()).appendLine()
        val model = android.os.Build.MODEL // 手机型号
        val brand = android.os.Build.BRAND // 手机品牌
        val version = android.os.Build.VERSION.RELEASE
        msgs.append("设备型号：$model").appendLine()
        msgs.append("设备品牌：$brand").appendLine()

        msgs.append("设备系统版本：$version").appendLine() //设备系统版本号
        msgs.append("名称:${AppUtils.getAppName()}").appendLine()
        msgs.append("VersionName:${AppUtils.getAppVersionName()}").appendLine()
        msgs.append("VersionCode:${AppUtils.getAppVersionCode()}").appendLine()
        msgs.append("PackageName:${AppUtils.getAppPackageName()}").appendLine()
        msgs.append("isRoot:${DeviceUtils.isDeviceRooted()}").appendLine()
        msgs.append("ABIs:${Arrays.toString(DeviceUtils.getABIs())}").appendLine()
        msgs.append("平板:${DeviceUtils.isTablet()}").appendLine()
        msgs.append("手机:${PhoneUtils.isPhone()}").appendLine()
        msgs.append("模拟器:${DeviceUtils.isEmulator()}").appendLine()
        msgs.append("Rom:${RomUtils.getRomInfo()}").appendLine()

        return msgs.toString()
    }

    fun getStackTraceString(throwable: Throwable): String{
        val msgs = StringBuilder()
        msgs.append("---------------Crash Info-------------").appendLine()
        msgs.append(ThrowableUtils.getFullStackTrace(throwable)).appendLine()

        return msgs.toString()
    }

    fun log(priority: Int, tag: String, msg: String) {
        println(priority, tag, msg)
    }
    fun save(priority: Int, tag: String, msg: String) {
        writeToBuffer(priority, tag, msg)
    }

    fun log(tag: String, msg: String, tr: Throwable) {
        // The tag and the message are joined as the tag, e.g. "A" and "b" become the tag "Ab".
        th(tag + msg, tr)
    }

    fun v(tag: String, msg: String) {
        println(Log.VERBOSE, tag, msg)
    }

    fun d(tag: String, msg: String) {
        println(Log.DEBUG, tag, msg)
    }

    fun s(msg: String) {
        if (!isSave) return

        // StringBuffer methods are synchronized, so appends here can run alongside writeToFile.
        buffer.append(msg)
                .appendLine()
        writeToFile()
    }

    fun p(tag: String, msg: String) {
        println(Log.VERBOSE, tag, msg)
    }

    fun i(tag: String, msg: String) {
        println(Log.INFO, tag, msg)
    }

    fun w(tag: String, msg: String) {
        println(Log.WARN, tag, msg)
    }

    fun e(tag: String, msg: String) {
        println(Log.ERROR, tag, msg)
    }

    fun log(log:String){
        println(Log.INFO,"",log)
    }

    fun f(tag: String, msg: String) {
        // Goes straight to XLog, skipping logcat whatever printLevel is.
        writeToBuffer(Log.DEBUG, tag, msg)
    }

    private fun writeToBuffer(level: Int, tag: String, msg: String = "") {
        if (!isSave) return

        // Priorities other than VERBOSE through ASSERT (2 to 7) match no branch and are dropped.
        when (level) {
            Log.VERBOSE -> XLog.v(tag, msg)
            Log.DEBUG -> XLog.d(tag, msg)
            Log.INFO -> XLog.i(tag, msg)
            Log.WARN -> XLog.w(tag, msg)
            Log.ERROR -> XLog.e(tag, msg)
            Log.ASSERT -> {
                XLog.a(tag, msg)
            }
        }
    }

    //buffer达到阈值或强制时清空buffer
    private fun writeToFile(forcibly:Boolean = false) {

        val array = buffer
        // Locks the buffer so that the length check, the file append and the clear act on the same
        // contents.
        synchronized(array) {
            if (array.isEmpty()) return

            //小于20K,不写入
            if (!forcibly && array.length < 20 * 1024) return

            // With 10,000 buffered chars and forcibly false, nothing is written; at 20,480 chars
            // or more, the whole buffer is appended to save.log and then cleared.
            File(FileHelper.Today.getLogDir(), "save.log").appendText(array.toString())
            array.setLength(0)
        }


    }

    private fun getNowTime(): String {
        val date = Date()

        return formatter.format(date)
    }

    fun getBuglyUserStrategy(): BuglyStrategy {
        // Works because CrashReport.UserStrategy is a subclass of BuglyStrategy.
        return getUserStrategy() as BuglyStrategy
    }

    fun getUserStrategy(): CrashReport.UserStrategy {
        val strategy = CrashReport.UserStrategy(Utils.getApp())

        // Bugly calls this when it starts handling a crash; our crash logging runs first, then the
        // default extra data is returned.
        strategy.setCrashHandleCallback(object : CrashReport.CrashHandleCallback() {
            override fun onCrashHandleStart(crashType: Int, errorType: String?, errorMessage: String?, errorStack: String?): MutableMap<String, String>? {
                // Null fields become empty strings because uncaughtException takes non-null
                // parameters.
                uncaughtException(crashType, errorType ?: "", errorMessage ?: "", errorStack ?: "")
                return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack)
            }
        })
        strategy.setBuglyLogUpload(true)

        strategy.setEnableRecordAnrMainStack(true)
        strategy.setEnableCatchAnrTrace(true)
        return strategy
    }

    /**
     * 获取差点的zip包
     * @param dataRange 近几天
     * @param start 起始时间
     * @return 返回压缩包文件
     */
    fun getLogZip(dataRange:Int = 3,start: Calendar = Calendar.getInstance()): File? {

        // Flushes XLog first so that pending entries are on disk in the folders being zipped.
        XLog.flush()
        val logDirs = FileHelper.getLogFilesDir()
        val files:ArrayList<File> = ArrayList()
        // The same cache file name is reused on every call, so it is deleted before zipping.
        val zipFile = FileHelper.getCacheFile("log.zip")
        //上一个log文件还存在，删除
        zipFile.delete()
        //逐个文件夹获取，查到了就添加
        val calendar = Calendar.getInstance()
        // Copies start into a new Calendar so that stepping back by days leaves the caller's
        // object unchanged.
        calendar.time = start.time
        // With the default dataRange of 3, the folders for the start day, the day before and two
        // days before are checked, and only those that exist are added.
        for (i in 0 until dataRange){
            //获取下一个文件夹
            val latestDirName = FormatHelper.getStringByDay(calendar.time)
            log("寻找下一个文件夹${latestDirName}")

            val latestDir = File(logDirs, latestDirName)
            if (latestDir.exists()){
                files.add(latestDir)
            }
            //天数减一
            calendar.add(Calendar.DAY_OF_MONTH, -1)
        }

        //同步执行
        val result = ZipUtils.zipFiles(files,zipFile)
        log("压缩后大小${zipFile.length()}")
        // On failure the partial zip is removed and null is returned; callers must handle null.
        if (!result){
            //压缩失败，删除压缩产生的文件
            zipFile.delete()
            return null
        }

        return zipFile
    }

    fun clearLog(){
        //获取log文件夹
        FileHelper.getLogFilesDir()
    }
}
