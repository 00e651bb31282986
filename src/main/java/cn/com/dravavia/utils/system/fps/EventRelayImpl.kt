/*
 * Counts frames through Choreographer callbacks and hands each window's count to every FpsTrack.
 * recordFps switches counting on or off on the main looper, and doFrame re-posts itself only while
 * recording is set.
 */
package cn.com.dravavia.utils.system.fps

import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Counts Choreographer frames and reports the frames of each second to the listeners.
 */
class EventRelayImpl : Choreographer.FrameCallback {
    private val listeners = CopyOnWriteArrayList<FpsTrack>()
    private var recording = false
    private var frames = 0
    private var windowStart = 0L

    fun addFrameListener(listener: FpsTrack) {
        listeners.add(listener)
    }

    fun recordFps(record: Boolean) {
        Handler(Looper.getMainLooper()).post {
            if (record == recording) return@post
            recording = record
            frames = 0
            windowStart = 0L
            // Removing before posting means a quick stop-then-start never leaves two callbacks
            // queued, which would double the count.
            Choreographer.getInstance().removeFrameCallback(this)
            if (record) Choreographer.getInstance().postFrameCallback(this)
        }
    }

    override fun doFrame(frameTimeNanos: Long) {
        if (!recording) return
        // Zero marks an unopened window, so the first frame after a start opens it.
        if (windowStart == 0L) windowStart = frameTimeNanos
        frames++
        if (frameTimeNanos - windowStart >= 1_000_000_000L) {
            listeners.forEach { it.onFps(frames) }
            frames = 0
            windowStart = frameTimeNanos
        }
        Choreographer.getInstance().postFrameCallback(this)
    }
}
