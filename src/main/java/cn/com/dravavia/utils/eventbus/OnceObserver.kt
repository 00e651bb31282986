/*
 * Listens on a key until its first event or until the timeout elapses, whichever comes first, then
 * unregisters itself, passing only that first value to the wrapped observer.
 */
package cn.com.dravavia.utils.eventbus

import androidx.lifecycle.Observer
import cn.com.dravavia.utils.ThreadHelper
import java.util.concurrent.atomic.AtomicReference

class OnceObserver<T>(private val key: String, private val timeout: Long, observer: Observer<T>)
    : Observer<T> {
    private val mObserver: AtomicReference<Observer<T>> = AtomicReference(observer)

    init {
        GnEventBus.observeForever(key, this)
        // stop listening once the timeout has passed without an event
        ThreadHelper.schedule({
            GnEventBus.removeObserver(key, this)
        }, timeout)
    }

    override fun onChanged(t: T) {
        GnEventBus.removeObserver(key, this)
        mObserver.get()?.onChanged(t)
        // Clearing the reference makes any later onChanged call skip the wrapped observer through
        // the null check.
        mObserver.set(null)
    }

    companion object {
        fun <T> observer(key: String, timeout: Long, observer: Observer<T>) {
            OnceObserver(key, timeout, observer)
        }
    }
}
