/*
 * Bridges JS calls to IxmeNixAgent.commonRequest and turns each HTTP callback into a settled
 * promise. The account calls build a JSON param object and go through account, which may add an
 * Authorization header and always uses settle with the body-code check. request passes the
 * caller's strings through with no code check. Logins hand the parsed body to storeLogin, which
 * saves the tokens and user id in IxmeNixUtils and posts EVENT_LOGIN. signOut wraps settle so the
 * tokens are cleared on both outcomes before the promise settles.
 */
package com.ixmenix

import cn.com.dravavia.utils.eventbus.GnBus
import com.dravavia.cloudapi.enums.HttpMethod
import com.dravavia.listener.HttpEventListener
import com.dravavia.utils.IxmeNixConstant.Error.DEFAULT_ERROR
import com.dravavia.utils.IxmeNixConstant.Error.DEFAULT_SUCCESS
import com.dravavia.utils.IxmeNixConstant.Event.EVENT_LOGIN
import com.dravavia.utils.IxmeNixConstant.Path
import com.dravavia.utils.IxmeNixUtils
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import org.json.JSONObject

/**
 * Account calls and free requests to the IoT cloud for JS. Every promise settles once: the raw
 * body on success, a rejection with the code and message otherwise. The account calls also reject
 * when the body's code is not 200.
 */
@ReactModule(name = RTNGNNetworkModule.NAME)
class RTNGNNetworkModule(reactContext: ReactApplicationContext) : NativeRTNGNNetworkSpec(reactContext) {

    /**
     * The name is taken from the spec, and RTNGNNetworkPackage matches module requests against it.
     */
    companion object {
        const val NAME = NativeRTNGNNetworkSpec.NAME
    }

    override fun getName(): String = NAME

    override fun getCaptcha(mobile: String, callingCode: String, promise: Promise) {
        // No Authorization header is added, since clientAuth keeps its default false. The param
        // object goes out as POST form fields because data is null.
        account(Path.GET_SMS_AUTH_CODE, HttpMethod.POST, JSONObject().put("mobile", mobile).put("callingCode", callingCode), promise)
    }

    /**
     * [options] may name the "method" (GET when absent) and "headers".
     */
    override fun request(cgi: String, param: String?, data: String?, options: String?, callingCode: String?, promise: Promise) {
        try {
            // For example, options {"method":"post"} gives POST. No options, no "method" key or an
            // empty value falls back to GET, because optString returns an empty string for a
            // missing key and ifEmpty turns that into null. A name outside the enum, such as
            // "patch", makes valueOf throw IllegalArgumentException, which is caught below.
            val method = HttpMethod.valueOf(options?.let { JSONObject(it).optString("method") }?.uppercase()?.ifEmpty { null } ?: "GET")
            // settle with checkCode false resolves with the raw body whatever its code field says,
            // and the empty onValid is never called.
            IxmeNixAgent.commonRequest(cgi, method, param, data, options, callingCode, settle(promise, false) {})
        } catch (e: Exception) {
            // Catches malformed options or param JSON and an unknown method name thrown while the
            // call is built, so the promise still settles.
            promise.reject(DEFAULT_ERROR.toString(), e.message, e)
        }
    }

    override fun loginWithCaptcha(mobile: String, captcha: String, promise: Promise) {
        // clientAuth true adds the Authorization header. storeLogin runs only after the body code
        // has passed the check and before the promise resolves. If the body has no "result"
        // object, getJSONObject throws and the promise is rejected with DEFAULT_ERROR instead.
        account(Path.LOGIN_WITH_SMS, HttpMethod.POST, JSONObject().put("mobile", mobile).put("code", captcha), promise, true) { storeLogin(it) }
    }

    /** The second argument carries the password. */
    override fun loginWithPassword(mobile: String, callingCode: String, promise: Promise) {
        // Same flow as loginWithCaptcha, with the fields named username and password.
        account(Path.LOGIN_WITH_PASSWORD, HttpMethod.POST, JSONObject().put("username", mobile).put("password", callingCode), promise, true) { storeLogin(it) }
    }

