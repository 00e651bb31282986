/*
 * Uploads a zipped log bundle to object storage and reports the outcome to a React Native promise.
 * zipAndUploadLog posts a request on one event-bus channel, and a ResponseObserver waits on a
 * second channel for a JSON reply holding temporary credentials. The observer then hands the reply
 * to dealWithResult, which builds the zip and the object path off the main thread and starts an
 * async put. A 30-second timeout and the reply both remove the observer, so exactly one of them
 * goes on to resolve the promise.
 */
package com.garsania.utils

import androidx.lifecycle.Observer
import cn.com.dravavia.utils.MMKVHelper
import cn.com.dravavia.utils.ThreadHelper
import cn.com.dravavia.utils.log.LogCooker
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.Utils
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import com.jeremyliao.liveeventbus.LiveEventBus
import java.text.SimpleDateFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

object LogUtils {
    /**
     * Both codes are sent to JavaScript as strings, "100" or "200", in the "code" field built by
     * genWritableMap.
     */
    private const val RESULT_ERROR = 100
    private const val RESULT_SUCCESS = 200
    /**
     * Sends the request first, then registers the observer with observeForever, so it listens
     * without a lifecycle owner until it removes itself on reply or timeout.
     */
    fun zipAndUploadLog(promise: Promise?) {
        postNetWorkRequestToApp()
        LiveEventBus.get("gn_utils_network_request_log_oss_response", String::class.java)
            .observeForever(ResponseObserver(promise))
    }

    private fun postNetWorkRequestToApp() {
        //通过eventbus 向app层请求log
        LiveEventBus.get("gn_utils_network_request_log_oss", String::class.java).post("")
    }

