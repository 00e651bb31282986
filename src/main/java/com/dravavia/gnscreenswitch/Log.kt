/*
 * Logging singleton that tags every message "Screen" and keeps logging on.
 */
package com.dravavia.gnscreenswitch

import cn.com.dravavia.utils.log.CustomLog

object Log : CustomLog() {
    override fun setTAG(): String = "Screen"
    override fun openLog(): Boolean {
        return true
    }
}
