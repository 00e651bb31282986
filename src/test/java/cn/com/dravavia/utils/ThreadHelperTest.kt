/*
 * Tests ThreadHelper's ids and cancellation. launch returns the block's identity hash as its id,
 * and isActive and isDeath answer for that id. Scheduling the same runnable twice leaves only one
 * pending run, and a periodic task stops once it is cancelled.
 */
package cn.com.dravavia.utils

import kotlinx.coroutines.delay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class ThreadHelperTest {

    @Test
    fun launchIdIsTheBlockIdentityAndCancelStopsIt() {
        val block: suspend kotlinx.coroutines.CoroutineScope.() -> Unit = { delay(10_000) }
        val id = ThreadHelper.launch(block = block)
        // Because the id is System.identityHashCode of the block, the same lambda object always
        // yields the same id.
        assertEquals(System.identityHashCode(block), id)
        assertTrue(ThreadHelper.isActive(id))
        ThreadHelper.cancel(id)
        assertTrue(ThreadHelper.isDeath(id))
        // An id that was never launched reports as dead rather than failing.
        assertTrue(ThreadHelper.isDeath(12345))
    }

    @Test
    fun rescheduledRunnableRunsOnceAndPeriodicStopsOnCancel() {
        val runs = AtomicInteger()
        val once = Runnable { runs.incrementAndGet() }
        ThreadHelper.schedule(once, 100)
        // The second schedule of the same runnable replaces the first, so after 400 ms, well past
        // the 100 ms delay, the counter is 1 and not 2.
        ThreadHelper.schedule(once, 100)
        Thread.sleep(400)
        assertEquals(1, runs.get())

        val ticks = CountDownLatch(3)
        // Zero initial delay and a 20 ms period, so three ticks arrive well within the two-second
        // wait.
        val id = ThreadHelper.scheduleAtFixedRate(Runnable { ticks.countDown() }, 0, 20)
        assertTrue(ticks.await(2, TimeUnit.SECONDS))
        ThreadHelper.cancel(id)
        assertFalse(ThreadHelper.isActive(id))
    }
}
