/*
 * Overrides the CustomLog tag and switch hooks, so this logger uses "WebView" with logging always
 * on.
 */
package com.dravavia.webview

import cn.com.dravavia.utils.log.CustomLog

/**
 * Package logger tagged "WebView".
 */
object Log : CustomLog() {
    override fun setTAG(): String {
        return "WebView"
    }

    override fun openLog(): Boolean {
        return true
    }
}
