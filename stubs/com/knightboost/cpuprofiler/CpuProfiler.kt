// Stand-in for CpuProfiler (com.knightboost.cpuprofiler, GitHub-only, not served): after init()
// it samples this process's CPU time from /proc/self/stat once a second and reports the lowest
// and the latest usage (percent of one core) seen so far.
package com.knightboost.cpuprofiler

import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class CpuProfiler(private val callback: (Double, Double) -> Unit) {
    private var lastCpu = -1L
    private var lastWall = 0L
    private var min = Double.MAX_VALUE

    fun init() {
        Executors.newSingleThreadScheduledExecutor { Thread(it, "CpuProfiler").apply { isDaemon = true } }
            .scheduleAtFixedRate({ sample() }, 0, 1, TimeUnit.SECONDS)
    }

    private fun sample() {
        val fields = runCatching { File("/proc/self/stat").readText().substringAfterLast(')').trim().split(' ') }.getOrNull() ?: return
        // utime and stime, in clock ticks (100 a second)
        val cpu = (fields.getOrNull(11)?.toLongOrNull() ?: return) + (fields.getOrNull(12)?.toLongOrNull() ?: return)
        val wall = System.nanoTime()
        if (lastCpu >= 0) {
            val rate = (cpu - lastCpu) * 10_000_000.0 / (wall - lastWall) * 100
            if (rate < min) min = rate
            callback(min, rate)
        }
        lastCpu = cpu
        lastWall = wall
    }
}
