/*
 * Routes typed events between posters and observers through LiveEventBus channels named by string
 * keys; every method looks up the channel for its key and forwards the call. Senders and receivers
 * must agree on both key and payload type, since nothing checks T at lookup.
 */
package cn.com.dravavia.utils.eventbus;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.jeremyliao.liveeventbus.core.Observable;

public class GnEventBus {

    private static <T> Observable<T> getBus(String key) {
        return LiveEventBus.get(key);
    }

    public static <T> void post(String key, T t) {
        getBus(key).post(t);
    }

    public static <T> void postAcrossProcess(String key, T t) {
        getBus(key).postAcrossProcess(t);
    }

    public static <T> void postDelay(String key, T t, long delay) {
        getBus(key).postDelay(t, delay);
    }

    public static <T> void postOrderly(String key, T t) {
        getBus(key).postOrderly(t);
    }

    public static <T> void observe(String key, LifecycleOwner owner, Observer<T> observer) {
        // The explicit type argument makes the channel an Observable<T> so it accepts Observer<T>;
        // without it T would be inferred as Object.
        GnEventBus.<T>getBus(key).observe(owner, observer);
    }

    public static <T> void observeForever(String key, Observer<T> observer) {
        GnEventBus.<T>getBus(key).observeForever(observer);
    }

    public static <T> void observeOnce(String key, long delay, Observer<T> observer) {
        OnceObserver.Companion.observer(key, delay, observer);
    }


    public static void removeObserver(String key, Observer observer) {
        getBus(key).removeObserver(observer);
    }
}
