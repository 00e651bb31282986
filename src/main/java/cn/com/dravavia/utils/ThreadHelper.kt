/*
 * Runs work either as coroutines on a lazily built main-thread scope or as timed tasks on a
 * five-thread scheduled executor. Each item is filed under an integer id taken from the identity
 * hash of the submitted runnable or block. runJob records coroutine Jobs in jobPool, while the
 * schedule methods record futures in threadPool. cancel, isActive and isDeath look an id up in
 * both maps, so callers keep the returned id or the original object to stop or query the work
 * later.
 */
package cn.com.dravavia.utils

import cn.com.dravavia.utils.log.GNSmartLog
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

object ThreadHelper {
    private const val TAG = "ThreadHelper"

    private val TIME_UNIT = TimeUnit.MILLISECONDS
    /**
     * Five threads are shared by every scheduled task, and repeating tasks keep running on them
     * until cancelled.
     */
    private val pool = Executors.newScheduledThreadPool(5)

    /**
     * Both maps are keyed by the id returned to callers. Entries are removed by cancel(), and
     * finished coroutines and one-shot tasks also drop out of their maps.
     */
    private val threadPool = ConcurrentHashMap<Int, ScheduledFuture<*>>()
    private val jobPool = ConcurrentHashMap<Int, Job>()

    /**
     * Built on first access; the SupervisorJob keeps one failing child from cancelling its
     * siblings.
     */
    val scope: CoroutineScope by lazy {
        return@lazy createScope()
    }

    // Work launched without a dispatcher runs on the main thread (callers switch to IO themselves).
    private fun createScope() = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Submitting the same Runnable twice yields the same id, while distinct objects are not
     * guaranteed distinct ids.
     */
    @JvmStatic
    fun getId(x: Any) = System.identityHashCode(x)

    @JvmStatic
    fun cancel(id: Int): Boolean {
        threadPool.remove(id)?.let {
            GNSmartLog.d(TAG, "停止任务:$id 当前状态:isDone(${it.isDone}),停止结果:(${it.cancel(true)})")
        }
        jobPool.remove(id)?.let { it1 ->
            val isActive = it1.isActive
            it1.cancel("主动停止")
            GNSmartLog.d(
                TAG,
                "停止协程:$id 当前状态:isActive($isActive),停止结果:(${Unit})"
            )
        }
        return true
    }

    fun stop(runnable: Runnable) {
        cancel(ObjectTool.getIdentityHashCode(runnable))
    }

    @JvmStatic
    fun isActive(id: Int): Boolean {
        return !(isDeath(id))
    }

    @JvmStatic
    fun isDeath(id: Int): Boolean {
        threadPool[id]?.let {
            if (it.isCancelled || it.isDone) {
                return true

            }
            return false
        }
        jobPool[id]?.let {
            if (!it.isActive) {
                return true
            }
            return false
        }
        return true
    }

    @JvmStatic
    fun runDefault(runnable: Runnable): Int {
        return runJob(getId(runnable), Dispatchers.Default) {
            runnable.run()
        }
    }

    @Deprecated("不要在使用了", replaceWith = ReplaceWith("launch()"))
    fun go(block: suspend CoroutineScope.() -> Unit) {
        runJob(getId(block), Dispatchers.Main, block = block)
    }

    @JvmStatic
    fun runIO(runnable: Runnable) {
        runJob(getId(runnable), Dispatchers.IO) {
            runnable.run()
        }
    }

    @JvmStatic
    fun runMain(runnable: Runnable) {
        runJob(getId(runnable), Dispatchers.Main) {
            runnable.run()
        }
    }

    @JvmStatic
    fun launch(
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ) = runJob(getId(block), context, start, block)


    private fun runJob(
        id: Int,
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ): Int {
        val job = scope.launch(context, start, block)
        jobPool[id] = job
        // The two-argument remove drops the entry only if it still holds this job, so a newer
        // launch under the same id stays tracked after the older one completes.
        job.invokeOnCompletion { jobPool.remove(id, job) }
        return id
    }

    @JvmStatic
    fun scheduleAtFixedRate(command: Runnable, initialDelay: Long, period: Long): Int {
        return scheduleAtFixedRate(command, initialDelay, period, getId(command))
    }

    @JvmStatic
    fun scheduleWithFixedDelay(command: Runnable, initialDelay: Long, period: Long): Int {
        return scheduleWithFixedDelay(command, initialDelay, period, getId(command))
    }

    @JvmStatic
    fun scheduleAtFixedRate(command: Runnable, initialDelay: Long, period: Long, id: Int): Int {
        // Stops whatever is already filed under the id, so re-scheduling with that id replaces the
        // old task instead of leaving it running untracked; initialDelay and period are in
        // milliseconds.
        cancel(id)
        threadPool[id] = pool.scheduleAtFixedRate(command, initialDelay, period, TIME_UNIT)
        return id
    }

    @JvmStatic
    fun scheduleWithFixedDelay(command: Runnable, initialDelay: Long, period: Long, id: Int): Int {
        cancel(id)
        threadPool[id] = pool.scheduleWithFixedDelay(command, initialDelay, period, TIME_UNIT)
        return id
    }

    @JvmStatic
    fun schedule(runnable: Runnable, delay: Long = 10): Int {
        val id = getId(runnable)
        // Prunes finished or cancelled futures so the map does not grow with every call.
        threadPool.values.removeIf { it.isDone }
        // A task still pending under the same id is replaced, so it neither runs twice nor escapes cancel.
        threadPool.put(id, pool.schedule(runnable, delay, TIME_UNIT))?.cancel(false)
        return id
    }
}