    /**
     * Fails fast on an empty reply, which is also what a null event value becomes in onChanged.
     * Every other outcome resolves from the IO coroutine or from the upload callback, never by
     * return value.
     */
    fun dealWithResult(rel: String, promise: Promise?) {
        if (rel.isEmpty()) {
            promise?.resolve(genWritableMap(false, "result is empty!"))
            return
        }
        ThreadHelper.launch(Dispatchers.IO) {
            // Zipping happens on the IO dispatcher; a null zip ends with a failure and no upload.
            val zipFile = LogCooker.getLogZip()
            if (zipFile == null) {
                promise?.resolve(genWritableMap(false, "zipFile is null!!"))
                return@launch
            }
            try {
                val root = JSONObject(rel)
                // optInt gives 0 when "code" is absent, so a missing code fails this check just
                // like a wrong one.
                if (root.optInt("code") != 200) {
                    promise?.resolve(
                        genWritableMap(
                            false,
                            "createAssumeRoleToken接口返回数据异常"
                        )
                    )
                    return@launch
                }
                val result = root
                    .optJSONObject("result")
                val body = result?.optJSONObject("body")
                if (body == null) {
                    promise?.resolve(
                        genWritableMap(
                            false,
                            "createAssumeRoleToken接口返回数据异常"
                        )
                    )
                    return@launch
                }
                val credentials = body.optJSONObject("credentials")
                val assumedRoleUser = body
                    .optJSONObject("assumedRoleUser")
                // The arn is split on "/" and the third piece, index 2, goes into the path; for
                // "a/b/c/d" that is "c". A shorter arn throws here, and the catch below resolves
                // that as a failure.
                val id = assumedRoleUser?.optString("arn")?.split("/")
                val customerId = id?.get(2)
                // The 14-digit timestamp in yyyyMMddHHmmss form, then "_" and the zip's file name,
                // keeps names from repeated uploads of the same zip distinct to the second.
                val logName = TimeUtils.getNowString(SimpleDateFormat("yyyyMMddHHmmss")) +
                        "_" +
                        zipFile.name
                // Layout is mos-log/<customerId>/android/<yyyy-MM-dd>/<logName>, so uploads are
                // grouped per customer and per day.
                val objectName: String = ("mos-log/" + customerId + "/android/"
                        + TimeUtils.getNowString(SimpleDateFormat("yyyy-MM-dd")) + "/"
                        + logName)
                // optString returns "" for an absent key; a missing "credentials" object passes
                // null for all four fields.
                val token = OSSFederationToken(
                    credentials?.optString("accessKeyId"),
                    credentials?.optString("accessKeySecret"),
                    credentials?.optString("securityToken"),
                    credentials?.optString("expiration")
                )
                val credentialProvider = OSSStsTokenCredentialProvider(token)
                val client: OSS = OSSClient(
                    Utils.getApp(),
                    // The OSS endpoint can be named by the setting "gardeno.ossEndpoint".
                    System.getProperty("gardeno.ossEndpoint") ?: "oss-cn-shanghai.aliyuncs.com",
                    credentialProvider
                )
                val bucketName = "app-phone-log-file"
                // 构造上传请求
                val metadata = ObjectMetadata()
                // The stored access token, or "" if none, travels as the "user" object header.
                val token1 = MMKVHelper.kv.decodeString("com_gong_niu_access_token", "") as String
                metadata.setHeader("user", token1)
                val put =
                    PutObjectRequest(bucketName, objectName, zipFile.absolutePath, metadata)
                // asyncPutObject returns at once, so the coroutine ends before the upload does.
                // The promise is resolved from the SDK callback, which this try/catch does not
                // cover.
                client.asyncPutObject(put,
                    object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                        override fun onSuccess(
                            request: PutObjectRequest?,
                            result: PutObjectResult?
                        ) {
                            if (promise != null) {
                                promise.resolve(
                                    genWritableMap(
                                        true,
                                        request?.toString() ?: ""
                                    )
                                )
                            }
                        }

                        override fun onFailure(
                            request: PutObjectRequest?,
                            clientException: ClientException?,
                            serviceException: ServiceException?
                        ) {
                            // Both messages are joined; a missing exception shows as the text
                            // "null".
                            promise?.resolve(
                                genWritableMap(
                                    false,
                                    clientException?.message + "  " + serviceException?.message
                                )
                            )
                        }
                    })
            } catch (e: Exception) {
                // Catches JSON, arn and client setup failures, using a fixed message when the
                // exception has none.
                if (promise != null) {
                    promise.resolve(genWritableMap(false, e.message ?: "数据上传异常"))
                }
            }
        }
    }

    /**
     * Each call to zipAndUploadLog gets its own instance, tied to that call's promise.
     */
    class ResponseObserver(private val promise: Promise?) : Observer<String> {
        /**
         * Handle from ThreadHelper.schedule, kept so onChanged can cancel the pending timeout.
         */
        private var timeout = 0

        init {
            // After 30000 ms without a reply it stops listening and resolves failure.
            timeout = ThreadHelper.schedule({
                removeObserve()
                promise?.resolve(genWritableMap(false, "超时退出"))
            }, 30000)
        }

        override fun onChanged(t: String?) {
            // The observer is removed before handling, so a later post on the channel cannot start
            // another upload through this observer. The timeout is cancelled, so a slow upload is
            // not reported as failed.
            ThreadHelper.cancel(timeout)
            removeObserve()
            dealWithResult(t ?: "", promise)
        }

        /**
         * Shared by the timeout and reply paths so neither leaves this instance registered on the
         * channel.
         */
        private fun removeObserve() {
            LiveEventBus.get("gn_utils_network_request_log_oss_response", String::class.java)
                .removeObserver(this@ResponseObserver)
        }
    }

    /**
     * Success maps to RESULT_SUCCESS and anything else to RESULT_ERROR, with msg passed through
     * unchanged.
     */
    private fun genWritableMap(isSuccess: Boolean, msg: String): WritableMap {
        val map = Arguments.createMap()
        val code = if (isSuccess) RESULT_SUCCESS else RESULT_ERROR
        map.putString("code", code.toString())
        map.putString("message", msg)
        return map
    }
}
