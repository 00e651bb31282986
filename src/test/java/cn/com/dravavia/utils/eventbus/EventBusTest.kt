/*
 * GnBus and GnEventBus share one channel per key. A post from either reaches the observers
 * registered through either, and delivery happens when the main looper runs. Observers registered
 * with observeOnce take one event only.
 */
package cn.com.dravavia.utils.eventbus

import android.os.Looper
import androidx.lifecycle.Observer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventBusTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun gnBusAndGnEventBusShareKeyedChannels() {
        val got = mutableListOf<String>()
        GnBus.with<String>("k1").observeForever { got.add("with:$it") }
        GnEventBus.observeForever("k1", Observer<String> { got.add("java:$it") })
        GnBus.post("k1", "a")
        GnEventBus.post("k1", "b")
        idle()
        // Each post reaches both observers before the next post is delivered, and the GnBus.with
        // observer comes first because it registered first.
        assertEquals(listOf("with:a", "java:a", "with:b", "java:b"), got)
    }

    @Test
    fun onceObserverTakesOnlyTheFirstEvent() {
        val got = mutableListOf<String>()
        // The second post, which is delivered after its own idle, is not recorded, so the observer
        // took only the first event.
        GnBus.observeOnce("k2", 10_000, Observer<String> { got.add(it) })
        GnEventBus.post("k2", "first")
        idle()
        GnEventBus.post("k2", "second")
        idle()
        assertEquals(listOf("first"), got)
    }
}
