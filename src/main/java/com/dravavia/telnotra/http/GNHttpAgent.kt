package com.dravavia.telnotra.http

import cn.com.dravavia.utils.MMKVHelper
import cn.com.dravavia.utils.ObjectTool
import com.dravavia.GNHttpWrapper
import com.dravavia.bean.BaseResponse
import com.dravavia.listener.HttpEventListener
import com.dravavia.utils.IxmeNixConstant
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The app's own cloud, as far as the FeiYan login and bind need it.
 */
object GNHttpAgent {

    private const val OAUTH_CODE = "/uic/v1/oauth/feiyan/code"
    private const val BIND_STATUS = "/device/v1/feiyan/devices/%s/bind"

    /**
     * The signed-in app user (stored by IxmeNixUtils.storeUserId), "" when nobody is signed in.
     */
    val userId: String
        get() = MMKVHelper.kv.decodeString(IxmeNixConstant.Account.USERID, "") ?: ""

    /**
     * Asks the app's cloud for a FeiYan auth code for the signed-in user: {"result":{"code":...}}.
     */
    fun getOauthCode(l: HttpEventListener) {
        GNHttpWrapper.getInstance().GET(OAUTH_CODE, null, null, l)
    }

    /**
     * Whether the app's cloud has recorded the bind of [iotId]; code 200 once it has, null when the
     * cloud did not answer.
     */
    suspend fun checkBindStatus(iotId: String): BaseResponse<*>? = suspendCancellableCoroutine { c ->
        GNHttpWrapper.getInstance().GET(BIND_STATUS.format(iotId), null, null, object : HttpEventListener {
            override fun onSuccess(url: String, response: String) {
                c.resume(runCatching { ObjectTool.gson.fromJson(response, BaseResponse::class.java) }.getOrNull())
            }

            override fun onFailed(code: Int, url: String, msg: String?) {
                c.resume(null)
            }
        })
    }
}
