/*
 * Acts as the IoT API client's request tracker and its token-invalid listener. Request, response
 * and failure callbacks are formatted by the overloaded log helpers and written to Log, while the
 * raw-level callbacks do nothing. When the token is reported invalid, it starts one refreshLogin
 * at a time for a logged-in user, gated by canRefresh.
 */
package com.dravavia.telnotra.sdk

import android.text.TextUtils

import cn.com.dravavia.utils.callback.GNBody
import cn.com.dravavia.utils.callback.GNCallback

import com.alibaba.cloudapi.sdk.model.ApiResponse
import com.alibaba.fastjson.JSON
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponseImpl
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestWrapper
import com.aliyun.iot.aep.sdk.apiclient.tracker.Tracker
import com.aliyun.iot.aep.sdk.credential.listener.IoTTokenInvalidListener
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig
import com.dravavia.telnotra.Log
import com.dravavia.telnotra.http.GNHttpAgent

import java.util.concurrent.atomic.AtomicBoolean

class BullIoTRequestListener : Tracker, IoTTokenInvalidListener {

    /**
     * Starts true. compareAndSet(true, false) lets exactly one onIoTTokenInvalid through, and the
     * flag stays false until the refreshLogin callback sets it back.
     */
    private val canRefresh = AtomicBoolean(true)

    /**
     * The argument is an IoTRequest, so this call resolves to the IoTRequest overload of log.
     */
    override fun onSend(request: IoTRequest?) {
        Log.d("======> onSend", """
                onSend:
                ${log(request)}
                """.trimIndent())
    }

    /**
     * The raw callbacks are left empty, so wrapper-level traffic is not logged.
     */
    override fun onRealSend(ioTRequest: IoTRequestWrapper) {}

    override fun onRawResponse(request: IoTRequestWrapper, response: IoTResponse) {}

    override fun onFailure(request: IoTRequest?, e: Exception?) {
        Log.d("<======= onFailure", e)
    }

    override fun onRawFailure(ioTRequest: IoTRequestWrapper, e: Exception) {}

    override fun onResponse(request: IoTRequest?, response: IoTResponse?) {
        Log.d("<======= onResponse", log(response))
    }

    override fun onIoTTokenInvalid() {
        Log.d("onIoTTokenInvalid", "")
        // Two invalid-token reports in a row start a single re-login. The first flips canRefresh
        // to false; the second fails compareAndSet and does nothing. With an empty userId, no
        // refresh is attempted.
        if (GNHttpAgent.userId.isNotEmpty() && canRefresh.compareAndSet(true, false)) {
            Log.d("BullIoTRequestListener", "reLogin")
            // The callback resets the gate whatever its result, so a failed refresh still allows
            // the next attempt.
            FySDKHelper.refreshLogin(true, GNCallback<Boolean> {
                canRefresh.set(true)
            })
        }
    }

    /**
     * 格式化打印请求
     */
    private fun log(ioTRequestWrapper: IoTRequestWrapper?): String {
        if (ioTRequestWrapper == null) {
            return ""
        }
        val ioTRequest = ioTRequestWrapper.request

        // The host falls back to the client's default host when the wrapped request has none. The
        // payload line serializes the wrapper's payload rather than the request.
        val apiEnv = GlobalConfig.getInstance().apiEnv
        val defaultHost = IoTAPIClientImpl.getInstance().defaultHost

        return """
            Request:
            id:${ioTRequestWrapper.payload.id}
            apiEnv:$apiEnv
            url:${ioTRequest.scheme}://${if (!TextUtils.isEmpty(ioTRequestWrapper.request.host)) ioTRequestWrapper.request.host else defaultHost}${ioTRequest.path}
            apiVersion:${ioTRequest.getAPIVersion()}
            params:${if (ioTRequest.params != null) JSON.toJSONString(ioTRequest.params) else ""}
            payload:${JSON.toJSONString(ioTRequestWrapper.payload)}
            """.trimIndent()
    }

    /**
     * 格式化打印请求
     */
    private fun log(ioTRequest: IoTRequest?): String {
        if (ioTRequest == null) {
            return ""
        }

        val apiEnv = GlobalConfig.getInstance().apiEnv
        val defaultHost = IoTAPIClientImpl.getInstance().defaultHost

        // Here the payload is the whole request serialized to JSON, and params is empty when the
        // request has none.
        return """
            Request:
            id:${ioTRequest.id}
            apiEnv:$apiEnv
            url:${ioTRequest.scheme}://${if (!TextUtils.isEmpty(ioTRequest.host)) ioTRequest.host else defaultHost}${ioTRequest.path}
            apiVersion:${ioTRequest.getAPIVersion()}
            params:${if (ioTRequest.params != null) JSON.toJSONString(ioTRequest.params) else ""}
            payload:${JSON.toJSONString(ioTRequest)}
            """.trimIndent()
    }

    /**
     * 格式化打印回复
     */
    private fun log(ioTResponse: IoTResponse?): String {
        if (ioTResponse == null) {
            return ""
        }
        val builder = StringBuilder()
        builder.append("Response:\r\n")
            .append("id:")
            .append(ioTResponse.id)
            .append("\r\n")
            .append("code:").append(ioTResponse.code).append("\r\n")
            .append("message:").append(ioTResponse.message).append("\r\n")
            .append("localizedMsg:").append(ioTResponse.localizedMsg).append("\r\n")
            .append("data:").append(if (ioTResponse.data != null) ioTResponse.data.toString() else "")
            .append("\r\n")

        // Gateway headers and code are appended only when the response is an IoTResponseImpl whose
        // extra data is an ApiResponse. Other responses end after the data line.
        if (ioTResponse is IoTResponseImpl) {
            val extraData = ioTResponse.extraResponseData
            if (extraData is ApiResponse) {
                builder.append(log(extraData))
            }
        }
        return builder.toString()
    }

    private fun log(apiResponse: ApiResponse?): String {
        if (apiResponse == null) {
            return ""
        }

        // Only the headers and the status code are included, not the body.
        return """
            GatewayResponse:
            headers:${apiResponse.headers}
            code:${apiResponse.code}

            """.trimIndent()
    }

}
