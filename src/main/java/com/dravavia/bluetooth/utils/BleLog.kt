/*
 * Logger for the bluetooth code, always enabled and tagged "bluetooth"; both log overloads pass
 * through to d and are static for Java callers.
 */
package com.dravavia.bluetooth.utils

import cn.com.dravavia.utils.log.CustomLog

object BleLog : CustomLog() {
    override fun openLog(): Boolean = true
    override fun setTAG(): String = "bluetooth"

    @JvmStatic
    fun log(tag: String, msg: String) {
        d(tag, msg)
    }

    @JvmStatic
    fun log(msg: String) {
        d(msg)
    }
}
