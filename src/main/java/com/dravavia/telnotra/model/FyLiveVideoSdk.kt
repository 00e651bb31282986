/*
 * Wraps FySDKHelper in one class for device setup and binding, sharing, firmware updates and login
 * state. Most methods put their arguments into a map, send it with FySDKHelper.quest, and pass the
 * (code, data) reply to a GNCallback as a GNBody through getCallBack. bindDevice and checkToken
 * use their own reply handlers, which keep polling on Dispatchers.IO through ThreadHelper before
 * answering. Creating an instance subscribes it to the "event_logout" bus event, which runs logout
 * and throws the result away.
 */
package com.dravavia.telnotra.model

import cn.com.dravavia.utils.MMKVHelper
import cn.com.dravavia.utils.ThreadHelper
import cn.com.dravavia.utils.callback.GNBody
import cn.com.dravavia.utils.callback.GNCallback
import cn.com.dravavia.utils.listener.OnCompleteListener

import com.aliyun.iot.aep.sdk.framework.AApplication
import com.dravavia.telnotra.Log
import com.dravavia.telnotra.http.FyApi
import com.dravavia.telnotra.http.GNHttpAgent
import com.dravavia.telnotra.listener.OnEventListener
import com.dravavia.telnotra.sdk.FySDKHelper
import com.jeremyliao.liveeventbus.LiveEventBus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

import org.json.JSONObject

import java.net.HttpURLConnection

class FyLiveVideoSdk {
    private val TAG = javaClass.name

    init {
        // observeForever has no lifecycle owner, so the observer is never removed by the bus;
        // every instance created adds one more, and a single logout event then runs logout once
        // per instance.
        LiveEventBus.get("event_logout", String::class.java).observeForever {
            logout(GNCallback(this::onLogoutResult))
        }
    }


    fun initSDK(app: AApplication, appKey: String, appSecret: String, isDebug: Boolean) {
        FySDKHelper.initSDK(app, appKey, appSecret, isDebug)
    }

    fun login(call: GNCallback<Boolean>) {
        FySDKHelper.refreshLogin(false, call)
    }

    fun logout(call: GNCallback<Boolean>) {
        FySDKHelper.logout(call)
    }

    fun startAddDevice(
        linkType: Int,
        productKey: String,
        productEncryptKey: String,
        event: OnEventListener
    ) {
        // The helper takes linkType after the two keys, so the order differs from this method's
        // own parameters.
        FySDKHelper.startAddDevice(productKey, productEncryptKey, linkType, event)
    }

    fun bindDevice(productKey: String, deviceName: String, token: String, call: GNCallback<JSONObject>) {
        val map = hashMapOf<String, String>()
        map["productKey"] = productKey
        map["deviceName"] = deviceName
        map["token"] = token
        // The reply is handled here rather than through getCallBack, because a successful bind is
        // followed by a status poll before the caller hears anything.
        FySDKHelper.quest(FyApi.BIND_DEVICE, map) { code, data ->
            Log.d(TAG, "绑定飞燕结果:code=$code;data=$data")
            // Both conditions must hold: a 200 with null data takes the else branch and reports
            // code 200 with an empty JSONObject.
            if (code == HttpURLConnection.HTTP_OK && data != null) {
                // The cached entry keyed by this deviceName is dropped as soon as the server
                // accepts the bind, before the status poll has confirmed it.
                MMKVHelper.remove("BIND_DEVICE_$deviceName")
                // This iotId from the bind reply is the only key the status poll queries with.
                val iotId = data.optString("iotId")
                ThreadHelper.launch(Dispatchers.IO) {
                    // Each round waits 500 ms before asking, so ten rounds span about five
                    // seconds; a null response counts as 404 and leads to another round.
                    for (i in 0 until 10) { //循环10次检查绑定结果。如果循环10次不表示绑定失败，只是检测结果失败
                        delay(500)
                        val checkBindResponse = GNHttpAgent.checkBindStatus(iotId)
                        val checkBindCode = checkBindResponse?.code ?: 404
                        Log.d("bindDevice", "查询结果:$checkBindCode")
                        if (checkBindCode == 200) {
                            // The first 200 from the status check ends the coroutine, so the
                            // callback fires only once.
                            GNBody(data, checkBindCode, "", "", "", "").call(call)
                            return@launch
                        }
                    }
                    // After ten misses the caller still gets code 200 with the bind data, the same
                    // as a confirmed bind.
                    GNBody(data, 200, "", "", "", "").call(call)
                }
            } else {
                GNBody(JSONObject(), code, "", "", "", "").call(call)
            }
        }

    }

