package com.ixmenix

import com.dravavia.GNHttpWrapper
import com.dravavia.cloudapi.enums.HttpMethod
import com.dravavia.listener.HttpEventListener
import com.dravavia.utils.IxmeNixUtils
import com.ixmenix.utils.SchemeExtend
import org.json.JSONObject

/**
 * Entry to the IoT cloud: keeps the host and the client settings, and sends requests through
 * GNHttpWrapper with the token that IxmeNixUtils keeps.
 */
object IxmeNixAgent {

    /**
     * A host that already names its scheme ("http://127.0.0.1:8080") is used as it is.
     */
    fun init(
        appKey: String, appSecret: String, scheme: SchemeExtend, host: String,
        isTest: Boolean, isPre: Boolean, appSource: String?, enableLog: Boolean
    ) {
        GNHttpWrapper.baseUrl = if (host.contains("://")) host else "${scheme.value}://$host"
        IxmeNixUtils.isDebugEnv = isTest
        IxmeNixUtils.isPreEnv = isPre
        IxmeNixUtils.appSource = appSource
        IxmeNixUtils.enableLog = enableLog
        IxmeNixUtils.hasInitialized = true
    }

    fun setClientIDAndSecret(clientID: String, clientSecret: String) {
        IxmeNixUtils.clientID = clientID
        IxmeNixUtils.clientSecret = clientSecret
    }

    fun commonRequest(
        path: String, method: HttpMethod, param: String?, data: String?, options: String?,
        callingCode: String?, l: HttpEventListener
    ) = commonRequest(path, method, param, data, options, callingCode, null, l)

    /**
     * [param] is a JSON object of query (GET/DELETE) or form (POST/PUT) fields, [data] a raw JSON
     * body that POST/PUT send instead of the form, [options] a JSON object whose "headers" are
     * added; [callingCode] goes out as a header. [headers] are added last.
     */
    fun commonRequest(
        path: String, method: HttpMethod, param: String?, data: String?, options: String?,
        callingCode: String?, headers: Map<String, String>?, l: HttpEventListener
    ) {
        val params = toMap(param?.let { JSONObject(it) })
        val allHeaders = toMap(options?.let { JSONObject(it).optJSONObject("headers") })
        if (callingCode != null) allHeaders["callingCode"] = callingCode
        headers?.let { allHeaders.putAll(it) }
        val http = GNHttpWrapper.getInstance()
        when (method) {
            HttpMethod.GET -> http.GET(path, allHeaders, params, l)
            HttpMethod.DELETE -> http.DELETE(path, allHeaders, params, l)
            HttpMethod.POST -> if (data != null) http.POST(path, allHeaders, data, l) else http.POST(path, allHeaders, params, l)
            HttpMethod.PUT -> if (data != null) http.PUT(path, allHeaders, data, l) else http.PUT(path, allHeaders, params, l)
        }
    }

    private fun toMap(json: JSONObject?): MutableMap<String, String> {
        val map = HashMap<String, String>()
        json?.keys()?.forEach { map[it] = json.get(it).toString() }
        return map
    }
}
