/*
 * Shared logger with logging switched on and the tag "FeiYan".
 */
package com.dravavia.telnotra

import cn.com.dravavia.utils.log.CustomLog

object Log : CustomLog() {

    override fun openLog(): Boolean {
        return true
    }

    override fun setTAG(): String {
        return "FeiYan"
    }
}
