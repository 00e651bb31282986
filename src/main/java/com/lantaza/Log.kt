package com.lantaza

import cn.com.dravavia.utils.log.CustomLog

/**
 * Package logger tagged "LantaZa". openLog returns false.
 */
object Log : CustomLog() {
    override fun setTAG(): String {
        return "LantaZa"
    }

    override fun openLog(): Boolean {
        return false
    }

}
