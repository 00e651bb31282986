/*
 * Logger for the GATT code, always enabled, tagged "gatt".
 */
package com.dravavia.gatt

import cn.com.dravavia.utils.log.CustomLog

object Log : CustomLog() {
    override fun openLog(): Boolean = true
    override fun setTAG(): String = "gatt"
}
