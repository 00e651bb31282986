/*
 * Wraps two GET requests on GNHttpWrapper: the room list through a callback and the scene list
 * through a suspending function. Both report a failure as the wrapper's code and message with
 * empty data. Both report success as code 0 with the raw response string.
 */
package com.gardeno

import com.dravavia.GNHttpWrapper
import com.dravavia.listener.HttpEventListener

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

object NativeHttpAgent {

    private val TAG = "NativeHttpAgents"

    fun getTAG(): String {
        return TAG
    }
    /**
     * Result of getSceneList: code 0 on success, otherwise the failure code; data is empty on
     * failure.
     */
    data class Response(val code: Int, val message: String, val data: String)

    fun getDeviceList(call: (code: Int, message: String, data: String) -> Unit) {
        val url = "/home/v1/rooms"
        GNHttpWrapper.getInstance().GET(
            url,
            null,
            null,
            object : HttpEventListener {
                override fun onFailed(code: Int, url: String, eMsg: String?) {
                    call(
                        code, eMsg ?: "", ""
                    )
                }

                override fun onSuccess(url: String, resultStr: String) {
                    call(0, "", resultStr)
                }

            }
        )
    }

    suspend fun getSceneList(): Response {
        // Suspends until the listener fires, then resumes with a Response; a null error message
        // becomes an empty string.
        return suspendCancellableCoroutine { continuation ->
            val url = "/home/v1/scenes"
            GNHttpWrapper.getInstance().GET(
                url,
                null,
                null,
                object : HttpEventListener {
                    override fun onFailed(code: Int, url: String, eMsg: String?) {
                        continuation.resume(Response(code, eMsg ?: "", ""))
                    }

                    override fun onSuccess(url: String, resultStr: String) {
                        continuation.resume(Response(0, "成功",resultStr))
                    }

                }
            )
        }
    }
}
