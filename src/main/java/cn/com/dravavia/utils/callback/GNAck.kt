/*
 * Holds a one-shot callback with a deadline set at construction, ten seconds by default;
 * GNAckManager calls isEffective to drop expired or spent entries.
 */
package cn.com.dravavia.utils.callback

import java.util.concurrent.atomic.AtomicReference

class GNAck<T>(call: (T) -> Unit,
               timeout: Long = 10000L //默认10s过时
) : GNAckManager.Future<T> {

    private val callback = AtomicReference<((T) -> Unit)?>(call)

    private val overdueTime = System.currentTimeMillis() + timeout

    override fun invoke(data: T) {
        // getAndSet(null) hands the callback to a single caller, so concurrent invokes run it at
        // most once.
        callback.getAndSet(null)?.invoke(data)
        cancel()
    }

    @Suppress("UNCHECKED_CAST")
    fun <E> call(data: E?) {
        if (data == null) {
            invoke(null as T)
        } else {
            invoke(data as T)
        }
    }

    override fun isEffective(): Boolean {
        //当前时间未过期，且回调不为null即有效
        return System.currentTimeMillis() < overdueTime &&
                callback.get() != null
    }

    override fun cancel() {
        callback.set(null)
    }
}
