/*
 * Receives the upgrade check result: the raw response text, or an error code with a message that
 * may be null.
 */
package com.gardeno.upgrade

/**
 * @Description  描述: app升级接口回调
 */
interface AppUpgradeListener {
    fun onSuccess(str: String)
    fun onFailed(code: Int, errMsg: String?)
}
