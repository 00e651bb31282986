/*
 * Records FPS, CPU and memory samples into three log files whose names share one timestamp.
 * startRecord starts all three recorders: a frame listener logs each FPS value, a CpuProfiler
 * callback logs the min and max rates, and a task scheduled through ThreadHelper samples memory
 * repeatedly. Each log line starts with the current epoch milliseconds, followed by
 * comma-separated values.
 */
package cn.com.dravavia.utils.system

import android.os.Debug

import cn.com.dravavia.utils.FileHelper
import cn.com.dravavia.utils.FormatHelper
import cn.com.dravavia.utils.ThreadHelper
import cn.com.dravavia.utils.system.fps.EventRelayImpl
import cn.com.dravavia.utils.system.fps.FpsTrack

import com.knightboost.cpuprofiler.CpuProfiler

import java.text.NumberFormat

object SystemInfoHelper {

    // Memory values are reported in KB
    private const val KB = 1.0

    private const val MB = 1024.0

    private const val GB = 1024 * 1024.0

    private val format = NumberFormat.getNumberInstance().apply {
        maximumFractionDigits = 2
    }

    /**
     * Read once when the object is initialised, so all three log files share this prefix.
     */
    private val time = FormatHelper.getStringByMilliSecond()

    private val fpsFile = FileHelper.LogHelper("${time}_fps.log")

    private val cpuFile = FileHelper.LogHelper("${time}_cpu.log")

    private val memoryFile = FileHelper.LogHelper("${time}_memory.log")

    private fun startRecordFps() {
        val relay = EventRelayImpl()

        relay.recordFps(true)
        relay.addFrameListener(FpsTrack {
            fpsFile.log("${System.currentTimeMillis()},${it}")
        })
    }

    /**
     * Each call starts a new set of recorders that write to the same three files.
     */
    fun startRecord() {
        startRecordFps()
        CpuProfiler { min, max ->
            val currentCpuRate = format.format(max)
            val minCpuRate = format.format(min)
            cpuFile.log("${System.currentTimeMillis()},$minCpuRate,$currentCpuRate")
        }.init()

        ThreadHelper.scheduleAtFixedRate(Runnable {
            val stat = getMemoryInfo()
            // Logs the raw total PSS in KB, then its formatted form; the line ends with a trailing
            // comma.
            memoryFile.log("${System.currentTimeMillis()},${stat.totalPss},${dataFormat(stat.totalPss)},")
        }, 100, 1000)
    }

    data class MemoryStat(
            val javaHeap: Int,
            val nativeHeap: Int,
            val code: Int,
            val stack: Int,
            val graphics: Int,
            val privateOther: Int,
            val system: Int,
            val totalPss: Int,
            val totalSwap: Int
    )

    private fun getMemoryInfo(): MemoryStat {
        val memoryInfo = Debug.MemoryInfo()
        Debug.getMemoryInfo(memoryInfo)
        /**
         * Stat values that don't parse as an Int are recorded as 0.
         */
        fun get(name:String): Int = memoryInfo.getMemoryStat(name).toIntOrNull() ?: 0
        return MemoryStat(
                get("summary.java-heap"),
                get("summary.native-heap"),
                get("summary.code"),
                get("summary.stack"),
                get("summary.graphics"),
                get("summary.private-other"),
                get("summary.system"),
                get("summary.total-pss"),
                get("summary.total-swap")
        )
    }


    /**
     * Treats count as KB: 512 falls in KB..MB and prints "512 KB", and 2048 prints "2 MB". Values
     * below 1, including 0, fall to else and print in GB, so 0 gives "0 GB".
     */
    fun dataFormat(count: Int): String {
        val originValue = count.toDouble()
        return when (originValue) {
            in KB..MB -> "${format.format(originValue / KB)} KB"
            in MB..GB -> "${format.format(originValue / MB)} MB"
            else -> "${format.format(originValue / GB)} GB"
        }
    }

}