    fun toggleProvision(productKey: String, ssid: String, password: String, timeout: String) {
        // A timeout that is not a number falls back to 60: "30" gives 30, "abc" or "" gives 60.
        FySDKHelper.toggleProvision(ssid, password, timeout.toIntOrNull() ?: 60)
    }

    fun stopAddDevice() {
        FySDKHelper.stopDiscovery()
    }

    fun getDeviceToken(
        productKey: String,
        deviceName: String,
        timeout: String,
        call: GNCallback<JSONObject>
    ) {
        // Same timeout parsing as toggleProvision, with 60 as the default.
        FySDKHelper.getDeviceToken(productKey, deviceName, timeout.toIntOrNull() ?: 60, call)
    }

    fun unbindDevice(iotId: String, call: GNCallback<JSONObject>) {
        val map = hashMapOf(
            "iotId" to iotId
        )
        FySDKHelper.quest(FyApi.UNBIND_DEVICE, map, getCallBack(call))
    }

    fun setProperties(iotId: String, items: HashMap<String, Any?>, call: GNCallback<JSONObject>) {
        // items is nested whole under one "items" key, not merged into the top-level map.
        val map = hashMapOf<String, Any>()
        map["iotId"] = iotId
        map["items"] = items
        FySDKHelper.quest(FyApi.SET_PROPERTIES, map, getCallBack(call))
    }

    fun getProperties(iotId: String, call: GNCallback<JSONObject>) {
        val map = hashMapOf<String, Any>()
        map["iotId"] = iotId
        FySDKHelper.quest(FyApi.GET_PROPERTIES, map, getCallBack(call))
    }

    fun invokeService(
        iotId: String,
        serviceIdentifier: String,
        items: HashMap<String, Any?>,
        call: GNCallback<JSONObject>
    ) {
        val map = hashMapOf<String, Any>()
        map["iotId"] = iotId
        map["identifier"] = serviceIdentifier
        map["args"] = items
        // Service arguments go under "args", while setProperties uses "items" for the same kind of
        // map.
        FySDKHelper.quest(FyApi.INVOKE_SERVICES, map, getCallBack(call))
    }

    fun shareDevices(
        iots: ArrayList<Any?>,
        targetIdentityId: String,
        call: GNCallback<JSONObject>
    ) {
        val map = hashMapOf<String, Any>()
        map["iotIdList"] = iots
        map["targetIdentityId"] = targetIdentityId
        FySDKHelper.quest(FyApi.SHARE_DEVICES, map, getCallBack(call))
    }

    fun queryIdentity(opType: Int, phone: String, callRn: GNCallback<JSONObject>){
        // opType is sent as a String, e.g. 2 becomes "2", while the paging calls below send their
        // numbers as Ints.
        val map = hashMapOf(
            "phone" to phone,
            "opType" to "$opType"
        )
        FySDKHelper.quest(FyApi.USER_QUERY, map, getCallBack(callRn))
    }

    fun getBindListByDev(iotId: String, pageNo: Int, pageSize: Int, owned: Int, callRn: GNCallback<JSONObject>){
        val map = hashMapOf<String, Any>(
            "iotId" to  iotId,
            "pageNo" to  pageNo,
            "pageSize" to pageSize,
            "owned" to owned
        )
        FySDKHelper.quest(FyApi.LIST_BINDING_BY_DEV, map, getCallBack(callRn))
    }

    fun unbindByManager(targetIdentityId: String, iotIdList: ArrayList<Any?>, callRn: GNCallback<JSONObject>){
        val map = hashMapOf<String, Any>(
            "targetIdentityId" to  targetIdentityId,
            "iotIdList" to  iotIdList
        )
        FySDKHelper.quest(FyApi.UNBIND_BY_MANAGER, map, getCallBack(callRn))
    }

    fun cancelShare(recordList: ArrayList<Any?>, callRn: GNCallback<JSONObject>) {
        val map = hashMapOf<String, Any>(
            "recordIdList" to  recordList
        )
        FySDKHelper.quest(FyApi.SHARE_CANCEL, map, getCallBack(callRn))
    }

    fun confirmShare(recordIdList: ArrayList<Any?>, agree: Int, callRn: GNCallback<JSONObject>) {
        val map = hashMapOf<String, Any>(
            "recordIdList" to  recordIdList,
            "agree" to  agree
        )
        FySDKHelper.quest(FyApi.SHARE_CONFIRM, map, getCallBack(callRn))
    }