    /** The second argument carries the SMS code. */
    override fun forgetPassword(mobile: String, callingCode: String, newPassword: String, areaCode: Boolean, promise: Promise) {
        // toMap in IxmeNixAgent turns areaCode into the string "true" or "false" for the form.
        // With no onValid, nothing is stored on success.
        account(Path.FORGOT_PASSWORD, HttpMethod.PUT,
            JSONObject().put("mobile", mobile).put("code", callingCode).put("password", newPassword).put("areaCode", areaCode), promise, true)
    }

    /** The tokens are cleared whatever the cloud answers. */
    override fun signOut(promise: Promise) {
        // Calls commonRequest directly rather than account, so no extra header is added and
        // settle's listener can be wrapped.
        IxmeNixAgent.commonRequest(Path.LOGOUT, HttpMethod.POST, null, null, null, null, object : HttpEventListener {
            // The inner listener still checks the body code, so a logout whose code is not
            // DEFAULT_SUCCESS rejects, with the tokens already cleared.
            val next = settle(promise, true) {}
            override fun onSuccess(url: String, response: String) {
                IxmeNixUtils.clearToken()
                next.onSuccess(url, response)
            }

            override fun onFailed(code: Int, url: String, msg: String?) {
                IxmeNixUtils.clearToken()
                next.onFailed(code, url, msg)
            }
        })
    }

    override fun isLogin(): Boolean = IxmeNixUtils.isLogin()

    private fun storeLogin(body: JSONObject) {
        // optString yields an empty string for a missing key, so a result without tokens stores
        // empty values and still posts the event.
        val result = body.getJSONObject("result")
        IxmeNixUtils.storeAccessToken(result.optString("access_token"))
        IxmeNixUtils.storeFreshToken(result.optString("refresh_token"))
        IxmeNixUtils.storeUserId(result.optString("user_id"))
        // Posted last, after all three values have been stored.
        GnBus.post(EVENT_LOGIN, result.optString("user_id"))
    }

    /** Auth calls before login send the client credentials instead of a user token. */
    private fun account(path: String, method: HttpMethod, param: JSONObject, promise: Promise, clientAuth: Boolean = false,
                        onValid: (JSONObject) -> Unit = {}) {
        val headers = if (clientAuth) mapOf("Authorization" to IxmeNixUtils.getToken(true)) else null
        // param is turned back into a string because commonRequest parses it again into form or
        // query fields. With data and options null, POST and PUT send that form.
        IxmeNixAgent.commonRequest(path, method, param.toString(), null, null, null, headers, settle(promise, true, onValid))
    }

    /**
     * Builds the listener that settles promise. With checkCode false, any success resolves with
     * the raw text. With checkCode true, the text must parse as JSON and carry DEFAULT_SUCCESS;
     * for example, {"code":401,"message":"expired"} rejects with code "401" and message "expired".
     */
    private fun settle(promise: Promise, checkCode: Boolean, onValid: (JSONObject) -> Unit) = object : HttpEventListener {
        override fun onSuccess(url: String, response: String) {
            try {
                if (checkCode) {
                    val body = JSONObject(response)
                    // A body with no code field reads as 0 through optInt and is rejected.
                    if (body.optInt("code") != DEFAULT_SUCCESS) {
                        // return ends the handler so the promise is not also resolved.
                        return promise.reject(body.optInt("code").toString(), body.optString("message"))
                    }
                    onValid(body)
                }
                promise.resolve(response)
            } catch (e: Exception) {
                // Catches a body that is not JSON and any exception thrown by onValid.
                promise.reject(DEFAULT_ERROR.toString(), e.message, e)
            }
        }

        override fun onFailed(code: Int, url: String, msg: String?) {
            // A transport failure keeps the wrapper's code as the rejection code; msg may be null.
            promise.reject(code.toString(), msg)
        }
    }
}
