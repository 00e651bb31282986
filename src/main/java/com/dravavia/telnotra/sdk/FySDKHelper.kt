/*
 * Wraps the Aliyun IoT SDK in one singleton that handles startup, account login, token upkeep,
 * authenticated API calls, local device discovery and device network provisioning. Results go back
 * to callers as a status code plus a payload: 200 for success and 100 for failure. initSDK must
 * run first, because refreshLogin refuses to act until it has. A background coroutine then polls
 * until the API client is ready before it registers the shared listener. mUser records which
 * backend user the current IoT credential belongs to, so a changed user can be detected.
 * Provisioning callbacks are forwarded to an OnEventListener under fixed event names, each
 * carrying a JSON object built from getResult.
 */
package com.dravavia.telnotra.sdk

import cn.com.dravavia.utils.ObjectTool.stringify
import cn.com.dravavia.utils.ThreadHelper
import cn.com.dravavia.utils.callback.GNBody
import cn.com.dravavia.utils.callback.GNCallback
import cn.com.dravavia.utils.listener.OnCompleteListener
import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType
import com.aliyun.alink.business.devicecenter.api.discovery.GetTokenParams
import com.aliyun.alink.business.devicecenter.api.discovery.GetTokenResult
import com.aliyun.alink.business.devicecenter.api.discovery.IOnTokenGetListerner
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr
import com.aliyun.alink.business.devicecenter.base.DCErrorCode
import com.aliyun.iot.aep.sdk.IoTSmart
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialListener
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageError
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.aliyun.iot.aep.sdk.login.ILoginCallback
import com.aliyun.iot.aep.sdk.login.ILogoutCallback
import com.aliyun.iot.aep.sdk.login.LoginBusiness
import com.blankj.utilcode.util.Utils
import com.dravavia.telnotra.Log
import com.dravavia.telnotra.http.FyApi
import com.dravavia.telnotra.http.GNHttpAgent
import com.dravavia.telnotra.listener.OnEventListener
import com.dravavia.listener.HttpEventListener
import java.nio.charset.Charset
import java.util.EnumSet
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

object FySDKHelper {

    /**
     * Set before IoTSmart.init runs, so any later initSDK call returns early. refreshLogin checks
     * it to reject calls made before initialization.
     */
    private var isInit = false
    private const val TAG = "FyHelper"
    /**
     * Holds GNHttpAgent.userId as captured at the last successful login or credential refresh, and
     * null after clearLogin. refreshLogin compares it with the current userId to detect a user
     * switch.
     */
    internal val mUser = AtomicReference<String>()


    /**
     * One instance serves two roles: it is registered as the API request tracker and as the
     * token-invalid listener, both inside setListener.
     */
    internal val listener = BullIoTRequestListener()
    /**
     * Configures and starts the SDK once. The product scope string is applied both to the init
     * config and globally through IoTSmart. Listener registration is deferred to a coroutine whose
     * first attempt waits 500 ms.
     */
    fun initSDK(app: AApplication, appKey: String, appSecret: String, isDebug: Boolean = false) {
        Log.d(TAG, "开始初始化飞燕SDK")
        // The check comes before the flag is set, so a repeat call only logs and returns.
        if (isInit) return
        isInit = true
        val config = IoTSmart.InitConfig()
            .setRegionType(1)
            .setProductEnv("product_scope_all")
            .setDebug(isDebug)
        IoTSmart.setProductScope("product_scope_all")
        var config1 = IoTSmart.AppKeyConfig()
        config1.appKey = appKey
        config1.appSecret = appSecret
        config.setAppKeyConfig(config1);
        IoTSmart.init(app, config)
        // 主线程注册Tracker
        ThreadHelper.launch {
            setListener(app, 500)
        }
    }

    /**
     * Each provisioning callback starts from a fresh success object. Failure paths overwrite code
     * and message in place.
     */
    private fun getResult() =
        JSONObject().put("code", 200)
            .put("message", "成功")


