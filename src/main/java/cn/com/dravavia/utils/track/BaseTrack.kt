/*
 * Scores recent events of one kind and raises an alert level from the total. addTracking has the
 * subclass price each event, adds it to the events from the last two minutes, and lets the
 * subclass turn the summed score into a TrackAlert. That alert is posted on a bus channel named
 * after the track type only when it changes. startTrack schedules a timeout task that, unless
 * stopTrack cancels it first, feeds its event back through TrackManager into this same scoring
 * path.
 */
package cn.com.dravavia.utils.track

import android.util.LruCache
import cn.com.dravavia.utils.ObjectTool
import cn.com.dravavia.utils.ThreadHelper
import cn.com.dravavia.utils.eventbus.GnBus
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference

/**
 * 对某个功能的异常进行跟踪和预警
 */
abstract class BaseTrack {

    protected val TAG = this::class.java.simpleName

    /**
     * Events are kept newest first after each insert. Expired events are set to null instead of
     * being removed, and nulls sort to the end because they count as time 0.
     */
    private val mTracking = CopyOnWriteArrayList<Tracking?>()
    /**
     * The window is 120000 ms, so only events from the last two minutes add to the score.
     */
    private val VALIDITY_PERIOD = 1000 * 120 // 有效期
    /**
     * Pending timeout tasks, keyed by identity hash. At most 30 are held, and stopTrack can no
     * longer find a task once it has been evicted.
     */
    private val queue = LruCache<Int, TimeoutRunnable>(30)

    /**
     * Holds the last alert posted. It is null before the first event, so the first scored event
     * always posts.
     */
    private val mAlert = AtomicReference<TrackAlert>()

    /**
     * 添加一条记录
     * @param tracking 要记录的内容
     */
    fun addTracking(tracking: Tracking) {
        tracking.credit = getCreditByTracking(tracking)
        // Events priced at zero or less are dropped here and never reach onReceiveTracking.
        if (tracking.credit <= 0) {
            Log.d(TAG, "无效记录 $tracking")
            return
        }
        val credit = putNewTracking(tracking)
        val newAlert = onReceiveTracking(tracking, credit)
        val oldAlert = mAlert.getAndSet(newAlert)
        if (oldAlert != newAlert) { // 状态改变
            GnBus.get<TrackAlert>(tracking.trackType.toString()).postOrderly(newAlert)
        }
    }

    /**
     * 清空积分卡
     */
    protected fun clearTracking(msg: String) {
        Log.d(TAG, "clearTracking --- $msg")
        mTracking.clear()
    }

    /**
     * 存入新的tracking，并返回计算后的积分
     */
    private fun putNewTracking(newTracking: Tracking): Int {
        mTracking.add(newTracking)
        // 按时间从大到小排序
        if (mTracking.size > 1) {
            mTracking.sortByDescending { it?.time ?: 0L }
        }
        val now = System.currentTimeMillis()
        var score = 0  // 总分数
        val size = mTracking.size
        for (index in 0 until size) {
            // 空位排在末尾，遇到即结束
            val tracking = mTracking[index] ?: break
            // Example: an event 130000 ms old is past the 120000 ms window, so its slot becomes
            // null and adds nothing.
            if (now - tracking.time > VALIDITY_PERIOD) {
                mTracking[index] = null
            } else {
                score += tracking.credit
            }
        }
        Log.d(TAG, "${newTracking.trackType} 当前积分为:$score")
        return score
    }

    /**
     * 开始追踪
     */
    fun startTrack(tracking: Tracking, timeout: Long, call: (id: Int) -> Unit): Int {
        // When the task fires, it first removes itself from the queue through stopTrack and then
        // passes its id to the caller.
        val timeoutTask = TimeoutRunnable(tracking) {
            stopTrack(it)
            call.invoke(it)
        }
        ThreadHelper.schedule(timeoutTask, timeout)
        queue.put(ObjectTool.getIdentityHashCode(timeoutTask), timeoutTask)
        return ObjectTool.getIdentityHashCode(timeoutTask)
    }

    fun stopTrack(trackingId: Int) {
        queue.remove(trackingId)?.stop()
    }

    /**
     * 根据当前记录获得积分
     */
    abstract fun getCreditByTracking(tracking: Tracking): Int

    /**
     * 接收到一个tracking
     * @param tracking 当前追踪到的状态
     * @param creditSum 累积积分
     */
    abstract fun onReceiveTracking(tracking: Tracking, creditSum: Int): TrackAlert

    private class TimeoutRunnable(
            private val tracking: Tracking,
            private var isRunning: Boolean = true,
            private val call: (id: Int) -> Unit
    ) : Runnable {

        override fun run() {
            // A task not stopped before its timeout is recorded as an event through TrackManager.
            // Either way, the callback still runs with this task's id.
            if (isRunning) TrackManager.addTrack(tracking) else Log.d("BluetoothTrack", "已停止")
            call.invoke(ObjectTool.getIdentityHashCode(this))
        }

        fun stop() {
            // Clears the flag and asks ThreadHelper to cancel the scheduled run.
            isRunning = false
            ThreadHelper.stop(this)
        }
    }
}
