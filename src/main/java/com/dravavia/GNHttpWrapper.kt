/*
 * Every verb ends in send, which resolves the URL, adds query parameters and headers, then
 * enqueues the call on one shared OkHttpClient. Results come back only through HttpEventListener:
 * a 2xx status calls onSuccess with the body text, and anything else calls onFailed with a code,
 * the caller's url and a message. A URL or request that cannot be built fails at once without a
 * network call.
 */
package com.dravavia

import com.dravavia.listener.HttpEventListener
import com.dravavia.utils.IxmeNixConstant
import com.dravavia.utils.IxmeNixUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/**
 * HTTP to the IoT cloud. Callers pass paths relative to [baseUrl] (with or without a leading
 * slash) or whole http(s) URLs; the Authorization header comes from IxmeNixUtils unless the caller
 * sets one. GET/DELETE params go into the query, POST/PUT params into a form body.
 */
class GNHttpWrapper private constructor() {

    companion object {
        /**
         * The instance is created on the first getInstance, under lazy's default synchronization.
         */
        private val wrapper by lazy { GNHttpWrapper() }

        /** scheme://host[:port] of the cloud, set by IxmeNixAgent.init. */
        @Volatile
        var baseUrl = ""

        @JvmStatic
        fun getInstance() = wrapper
    }

    /**
     * A single client, so all calls share its connection pool and dispatcher.
     */
    private val client = OkHttpClient()

    fun GET(url: String, headers: Map<String, String>?, params: Map<String, String>?, l: HttpEventListener) =
        send(url, "GET", headers, params, null, l)

    fun POST(url: String, headers: Map<String, String>?, params: Map<String, String>?, l: HttpEventListener) =
        send(url, "POST", headers, null, form(params), l)

    fun POST(url: String, headers: Map<String, String>?, body: String?, l: HttpEventListener) =
        send(url, "POST", headers, null, (body ?: "").toRequestBody("application/json; charset=utf-8".toMediaType()), l)

    fun PUT(url: String, headers: Map<String, String>?, params: Map<String, String>?, l: HttpEventListener) =
        send(url, "PUT", headers, null, form(params), l)

    fun PUT(url: String, headers: Map<String, String>?, body: String?, l: HttpEventListener) =
        send(url, "PUT", headers, null, (body ?: "").toRequestBody("application/json; charset=utf-8".toMediaType()), l)

    fun DELETE(url: String, headers: Map<String, String>?, params: Map<String, String>?, l: HttpEventListener) =
        send(url, "DELETE", headers, params, null, l)

    /**
     * Null params give an empty form, so POST and PUT always carry a body, which OkHttp requires
     * for those methods.
     */
    private fun form(params: Map<String, String>?) =
        FormBody.Builder().apply { params?.forEach { (k, v) -> add(k, v) } }.build()

    private fun send(
        url: String, method: String, headers: Map<String, String>?, query: Map<String, String>?,
        body: RequestBody?, l: HttpEventListener
    ) {
        val request = try {
            // A base ending in "/" and a url "/a/b" or "a/b" join with exactly one slash. With
            // baseUrl still empty, the result "/a/b" fails to parse and comes back as
            // DEFAULT_ERROR.
            val full = if (url.startsWith("http://") || url.startsWith("https://")) url
            else baseUrl.trimEnd('/') + "/" + url.trimStart('/')
            val httpUrl = full.toHttpUrl().newBuilder().apply {
                query?.forEach { (k, v) -> addQueryParameter(k, v) }
            }.build()
            Request.Builder().url(httpUrl).method(method, body).apply {
                // The check comes before the caller's headers are applied; header replaces by
                // name, so the caller's Authorization wins either way.
                if (headers?.containsKey("Authorization") != true) header("Authorization", IxmeNixUtils.getToken(false))
                headers?.forEach { (k, v) -> header(k, v) }
            }.build()
        } catch (e: IllegalArgumentException) {
            // Parse and method-body errors from OkHttp are IllegalArgumentException; onFailed gets
            // the caller's url, not the resolved one.
            return l.onFailed(IxmeNixConstant.Error.DEFAULT_ERROR, url, e.message)
        }
        // enqueue runs these callbacks on OkHttp's dispatcher thread, not the main thread, so
        // listeners must switch threads for UI work.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Connection failures, timeouts and cancellation all map to INVALID_NETWORK.
                l.onFailed(IxmeNixConstant.Error.INVALID_NETWORK, url, e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                val code = response.code
                // use closes the response after the one allowed read of its body.
                val text = response.use { it.body?.string() ?: "" }
                // Outside 2xx, the HTTP status becomes the error code, and the message is the body
                // text, or the status message when the body is empty.
                if (code in 200..299) l.onSuccess(url, text) else l.onFailed(code, url, text.ifEmpty { response.message })
            }
        })
    }
}
