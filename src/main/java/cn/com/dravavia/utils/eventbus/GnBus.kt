/*
 * Wraps LiveEventBus in typed helpers: each call finds a channel through getEventBus from an
 * optional string key and the reified type T, then forwards to the method of the same name on that
 * channel. Overloads without a key fall back to T's simple class name. A keyless post and a
 * keyless observe of the same type therefore meet on one channel, while a keyed call only reaches
 * callers that pass the identical key.
 */
package cn.com.dravavia.utils.eventbus

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus

object GnBus {

    /**
     * Public because the public inline helpers below call it, and inline bodies may only use
     * public API; reified T lets T::class.java be read at each call site. The default key is the
     * simple name, or "def" when the class has none, so post(LoginEvent()) lands on key
     * "LoginEvent".
     */
    inline fun <reified T> getEventBus(key: String = T::class.simpleName ?: "def") =
            LiveEventBus.get(key, T::class.java)

    private fun <T> getBus(key: String, clazz: Class<T>) = LiveEventBus.get(key, clazz)

    /**
     * Resolves the same channel as get and getEventBus; these names are interchangeable aliases.
     */
    inline fun <reified T> with(key: String) = getEventBus<T>(key)

    inline fun <reified T> get(key: String) = getEventBus<T>(key)

    inline fun <reified T> post(key: String, value: T) {
        getEventBus<T>(key).post(value)
    }

    inline fun <reified T> post(value: T) {
        getEventBus<T>().post(value)
    }

    inline fun <reified T> postAcrossProcess(key: String, value: T) {
        getEventBus<T>(key).postAcrossProcess(value)
    }

    inline fun <reified T> postAcrossProcess(value: T) {
        getEventBus<T>().postAcrossProcess(value)
    }

    inline fun <reified T> postAcrossApp(key: String, value: T) {
        getEventBus<T>(key).postAcrossApp(value)
    }

    inline fun <reified T> postAcrossApp(value: T) {
        getEventBus<T>().postAcrossApp(value)
    }

    inline fun <reified T> postDelay(key: String, value: T, delay: Long) {
        getEventBus<T>(key).postDelay(value, delay)
    }

    inline fun <reified T> postDelay(value: T, delay: Long) {
        getEventBus<T>().postDelay(value, delay)
    }

    inline fun <reified T> postDelay(key: String, sender: LifecycleOwner, value: T, delay: Long) {
        getEventBus<T>(key).postDelay(sender, value, delay)
    }

    inline fun <reified T> postDelay(sender: LifecycleOwner, value: T, delay: Long) {
        getEventBus<T>().postDelay(sender, value, delay)
    }

    inline fun <reified T> postOrderly(key: String, value: T) {
        getEventBus<T>(key).postOrderly(value)
    }

    inline fun <reified T> postOrderly(value: T) {
        getEventBus<T>().postOrderly(value)
    }

    inline fun <reified T> broadcast(key: String, value: T, foreground: Boolean, onlyInApp: Boolean) {
        getEventBus<T>(key).broadcast(value, foreground, onlyInApp)
    }

    inline fun <reified T> broadcast(value: T, foreground: Boolean, onlyInApp: Boolean) {
        getEventBus<T>().broadcast(value, foreground, onlyInApp)
    }

    /**
     * Registration is lifecycle-bound, so delivery follows the owner's state and ends when the
     * owner is destroyed.
     */
    inline fun <reified T> observe(key: String, owner: LifecycleOwner, observer: Observer<T>) {
        getEventBus<T>(key).observe(owner, observer)
    }

    inline fun <reified T> observe(owner: LifecycleOwner, observer: Observer<T>) {
        getEventBus<T>().observe(owner, observer)
    }

    inline fun <reified T> observeSticky(key: String, owner: LifecycleOwner, observer: Observer<T>) {
        getEventBus<T>(key).observeSticky(owner, observer)
    }

    inline fun <reified T> observeSticky(owner: LifecycleOwner, observer: Observer<T>) {
        getEventBus<T>().observeSticky(owner, observer)
    }

    /**
     * Has no lifecycle owner, so the registration persists until removeObserver is called with the
     * same key and observer.
     */
    inline fun <reified T> observeForever(key: String, observer: Observer<T>) {
        getEventBus<T>(key).observeForever(observer)
    }

    inline fun <reified T> observeForever(observer: Observer<T>) {
        getEventBus<T>().observeForever(observer)
    }

    inline fun <reified T> observeStickyForever(key: String, observer: Observer<T>) {
        getEventBus<T>(key).observeStickyForever(observer)
    }

    inline fun <reified T> observeStickyForever(observer: Observer<T>) {
        getEventBus<T>().observeStickyForever(observer)
    }

    inline fun <reified T> removeObserver(key: String, observer: Observer<T>) {
        getEventBus<T>(key).removeObserver(observer)
    }

    inline fun <reified T> removeObserver(observer: Observer<T>) {
        getEventBus<T>().removeObserver(observer)
    }

    /**
     * Not inline, so T is not reified; the key alone picks the channel, and the timeout goes to
     * OnceObserver unchanged.
     */
    fun <T> observeOnce(key: String, timeout: Long, observer: Observer<T>) {
        OnceObserver.observer(key, timeout, observer)
    }

}
