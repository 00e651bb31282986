/*
 * Beacon module logger: logging is always on, every line tagged "beacon".
 */
package com.dravavia.beacon

import cn.com.dravavia.utils.log.CustomLog

object Log : CustomLog() {
    override fun openLog(): Boolean = true
    override fun setTAG(): String = "beacon"
}
