/*
 * Wraps two app-independent GET requests made through IxmeNixAgent.commonRequest, and turns each
 * HttpEventListener callback into a call on the caller's listener. The upgrade check hands the raw
 * response string to AppUpgradeListener. The token request reports to BaseListener as a Boolean
 * plus a string.
 */
package com.gardeno.network

import com.ixmenix.IxmeNixAgent
import com.dravavia.cloudapi.enums.HttpMethod
import com.dravavia.listener.HttpEventListener
import com.gardeno.upgrade.AppUpgradeListener

/**
 * Description: 与app无关的公共api请求
 *
 */
object BaseNetwork {

    interface BaseListener {
        /**
         * isSuccess is true with the raw response body in rel, or false with the error message,
         * which may be null.
         */
        fun onResult(isSuccess: Boolean, rel: String?)
    }

    /**
     * 检查app更新
     */
    fun checkAppUpgrade(l: AppUpgradeListener?) {
        IxmeNixAgent.commonRequest("/app/upgrade/v1/version",
                HttpMethod.GET, null, null, null, null, null,
                object : HttpEventListener {
                    override fun onSuccess(url: String, resultStr: String) {
                        // With a null listener the result is dropped silently, here and in every
                        // other callback.
                        l?.onSuccess(resultStr)
                    }

                    override fun onFailed(code: Int, url: String, eMsg: String?) {
                        l?.onFailed(code, eMsg)
                    }

                })
    }

    /**
     * 日志上传oss的相关
     */
    fun createAssumeRoleTokenForOSS(l: BaseListener?) {
        IxmeNixAgent.commonRequest("/phone_log/v1/createAssumeRoleToken",
                HttpMethod.GET, null, null, null, null,
                object : HttpEventListener {

                    override fun onFailed(code: Int, url: String, eMsg: String?) {
                        l?.onResult(false, eMsg)
                    }

                    override fun onSuccess(url: String, resultStr: String) {
                        l?.onResult(true, resultStr)
                    }

                })
    }

}
