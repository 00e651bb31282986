package com.welvizo

import cn.com.dravavia.utils.log.CustomLog

/**
 * Package logger tagged "WelviZo"; objects (such as a player error) are logged by their string form.
 */
object Log : CustomLog() {
    override fun setTAG(): String {
        return "WelviZo"
    }

    override fun openLog(): Boolean {
        return true
    }

    fun d(tag: String, any: Any?): Int = d(tag, any.toString())
}