    // SDK未初始化完成时，每次多等1秒重试，超过3秒放弃
    private suspend fun setListener(app: AApplication, t: Long) {
        // The delay runs on the IO dispatcher. The readiness check and registration switch to
        // Main, and each retry is a recursive call made from that Main block.
        withContext(Dispatchers.IO) {
            // Worked schedule: attempts wait 500, 1500 and 2500 ms. The next call has t = 3500, so
            // it gives up here after three attempts and about 4.5 s of total delay.
            if (t > 3000) {
                Log.d(TAG, "setListener:fail")
                return@withContext
            }
            delay(t)
            withContext(Dispatchers.Main) {
                try {
                    // If the API client has not finished initializing yet, nothing is registered
                    // and the next attempt is scheduled one second longer.
                    if (IoTAPIClientImpl.getInstance().hasInited()) {
                        IoTAPIClientImpl.getInstance()?.registerTracker(listener);
                        IoTCredentialManageImpl.getInstance(app)?.setIotTokenInvalidListener(listener)
                        // The credential is read here only so it can be logged.
                        val iot = getIotCredential()
                        Log.d("获取参数", iot?.stringify() ?: "失败")
                        return@withContext
                    }
                    setListener(app, t + 1000)
                } catch (e: Exception) {
                    Log.d(TAG, e)
                    setListener(app, t + 1000)
                }
            }
        }
    }

    /**
     * Login takes two steps. First the backend returns an OAuth code at result.code in its JSON
     * response, then the SDK exchanges that code through authCodeLogin. Every outcome ends in
     * exactly one GNBody callback.
     */
    internal fun login(call: GNCallback<Boolean>) {
        GNHttpAgent.getOauthCode(object : HttpEventListener {
            @Throws(JSONException::class)
            override fun onSuccess(url: String, response: String) {
                Log.d(TAG, "getOauthCode:${response}")
                // clearLogin returns Unit, so also attaches the false/100 callback, and the whole
                // expression is returned.
                if (response.isBlank()) return clearLogin().also {
                    GNBody(false, 100).call(call)
                }
                val jsonCode =
                    JSONObject(response).optJSONObject("result")?.optString("code")
                // A missing or blank code is reported as a failure without calling the SDK login.
                if (jsonCode.isNullOrBlank()) {
                    Log.d("getOauthCode", "后端接口报错:$response")
                    return GNBody(false, 100).call(call)
                }
                LoginBusiness.authCodeLogin(jsonCode, object : ILoginCallback {
                    override fun onLoginSuccess() {
                        Log.d("authCodeLogin:onLoginSuccess", "${getIotCredential()}")
                        // Recording the backend user marks the new credential as owned by that
                        // user for later refreshLogin checks.
                        mUser.set(GNHttpAgent.userId)
                        GNBody(true, 200).call(call)
                    }

                    override fun onLoginFailed(p0: Int, p1: String) {
                        Log.d("authCodeLogin:onLoginFailed", "code: $p0, str: $p1")
                        clearLogin()
                        GNBody(false, 100).call(call)
                    }
                })
            }

            override fun onFailed(code: Int, url: String, eMsg: String?) {
                Log.d("onFailure", "$eMsg")
                clearLogin()
                GNBody(false, 100).call(call)
            }
        })
    }

    /**
     * Drops the stored IoT token info and the user marker. A later refreshLogin will then see a
     * user mismatch and run the full logout-then-login path.
     */
    internal fun clearLogin() {
        getIoTCredentialManageImpl().clearIoTTokenInfo()
        mUser.set(null);
    }

    /**
     * Local state is cleared whether or not the SDK logout succeeds. Only the reported flag and
     * code differ.
     */
    fun logout(call: GNCallback<Boolean>) {
        LoginBusiness.logout(object : ILogoutCallback {
            override fun onLogoutSuccess() {
                Log.d("onLogoutSuccess")
                clearLogin()
                GNBody(true, 200).call(call)
            }

            override fun onLogoutFailed(p0: Int, p1: String?) {
                Log.d("onLogoutFailed")
                clearLogin()
                GNBody(false, 100).call(call)
            }
        })
    }

