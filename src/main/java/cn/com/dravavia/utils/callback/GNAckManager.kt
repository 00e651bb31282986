package cn.com.dravavia.utils.callback

import cn.com.dravavia.utils.ThreadHelper
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

object GNAckManager {

    interface Future<T> {

        operator fun invoke(data: T)

        fun isEffective(): Boolean

        fun cancel()
    }

    internal val queue = ConcurrentHashMap<String, Future<*>>()

    //超时检查任务的标识
    private var isPending = 0

    @Synchronized
    internal fun checkTimeout() {
        // Only one sweep job runs at a time; isPending holds its id.
        if (ThreadHelper.isActive(isPending)) {
            return
        }
        isPending = ThreadHelper.launch(Dispatchers.IO) {
            queue.keys.forEach {
                val ack = queue[it]
                if (ack == null || !ack.isEffective()) {
                    queue.remove(it)
                }
            }
            // Stop rescheduling once nothing is left; the next addAck starts a new sweep. The check
            // and the end of this sweep share checkTimeout's lock, so an ack added meanwhile is
            // either seen here or finds no sweep running and starts one.
            synchronized(this@GNAckManager) {
                if (queue.isEmpty()) {
                    isPending = 0
                    return@launch
                }
            }
            delay(1000)
            // This job is still running here, so it must not count as the pending sweep.
            isPending = 0
            checkTimeout()
        }
    }

    fun <T> addAck(tag: String, call: (T) -> Unit): Future<T> {
        val ack = GNAck(call)
        return addAck(tag, ack)
    }

    fun <T> addAck(tag: String, timeout: Long, call: (T) -> Unit): Future<T> {
        val ack = GNAck(call, timeout)
        return addAck(tag, ack)
    }

    fun <T> addAck(tag: String, ack: GNAck<T>): Future<T> {
        // A second ack under the same tag replaces the first without cancelling it.
        queue[tag] = ack
        checkTimeout()
        return ack
    }

    fun cancel(tag: String) {
        val ack = queue.remove(tag)
        ack?.cancel()
    }

    fun remove(tag: String): Future<*>? {
        checkTimeout()
        return queue.remove(tag)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> invoke(tag: String, data: T) {
        // remove is atomic, so when invoke is called concurrently for one tag only one caller gets
        // the ack.
        val ack = remove(tag) as GNAck<T>?
        ack?.invoke(data)
    }

}
