/*
 * Delivers a one-shot callback: ack passes a value, or after GnBle.eventTimeout the scheduled run
 * passes null; getAndSet(null) lets whichever comes first invoke it, and the other does nothing.
 */
package com.dravavia.bluetooth.callback

import cn.com.dravavia.utils.ObjectTool
import cn.com.dravavia.utils.ThreadHelper

import com.dravavia.bluetooth.GnBle

import java.util.concurrent.atomic.AtomicReference

class GNAck<T>(call: (T?) -> Unit) : Runnable {
    private val call: AtomicReference<((T?) -> Unit)?> = AtomicReference(call)

    init {
        ThreadHelper.schedule(this, GnBle.eventTimeout)
    }

    fun ack(e: T?) {
        this.call.getAndSet(null)?.invoke(e)

        ThreadHelper.cancel(ObjectTool.getIdentityHashCode(this))
    }

    override fun run() {
        this.call.getAndSet(null)?.invoke(null)
    }
}
