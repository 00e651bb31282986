/*
 * Lays out the app's private storage under Context.getFilesDir(): file, cache and config folders,
 * plus a Log folder. The Log folder holds one fixed log folder and one dated folder per day, each
 * with log and track subfolders. Every directory getter creates its folder when it is missing, so
 * returned paths can be written at once. LogHelper collects text in memory and appends it to
 * today's track file on an IO coroutine. When the day string changes, it moves to the new day's
 * folder and starts clearLogCache, which deletes dated folders older than three days.
 */
package cn.com.dravavia.utils

import cn.com.dravavia.utils.log.GNSmartLog
import com.blankj.utilcode.util.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

object FileHelper {

    private fun getRootDir(): File = Utils.getApp().filesDir // Context.getFilesDir()

    fun getFileDir(): File {
        val dir = File(getRootDir(), "file")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /**
     * App 日志，不需要权限请求
     */
    fun getLogDir(): File {
        // This sits inside getLogFilesDir. "log" does not parse as a date, so clearLogCache
        // skips it by name and keeps its contents.
        val dir = File(getLogFilesDir(), "log")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    fun getCacheDir(): File {
        val dir = File(getRootDir(), "cache")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    fun getConfigDir(): File {
        val dir = File(getRootDir(), "config")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }


    //region 操作方法

    /**
     * 清除 缓存
     */
    fun clearCache(): Boolean {
        // Deletes the cache folder itself, not just its contents, and the next getCacheDir call
        // recreates it. It returns false if any entry could not be removed.
        return getCacheDir().deleteRecursively()
    }

    //endregion

    //region 按文件名获取文件

    /**
     * 获取 文件
     */
    fun getFile(fileName: String): File {
        return File(getFileDir(), fileName)
    }

    /**
     * 获取 缓存文件
     */
    fun getCacheFile(fileName: String): File {
        return File(getCacheDir(), fileName)
    }

    /**
     * 获取 日志
     */
    fun getLogFile(fileName: String): File {
        return File(getLogDir(), fileName)
    }

    /**
     * 获取 配置
     */
    fun getConfigFile(fileName: String): File {
        return File(getConfigDir(), fileName)
    }

    //endregion

    /**
     * App 日志，不需要权限请求
     */
    fun getLogFilesDir(): File {
        val dir = File(getRootDir(), "Log")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /**
     * App 缓存，不需要权限请求
     */
    fun getCacheFilesDir(): File? {
        // Unlike the other folders, this one is in app-specific external storage, and the call
        // returns null when that storage is unavailable.
        val dir = Utils.getApp().getExternalFilesDir("Cache")
        return dir
    }

    //region 文件清理

    /**
     * 递归清理修改时间早于 lastModified 的缓存文件。
     * 在 IO 线程处理。
     */
    private suspend fun clearCacheFile(dir: File, lastModified: Long) {
        // Each level of recursion switches to the IO dispatcher again. Only plain files older than
        // lastModified are deleted, so directories remain even when they are emptied.
        withContext(Dispatchers.IO) {
            if (dir.isDirectory) {
                dir.listFiles()?.forEach {
                    clearCacheFile(it, lastModified)
                }
            } else if (dir.isFile && (dir.lastModified() < lastModified)) {
                dir.deleteRecursively()
            }
        }
    }
    //endregion

    //region 日志文件操作

    /**
     * 清理超过 3 天的日志
     */
    fun clearLogCache() {
        ThreadHelper.launch(Dispatchers.IO) {
            // 1000*60*60*24*3 = 259,200,000 ms still fits in an Int, so the cutoff is exactly 72
            // hours before now.
            val cacheDate = System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 3 // 超过 3天
            val fileNames = FileHelper.getLogFilesDir().list() ?: return@launch
            for (fileName in fileNames) {
                if (fileName == "log") continue
                // 无法解析为日期的文件名按最早时间处理
                if ((FormatHelper.getDayByString(fileName)?.time ?: 0L) < cacheDate) {
                    val file = File(FileHelper.getLogFilesDir(), fileName)
                    GNSmartLog.d("删除历史日志文件 ${file.path}")
                    file.deleteRecursively()
                }
            }
        }
    }

    /**
     * app 某天 产生的 日志
     */
    object Today {
        private fun getTodayLogFileDir(dir: String): File {
            val dirFile = File(FileHelper.getLogFilesDir(), "${FormatHelper.getStringByDay()}/$dir")
            dirFile.mkdirs()
            return dirFile
        }

        fun getLogDir(): File {
            return getTodayLogFileDir("log")
        }

        /**
         * 获取当天的 Log 轨迹日志
         */
        fun getSystemTrackDir(): File {
            return getTodayLogFileDir("track")
        }
    }

    class LogHelper(private val name: String) {
        private val buffer: StringBuffer = StringBuffer(1024)
        private var today = FormatHelper.getStringByDay()
        private var logFile = File(Today.getSystemTrackDir(), name)

        /**
         * This is called only inside writeToFile's lock, so the day check and the swap of today
         * and logFile happen for one write at a time. A day change also starts log cleanup.
         */
        private fun getFile(): File {
            return if (today == FormatHelper.getStringByDay()) {
                logFile
            } else {
                today = FormatHelper.getStringByDay()
                logFile = File(Today.getSystemTrackDir(), name)
                FileHelper.clearLogCache()
                logFile
            }
        }

        /**
         * 记录日志，无格式要求
         */
        fun log(tag: String, message: String) {
            log(tag + message)
        }

        /**
         * 记录日志，无格式要求
         */
        fun log(message: String) {
            buffer.append(message + " \n")
            // Text stays in memory until the buffer passes 1024 characters, so shorter output
            // reaches disk only after later calls push it over.
            if (buffer.length > 1024) {
                writeToFile()
            }
        }

        private fun writeToFile() {
            ThreadHelper.launch(Dispatchers.IO) {
                // The outer lock keeps writes from overlapping in the file. The inner lock makes
                // reading and clearing the buffer one step, so a log call cannot append between
                // them and have its text lost.
                synchronized(this@LogHelper) {
                    val log: String
                    synchronized(buffer) {
                        log = buffer.toString()
                        buffer.setLength(0)
                    }
                    val file = getFile()
                    OutputStreamWriter(FileOutputStream(file, true), Charsets.UTF_8).buffered().use {
                        it.append(log)
                        it.flush()
                    }
                }
            }
        }

    }
    //endregion
}