    /**
     * The checks run in a fixed order: not initialized fails with 100; a user change or force
     * triggers logout then login; a missing credential triggers login; a near-expiry token is
     * refreshed; otherwise it succeeds at once.
     */
    fun refreshLogin(force: Boolean, call: GNCallback<Boolean>) {
        Log.d("refreshLogin", "刷新token force($force)")
        if (!isInit) {
            Log.d("refreshLogin", "未初始化,请初始化之后再试")
            return call.callGNCallback(false, 100)
        }
        if (GNHttpAgent.userId != mUser.get() || force) {
            Log.d("refreshLogin", "强制刷新token")
            // The logout result is ignored: login runs after logout whether logout succeeded or
            // failed.
            return logout(GNCallback {
                login(call)
            })
        }
        val iotCredential = getIotCredential()
        if (iotCredential == null) return login(call)
        // 距过期不足1小时则刷新
        return if ((iotCredential.iotTokenCreateTime + iotCredential.iotTokenExpireTime - (3600_000)) < System.currentTimeMillis()) {
            refreshIoTCredential(call)
        } else {
            Log.d("refreshLogin", "token未过期-->$iotCredential")
            GNBody(true, 200).call(call)
        }
    }

    /**
     * Falls back to a full login in three cases: the refresh token has expired, the refresh
     * succeeds but returns no credential, or the refresh fails.
     */
    fun refreshIoTCredential(call: GNCallback<Boolean>) {
        if (getIoTCredentialManageImpl().isIoTRefreshTokenExpired) {
            Log.d("refreshLogin", "RefreshToken 过期")
            return login(call)
        }
        Log.d("refreshLogin", "RefreshToken未过期 开始刷新")
        getIoTCredentialManageImpl().asyncRefreshIoTCredential(object : IoTCredentialListener {
            override fun onRefreshIoTCredentialSuccess(credential: IoTCredentialData?) {
                Log.d("onRefreshIoTCredentialSuccess", "${credential}")
                if (credential != null) {
                    // Re-stamping the user keeps the mismatch check in refreshLogin from forcing a
                    // needless re-login.
                    mUser.set(GNHttpAgent.userId)
                    return GNBody(true, 200).call(call)
                }
                login(call)
            }

            override fun onRefreshIoTCredentialFailed(error: IoTCredentialManageError?) {
                Log.d("onRefreshIoTCredentialFailed", error?.stringify() ?: "")
                return login(call)
            }
        })
    }

    /**
     * Returns null when no credential is stored, for example before the first login or after
     * clearLogin.
     */
    internal fun getIotCredential(): IoTCredentialData? {
        return getIoTCredentialManageImpl()?.iotCredential
    }

    private fun getIoTCredentialManageImpl() =
        IoTCredentialManageImpl.getInstance(Utils.getApp())

    /**
     * Delegates to the path-based overload, using the path and version held by the FyApi value.
     */
    fun quest(api: FyApi, param: Map<String, *>, call: OnCompleteListener<JSONObject>) =
        quest(api.getPath(), api.getVersion(), param, call)

    /**
     * Sends an HTTPS request signed with iotAuth, which relies on the credential obtained by
     * login. A transport failure reports code 100 with the exception message. Any response reports
     * its own code, or -1 if the response is null, and a blank data field becomes an empty JSON
     * object.
     */
    fun quest(
        path: String,
        version: String,
        param: Map<String, *>,
        call: OnCompleteListener<JSONObject>
    ) {
        Log.d(TAG, "quest: path:$path; version:$version; param:$param;")
        val request = IoTRequestBuilder()
            .setScheme(Scheme.HTTPS)
            .setPath(path)
            .setApiVersion(version)
            .setAuthType("iotAuth")
            .setParams(param).build()
        IoTAPIClientFactory().client.send(request, object : IoTCallback {
            override fun onFailure(request: IoTRequest?, e: Exception?) {
                Log.d("IoTAPIClient:onFailure", "$e")
                call.onComplete(100, JSONObject().put("message", e?.message ?: ""))
            }

            override fun onResponse(request: IoTRequest?, response: IoTResponse?) {
                Log.d("IoTAPIClient:onResponse====" + response?.parseString())
                val code = response?.code ?: -1
                val data = response?.data?.toString()
                call.onComplete(
                    code,
                    if (data.isNullOrBlank()) JSONObject() else JSONObject(data)
                )
            }
        })
    }

    //格式化日志
    fun IoTResponse.parseString(): String {
        // trimIndent removes the shared leading indentation. Raw bytes are decoded with the
        // platform default charset, and a null rawData prints as null.
        return """
            Id:${id}
            Code:${code}
            Message:$message
            LocalizedMsg:$localizedMsg
            Data:$data
            RawData:${rawData?.let { String(it, Charset.defaultCharset()) }}
        """.trimIndent()
    }