    fun querySharedDevice(pageNo: Int, pageSize: Int, callRn: GNCallback<JSONObject>){
        val map = hashMapOf<String, Any>(
            "pageNo" to  pageNo,
            "pageSize" to  pageSize
        )
        FySDKHelper.quest(FyApi.SHARE_GET_SHARE_DEVICES_LIST, map, getCallBack(callRn))
    }

    fun getShareNoticeList(pageNo: Int, pageSize: Int, callRn: GNCallback<JSONObject>) {
        val map = hashMapOf<String, Any>(
            "pageNo" to  pageNo,
            "pageSize" to  pageSize
        )
        FySDKHelper.quest(FyApi.SHARE_GET_NOTICE_LIST, map, getCallBack(callRn))
    }

    fun getOTAFirmware(iotId:String, callRn: GNCallback<JSONObject>){
        val map = hashMapOf(
            "iotId" to iotId
        )
        FySDKHelper.quest(FyApi.OTA_GET_FIRMWARE, map, getCallBack(callRn))
    }

    fun startOTA(devices: ArrayList<Any?>, callRn: GNCallback<JSONObject>){
        val map = hashMapOf(
            "devices" to devices
        )
        FySDKHelper.quest(FyApi.OTA_START, map, getCallBack(callRn))
    }

    fun getOTAProgress(iotId:String, callRn: GNCallback<JSONObject>){
        val map = hashMapOf(
            "iotId" to iotId
        )
        FySDKHelper.quest(FyApi.OTA_GET_PROGRESS, map, getCallBack(callRn))
    }

    fun cancelOTA(iotId:String, callRn: GNCallback<JSONObject>){
        val map = hashMapOf(
            "iotId" to iotId
        )
        FySDKHelper.quest(FyApi.OTA_CANCEL, map, getCallBack(callRn))
    }

    fun checkToken(token:String, deviceName:String, productKey:String, callRn: GNCallback<JSONObject>){
        val map = hashMapOf<String, Any>(
            "token" to token,
            "deviceName" to deviceName,
            "productKey" to productKey
        )
        // The deadline is an absolute time in milliseconds, fixed once here, so every retry shares
        // the same 30-second budget.
        val timeout = System.currentTimeMillis() + 30*1000  //token认证超时时间 30秒
        checkToken(map, callRn, timeout)
    }

    /**
     * Each non-200 reply schedules another call one second later on IO, until the deadline passes.
     * If replies came back at once, that would be about 30 attempts. Success and timeout both
     * return an empty JSONObject, and they differ only by code: 200 or 100.
     */
    private fun checkToken(param:Map<String, *>, callRn: GNCallback<JSONObject>, timeout:Long){
        FySDKHelper.quest(FyApi.TOKEN_CHECK, param) { code, data ->
            Log.d(TAG, "code:$code|data:$data")
            if (code == HttpURLConnection.HTTP_OK) {
                GNBody(JSONObject(), HttpURLConnection.HTTP_OK, "", "", "", "").call(callRn)
            }else if (System.currentTimeMillis() < timeout){
                ThreadHelper.launch(Dispatchers.IO) {
                    delay(1000) //此处暂停一秒，以便不要太频繁尝试
                    checkToken(param, callRn, timeout)
                }
            } else {
                // Code 100 tells the caller that the deadline passed without a 200 reply.
                GNBody(JSONObject(), 100, "", "", "", "").call(callRn)
            }
        }
    }

    /**
     * A member extension, so it can be called only where a FyLiveVideoSdk instance is the receiver
     * in scope; only exactly 200 counts as success.
     */
    fun Int.isSuccess(): Boolean = this == HttpURLConnection.HTTP_OK

    // The logout result is ignored.
    private fun onLogoutResult(it: GNBody<*>) {
    }


    /**
     * A path and version from the caller go straight to the quest overload that takes a version;
     * the fixed FyApi calls above use the overload without one.
     */
    fun request(path: String, version:String, param:HashMap<String, Any?>, call: GNCallback<JSONObject>){
        FySDKHelper.quest(path, version, param, getCallBack(call))
    }

    /**
     * The adapter forwards code and data unchanged, so a failed request can pass null data to the
     * caller; the four message fields are always empty strings.
     */
    private fun getCallBack(call: GNCallback<JSONObject>): OnCompleteListener<JSONObject> {
        return OnCompleteListener<JSONObject> { code, data ->
            GNBody(data, code, "", "", "", "").call(call)
        }
    }
}
