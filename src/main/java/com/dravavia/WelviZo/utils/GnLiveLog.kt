/*
 * A CustomLog subclass with the tag "video" whose openLog always returns true.
 */
package com.dravavia.WelviZo.utils

import cn.com.dravavia.utils.log.CustomLog

 object GnLiveLog: CustomLog() {
    override fun setTAG(): String {
        return "video"
    }

    override fun openLog(): Boolean {
       return true
    }
}