    fun startDiscovery() {
        //发现beacon类型设备
        val types = EnumSet.of(DiscoveryType.BEACON_DEVICE)

        val params: HashMap<String, String>? = null

        //发现设备的监听器
        LocalDeviceMgr.getInstance()
            .startDiscovery(Utils.getApp(), types, params) { _, devices ->
                for (item in devices) {
                    item.deviceName
                }
            }
    }

    fun stopDiscovery() {
        // Also stops any add-device flow in progress, so a single call ends both discovery and
        // provisioning.
        LocalDeviceMgr.getInstance().stopDiscovery()
        AddDeviceBiz.getInstance().stopAddDevice()
    }

    /**
     * The DeviceInfo must be set on AddDeviceBiz before startAddDevice begins. The integer
     * linkType is translated into the SDK's link-type string through LinkType.
     */
    fun startAddDevice(
        productKey: String?,
        productEncryptKey: String?,
        linkType: Int,
        listener: OnEventListener
    ) {
        val info = DeviceInfo()
        info.productKey = productKey

        info.productEncryptKey = productEncryptKey;
        // Example: 6 maps to ForceAliLinkTypeQR, 2 maps to ForceAliLinkTypePhoneAP, and -1 or 9
        // fall back to ForceAliLinkTypeNone.
        info.linkType = LinkType.getLinkType(linkType)

        //传入DeviceInfo
        AddDeviceBiz.getInstance().setDevice(info)

        AddDeviceBiz.getInstance().startAddDevice(
            Utils.getApp(),
            object : IAddDeviceListener {
                /**
                 * 配网前检查回调
                 * @param status true预检查通过
                 * @param e 错误信息
                 */
                override fun onPreCheck(status: Boolean, e: DCErrorCode?) {
                    Log.d(TAG, "onPreCheck" + status + "--" + e)
                    val result = getResult()
                    // The fields are replaced only when the check failed and an error object
                    // exists. A failure with a null error still reports code 200.
                    if (!status && e != null) {
                        result.put("code", e.code)
                        result.put("message", e.codeName)
                    }
                    listener.onEvent("gnProvisionCheck", result)
                }

                /**
                 * 配网准备回调
                 * @param type 准备类型
                 */
                override fun onProvisionPrepare(type: Int) {
                    Log.d(TAG, "onProvisionPrepare" + type)
                    val result = getResult().put("prepareType", type)
                    listener.onEvent("gnProvisionPrepare", result)
                }

                /**
                 * 配网开始回调
                 */
                override fun onProvisioning() {
                    Log.d(TAG, "onProvisioning")
                    listener.onEvent("gnProvisioning", getResult())
                }

                /**
                 * 配网状态回调
                 * @param status 配网状态，若为QR_PROVISION_READY状态，则把配网二维码通过message返回
                 */
                override fun onProvisionStatus(status: ProvisionStatus?) {
                    Log.d(TAG, "onProvisionStatus====>$status")
                    val result = getResult()
                    // A QR-ready status sends the status message under the qrcode key as a
                    // separate event. Every other status is sent as gnProvisionStatus.
                    if (status == ProvisionStatus.QR_PROVISION_READY) {
                        result.put("qrcode", status.message())
                        listener.onEvent("gnProvisionQR", result)
                    } else {
                        // With a null status, both values are null. Android's JSONObject.put
                        // removes a key when given null, so the event then carries neither code
                        // nor message.
                        result.put("code", status?.code())
                        result.put("message", status?.message())
                        listener.onEvent("gnProvisionStatus", result)
                    }

                }

                /**
                 * 配网结果回调
                 * @param status true配网成功
                 * @param deviceInfo 配网后的deviceInfo
                 * @param e 配网中的错误码
                 */
                override fun onProvisionedResult(
                    status: Boolean,
                    deviceInfo: DeviceInfo?,
                    e: DCErrorCode?
                ) {
                    Log.d(
                        TAG, "onProvisionedResult:" +
                                "status-$status;" +
                                "deviceInfo-$deviceInfo;" +
                                "dCErrorCode-$e;"
                    )
                    val result = getResult()
                    // Only the code changes on failure: it becomes the error code, or 100 if there
                    // is none. The message stays as set by getResult. Device fields that are null
                    // are dropped from the object.
                    if (!status || deviceInfo == null) {
                        result.put("code", e?.code ?: 100)
                    }
                    result.put("deviceName", deviceInfo?.deviceName)
                    result.put("productKey", deviceInfo?.productKey)
                    result.put("token", deviceInfo?.token)
                    listener.onEvent("gnProvisionedResult", result)
                }

            })
    }

