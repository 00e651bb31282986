/*
 * Tests that GNCallback delivers only once and that GNAckManager hands each reply to the ack
 * stored under its tag. A periodic sweep drops acks whose timeout has passed, so late replies
 * reach nobody.
 */
package cn.com.dravavia.utils.callback

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GNCallbackTest {

    @Test
    fun deliversOnceWithSuccessOrFailureCode() {
        val got = mutableListOf<GNBody<String>>()
        val callback = GNCallback<String> { got.add(it) }
        // The first call wins: false gives code 100 and isSuccess false, and the later call with
        // "y" is ignored, so exactly one body is recorded.
        callback.callGNCallback(false, "x")
        callback.callGNCallback("y")
        assertEquals(1, got.size)
        assertEquals(100, got[0].code)
        assertFalse(got[0].isSuccess)
        // A body built with code 200 counts as success and keeps the mac it was given.
        GNBody("z", 200, mac = "m").call(GNCallback { got.add(it) })
        assertTrue(got[1].isSuccess)
        assertEquals("m", got[1].mac)
    }

    @Test
    fun ackIsDeliveredByTagAndExpiredAckIsSweptUndelivered() {
        var data: String? = null
        GNAckManager.addAck<String>("t1") { data = it }
        GNAckManager.invoke("t1", "reply")
        assertEquals("reply", data)
        // The delivery for t1 removed its ack, so a second reply under the same tag changes
        // nothing.
        GNAckManager.invoke("t1", "again")
        assertEquals("reply", data)

        var late: String? = null
        // The 50 ms timeout has long passed when the 2.5 s sleep ends, and at least two of the
        // one-second sweeps have run by then.
        GNAckManager.addAck<String>("t2", 50) { late = it }
        // the sweep repeats every second on its own and drops the expired ack
        Thread.sleep(2500)
        assertFalse(GNAckManager.queue.containsKey("t2"))
        GNAckManager.invoke("t2", "too late")
        assertNull(late)
    }
}
