/*
 * Converts dates to and from day and millisecond strings using two shared SimpleDateFormat
 * instances. These are not thread-safe, so each method that uses them is @Synchronized. format
 * builds its own formatter on each call and needs no lock.
 */
package cn.com.dravavia.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 格式化时间
 */
object FormatHelper {
    private val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    private val nowFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.CHINA)

    @Synchronized
    fun getStringByDay(data: Date = Date()): String {
        return dayFormat.format(data) ?: ""
    }

    @Synchronized
    fun getDayByString(data: String): Date? {
        return try {
            dayFormat.parse(data)
        } catch (e: Exception) {
            // Any parse failure gives null, which clearLogCache treats as time 0.
            null
        }
    }

    @Synchronized
    fun getStringByMilliSecond(data: Date = Date()): String {
        return nowFormat.format(data) ?: ""
    }

    fun format(pattern: String, data: Date = Date()): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(data) ?: ""
    }
}
