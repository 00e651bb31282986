/*
 * Exposes the callback-based HttpProxy POST, GET, PUT and DELETE calls as suspend functions. Each
 * method suspends and hands HttpProxy a callback holding the continuation. The callback turns the
 * raw reply into a Response and resumes with it; the Response counts as successful only when the
 * reply parses as JSON with a code of 200. Callers then use isSuccess and getResult, which
 * re-parse the stored text.
 */
package cn.com.dravavia.gnblelib.http

import cn.com.dravavia.utils.ObjectTool
import cn.com.dravavia.utils.log.GNSmartLog
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

// 通用请求
object HttpHelper {
    private const val TAG = "[http]"

    /**
     * data holds the raw reply text, and is null whenever a callback saw a failure or a parse
     * error.
     */
    data class Response(private val isSuccess: Boolean, val data: String?) {
        fun isSuccess(): Boolean{
            // Requires both the flag and a body code of 200; e.g. {"code":500} gives false.
            return isSuccess && getBody()?.optInt("code",-1) == 200
        }

        fun getResult(): String{
            // Empty when the request failed or result is absent; e.g. {"code":200,"result":"ok"}
            // yields "ok".
            return getBody()?.optString("result") ?: ""
        }

        /**
         * Parses data on each call. In the shown callbacks the flag is true only after data has
         * parsed, so this parse succeeds for them.
         */
        private fun getBody(): JSONObject?{
            return if (isSuccess){
                JSONObject(data ?: "")
            }else{
                null
            }
        }
    }

    /**
     * Bridges one map POST to the suspended coroutine; each of its methods resumes the
     * continuation once.
     */
    private class PostCallback(val continuation: Continuation<Response>) : ICallBack {
        override fun onSuccess(response: String?) {
            val result = runCatching {
                // A null reply is read as an empty object, giving code -1 and so a failure;
                // non-JSON text throws into getOrElse.
                val suc = JSONObject(response ?: "{}").optInt("code",-1) == 200
                if (!suc){
                    GNSmartLog.d(TAG," 请求结果未知错误：${response}")
                }
                Response(suc, response)
            }.getOrElse {
                // No text is kept, so getResult on this Response returns an empty string.
                GNSmartLog.d(TAG," 请求结果解析错误：${response}")
                Response(false, null)
            }
            continuation.resume(result)
        }

        /**
         * The failure message is dropped; callers see only a false Response with no data.
         */
        override fun onFailure(msg: String?) {
            val result = Response(false, null)
            continuation.resume(result)
        }

    }

    /**
     * Same handling as PostCallback, used for the raw-body POST.
     */
    private class PostBodyCallback(val continuation: Continuation<Response>) : ICallBack {
        override fun onSuccess(response: String?) {
            val result = runCatching {
                val suc = JSONObject(response ?: "{}").optInt("code",-1) == 200
                if (!suc){
                    GNSmartLog.d(TAG," 请求结果未知错误：${response}")
                }
                Response(suc, response)
            }.getOrElse {
                GNSmartLog.d(TAG," 请求结果解析错误：${response}")
                Response(false, null)
            }
            continuation.resume(result)
        }

        override fun onFailure(msg: String?) {
            val result = Response(false, null)
            continuation.resume(result)
        }

    }

    /**
     * The default maps are created for each call, so calls share no state.
     */
    suspend fun post(
        url: String,
        params: MutableMap<String, Any> = mutableMapOf(),
        heads: MutableMap<String, Any> = mutableMapOf()
    ): Response = suspendCancellableCoroutine { continuation ->
        GNSmartLog.d(TAG, "post=>url($url) with body(${ObjectTool.stringify(params)})")
        HttpProxy.getInstance().post(url, params, heads, PostCallback(continuation))
    }

    /**
     * Sends a prebuilt body string, which is logged unchanged.
     */
    suspend fun post(
        url: String,
        body: String,
        heads: MutableMap<String, Any> = mutableMapOf()
    ): Response = suspendCancellableCoroutine { continuation ->
        GNSmartLog.d(TAG, "post=>url($url) with body($body)")
        HttpProxy.getInstance().post(url, body, heads,  PostBodyCallback(continuation))
    }

    /**
     * Same result rules as the POST callbacks, but nothing is logged for non-200 or unparseable
     * replies.
     */
    private class GetCallback(val continuation: Continuation<Response>) : ICallBack {
        override fun onSuccess(response: String?) {
            val result = runCatching {
                val suc = JSONObject(response ?: "{}").optInt("code",-1) == 200
                Response(suc, response)
            }.getOrElse {
                Response(false, null)
            }
            continuation.resume(result)
        }

        override fun onFailure(msg: String?) {
            val result = Response(false, null)
            continuation.resume(result)
        }

    }

    /**
     * Unlike post, the request is not logged.
     */
    suspend fun get(
        url: String,
        params: MutableMap<String, Any> = mutableMapOf(),
        heads: MutableMap<String, Any> = mutableMapOf()
    ): Response = suspendCancellableCoroutine { continuation ->
        HttpProxy.getInstance().get(url, params, heads, GetCallback(continuation))
    }

    /**
     * Same handling as GetCallback, used for PUT.
     */
    private class PutCallback(val continuation: Continuation<Response>) : ICallBack {
        override fun onSuccess(response: String?) {
            val result = runCatching {
                val suc = JSONObject(response ?: "{}").optInt("code",-1) == 200
                Response(suc, response)
            }.getOrElse {
                Response(false, null)
            }
            continuation.resume(result)
        }

        override fun onFailure(msg: String?) {
            val result = Response(false, null)
            continuation.resume(result)
        }
    }

    suspend fun put(
        url: String,
        params: MutableMap<String, Any> = mutableMapOf(),
        heads: MutableMap<String, Any> = mutableMapOf()
    ): Response = suspendCancellableCoroutine { continuation ->
        HttpProxy.getInstance().put(url, params, heads,PutCallback(continuation))
    }

    /**
     * Same handling as GetCallback, used for DELETE.
     */
    private class DeleteCallback(val continuation: Continuation<Response>) : ICallBack {
        override fun onSuccess(response: String?) {
            val result = runCatching {
                val suc = JSONObject(response ?: "{}").optInt("code",-1) == 200
                Response(suc, response)
            }.getOrElse {
                Response(false, null)
            }
            continuation.resume(result)
        }

        override fun onFailure(msg: String?) {
            val result = Response(false, null)
            continuation.resume(result)
        }
    }

    suspend fun delete(
        url: String,
        params: MutableMap<String, Any> = mutableMapOf(),
        heads: MutableMap<String, Any> = mutableMapOf()
    ): Response = suspendCancellableCoroutine { continuation ->
        HttpProxy.getInstance().delete(url, params, heads,DeleteCallback(continuation))
    }
}
