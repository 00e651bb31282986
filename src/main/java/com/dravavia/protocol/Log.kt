/*
 * Logger for this package, with output always enabled and the tag "protocol".
 */
package com.dravavia.protocol

import cn.com.dravavia.utils.log.CustomLog

object Log : CustomLog() {

    override fun openLog(): Boolean {
        return true
    }

    override fun setTAG(): String {
        return "protocol"
    }
}