    fun toggleProvision(ssid: String, password: String, timeout: Int) {
        // Passes the Wi-Fi credentials and the timeout to the add-device flow started by
        // startAddDevice.
        AddDeviceBiz.getInstance().toggleProvision(ssid, password, timeout)
    }

    fun getDeviceToken(
        productKey: String,
        deviceName: String,
        timeout: Int,
        call: GNCallback<JSONObject>
    ) {
        LocalDeviceMgr.getInstance().getDeviceToken(Utils.getApp(),
            GetTokenParams().apply {
                this.deviceName = deviceName
                this.productKey = productKey
                // The value passed in is multiplied by 1000 before reaching the SDK. For example,
                // 30 becomes 30000.
                this.timeout = timeout * 1000
            }, object : IOnTokenGetListerner {
                override fun onSuccess(tokenResult: GetTokenResult?) {
                    Log.d("getDeviceToken:", "onSuccess" + tokenResult?.token)
                    // A missing token is sent through onFail, so both failure cases report an
                    // empty object with code 100.
                    val token = tokenResult?.token ?: return onFail(null)
                    GNBody(JSONObject().put("token", token), 200)
                        .call(call)
                }

                override fun onFail(e: DCErrorCode?) {
                    Log.d("getDeviceToken:", "onFail" + e)
                    GNBody(JSONObject(), 100).call(call)
                }
            })
    }

    fun checkToken(
        token: String,
        deviceName: String,
        productKey: String,
        call: OnCompleteListener<JSONObject>
    ) {

    }


    /**
     * 配网类型
     */
    enum class LinkType(
        val type: String,
        private val description: String
    ) {
        /**
         * Constant order defines the integer mapping in getLinkType, so inserting or reordering
         * constants changes what each index selects.
         */
        ForceAliLinkTypeNone(
            "ForceAliLinkTypeNone",
            "由native SDK自行决定在广播配网，热点配网，路由器配网，" +
                    "路由器配网中选择最优的配网方案；"
        ),

        ForceAliLinkTypeBroadcast(
            "ForceAliLinkTypeBroadcast",
            "设备广播配网方案,在一般配网方案失败后，可切换到广播配网方案"
        ),

        /**
         * This constant's type string differs from its name. The string, not the name, is what
         * goes into DeviceInfo.linkType.
         */
        ForceAliLinkTypeHotspot(
            "ForceAliLinkTypePhoneAP",
            "手机热点配网方案，在一般配网方案失败后，可切换到手机热点方案"
        ),

        ForceAliLinkTypeSoftAP(
            "ForceAliLinkTypeSoftAP",
            "设备热点配网方案"
        ),

        ForceAliLinkTypeBroadcastInBatches(
            "ForceAliLinkTypeBroadcastInBatches",
            "设备广播配网方案，一对多配网模式"
        ),

        ForceAliLinkTypeBLE(
            "ForceAliLinkTypeBLE",
            "蓝牙辅助配网方案，在一般配网方案失败后，可切换此方案"
        ),

        /**
         * 二维码配网方案
         */
        ForceAliLinkTypeQR(
            "ForceAliLinkTypeQR",
            "二维码配网方案"
        ),

        /**
         * 零配批量配网方案
         */
        ForceAliLinkTypeZeroInBatches(
            "ForceAliLinkTypeZeroInBatches",
            "零配批量配网方案"
        ),

        ForceAliLinkTypeAppMesh(
            "ForceAliLinkTypeAppMesh",
            "Mesh配网方案"
        );

        companion object {
            /**
             * Any index outside 0..8, including negative values, yields the ForceAliLinkTypeNone
             * string.
             */
            fun getLinkType(index: Int): String =
                if (index in values().indices)
                    values()[index].type else
                    ForceAliLinkTypeNone.type
        }
    }


}
