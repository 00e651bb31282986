/*
 * Exposes a singleton facade that forwards account, provisioning, binding, property, sharing, OTA
 * and generic request calls to one lazily created FyLiveVideoSdk. Each caller's GNCallback is
 * passed through unchanged, so results go straight back to that caller. Device adding is the
 * exception: startAddDevice supplies its own listener, which wraps each event in a JSON envelope
 * and posts it on a shared LiveEventBus channel instead of answering through a callback.
 */
package com.dravavia.telnotra

import cn.com.dravavia.utils.callback.GNCallback

import com.aliyun.iot.aep.sdk.framework.AApplication
import com.dravavia.telnotra.model.FyLiveVideoSdk
import com.jeremyliao.liveeventbus.LiveEventBus

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

object GNFeiYanSDK {

    /**
     * Built on first access by any method, not when the object loads. Kotlin's default lazy mode
     * is synchronized, so threads racing on that first access still share one instance.
     */
    private val api: FyLiveVideoSdk by lazy { FyLiveVideoSdk() }

    private const val TAG = "GNFeiYanSDK"
    private const val EVENT_NAME = "IMSIOT_MESSAGE"

    fun initSDK(app: AApplication, appKey: String, appSecret: String, isDebug: Boolean) {
        api.initSDK(app, appKey, appSecret, isDebug)
    }

    fun login(call: GNCallback<Boolean>) {
        Log.d(TAG, "login")
        api.login(call)
    }

    fun logout(call: GNCallback<Boolean>) {
        Log.d(TAG, "logout)")
        api.logout(call)
    }

    fun startAddDevice(
        linkType: Int,
        productKey: String,
        productEncryptKey: String
    ) {
        Log.d(TAG, "startAddDevice(linkType: Int, productKey)")
        // The lambda receives an event name and a JSONObject for each update and hands both to
        // sendEvent. Add-device progress therefore reaches subscribers through the event bus, and
        // this method itself returns nothing.
        api.startAddDevice(linkType, productKey, productEncryptKey) { event, data ->
            sendEvent(event, data)
        }
    }

    fun bindDevice(
        productKey: String,
        deviceName: String,
        token: String,
        call: GNCallback<JSONObject>
    ) {
        Log.d(TAG, "bindDevice(productKey: String, deviceName: String, token: String)")
        api.bindDevice(productKey, deviceName, token, call)
    }

    fun toggleProvision(
        productKey: String,
        ssid: String,
        password: String,
        timeout: String
    ) {
        Log.d(TAG, "toggleProvision(productKey: String, ssid: String, password)")
        // The timeout is carried as a String, as in getDeviceToken; it is neither converted nor
        // checked here.
        api.toggleProvision(productKey, ssid, password, timeout)
    }

    fun stopAddDevice() {
        Log.d(TAG, "stopAddDevice")
        api.stopAddDevice()
    }

    fun getDeviceToken(
        productKey: String,
        deviceName: String,
        timeout: String,
        call: GNCallback<JSONObject>
    ) {
        Log.d(TAG, "getDeviceToken(productKey: String, deviceName: String, timeout: String)")
        api.getDeviceToken(productKey, deviceName, timeout, call)
    }

    fun unbindDevice(iotId: String, call: GNCallback<JSONObject>) {
        Log.d(TAG, "unbindDevice(iotId: String)")
        api.unbindDevice(iotId, call)
    }

    /**
     * Values in items may be null, and the map is handed over as is, with no filtering of nulls.
     */
    fun setProperties(iotId: String, items: HashMap<String, Any?>, call: GNCallback<JSONObject>) {
        Log.d(TAG, "setProperties(iotId: String, items: HashMap<String, Any)")
        api.setProperties(iotId, items, call)
    }

    fun getProperties(iotId: String, call: GNCallback<JSONObject>) {
        Log.d(TAG, "getProperties(iotId: String)")
        api.getProperties(iotId, call)
    }

    fun invokeService(
        iotId: String,
        serviceIdentifier: String,
        items: HashMap<String, Any?>,
        call: GNCallback<JSONObject>
    ) {
        Log.d(
            TAG, "invokeService(iotId: String, serviceIdentifier: String, items: HashMap<String, Any)"
        )
        api.invokeService(iotId, serviceIdentifier, items, call)
    }

    fun shareDevices(
        iots: ArrayList<Any?>,
        targetIdentityId: String,
        call: GNCallback<JSONObject>
    ) {
        Log.d(TAG, "shareDevices(iots: ArrayList<Any>, targetIdentityId: String)")
        api.shareDevices(iots, targetIdentityId, call)
    }

    fun queryIdentity(opType: Int, phone: String, callRn: GNCallback<JSONObject>) {
        Log.d(TAG, "queryIdentity(opType: Int, phone: String)")
        api.queryIdentity(opType, phone, callRn)
    }

    /**
     * pageNo, pageSize and owned are forwarded exactly as given, with no range check at this
     * layer.
     */
    fun getBindListByDev(
        iotId: String,
        pageNo: Int,
        pageSize: Int,
        owned: Int,
        callRn: GNCallback<JSONObject>
    ) {
        Log.d(TAG, "getBindListByDev(iotId: String, pageNo: Int, pageSize: Int, owned: Int)")
        api.getBindListByDev(iotId, pageNo, pageSize, owned, callRn)
    }

    fun unbindByManager(
        targetIdentityId: String,
        iotIdList: ArrayList<Any?>,
        callRn: GNCallback<JSONObject>
    ) {
        Log.d(TAG, "unbindByManager(targetIdentityId: String, iotIdList: ArrayList<Any)")
        api.unbindByManager(targetIdentityId, iotIdList, callRn)
    }

    fun cancelShare(recordList: ArrayList<Any?>, callRn: GNCallback<JSONObject>) {
        Log.d(TAG, "cancelShare(recordList: ArrayList<Any)")
        api.cancelShare(recordList, callRn)
    }

    fun confirmShare(
        recordIdList: ArrayList<Any?>,
        agree: Int,
        callRn: GNCallback<JSONObject>
    ) {
        Log.d(TAG, "confirmShare(recordIdList: ArrayList<Any>, agree: Int)")
        api.confirmShare(recordIdList, agree, callRn)
    }

    fun querySharedDevice(pageNo: Int, pageSize: Int, callRn: GNCallback<JSONObject>) {
        Log.d(TAG, "querySharedDevice(pageNo: Int, pageSize: Int)")
        api.querySharedDevice(pageNo, pageSize, callRn)
    }

    fun getShareNoticeList(pageNo: Int, pageSize: Int, callRn: GNCallback<JSONObject>) {
        Log.d(TAG, "getShareNoticeList(pageNo: Int, pageSize: Int)")
        api.getShareNoticeList(pageNo, pageSize, callRn)
    }

    fun getOTAFirmware(iotId: String, callRn: GNCallback<JSONObject>) {
        Log.d(TAG, "getOTAFirmware(iotId: String)")
        api.getOTAFirmware(iotId, callRn)
    }

    /**
     * Unlike GnGattAgent.startOTA, this takes a list of device entries and reports through a
     * callback instead of a mac-tagged map.
     */
    fun startOTA(devices: ArrayList<Any?>, callRn: GNCallback<JSONObject>) {
        Log.d(TAG, "startOTA(devices: ArrayList<Any)")
        api.startOTA(devices, callRn)
    }

    fun getOTAProgress(iotId: String, callRn: GNCallback<JSONObject>) {
        Log.d(TAG, "getOTAProgress(iotId: String)")
        api.getOTAProgress(iotId, callRn)
    }

    /**
     * Cancellation is keyed by iotId, matching getOTAFirmware and getOTAProgress, so all three
     * address the same device by the same id.
     */
    fun cancelOTA(iotId: String, callRn: GNCallback<JSONObject>) {
        Log.d(TAG, "cancelOTA(iotId: String)")
        api.cancelOTA(iotId, callRn)
    }

    fun checkToken(
        token: String,
        deviceName: String,
        productKey: String,
        callRn: GNCallback<JSONObject>
    ) {
        Log.d(TAG, "checkToken(token: String, deviceName: String, productKey: String)")
        api.checkToken(token, deviceName, productKey, callRn)
    }

    /**
     * 统一请求入口
     */
    fun request(
        path: String,
        version: String,
        param: HashMap<String, Any?>,
        call: GNCallback<JSONObject>
    ) {
        Log.d(
            TAG, "request(path: String, version: String, param: HashMap<String, Any)"
        )
        // The path, version string and parameter map pass through unchanged, with the same
        // callback contract as the dedicated wrappers above.
        api.request(path, version, param, call)
    }

    /**
     * Builds an envelope of the form {"type": event, "event": "gn_feiyan_event", "message": data}.
     * The incoming event name becomes type, a fixed marker names the source, and the payload is
     * nested unchanged under message.
     */
    private fun sendEvent(event: String, data: JSONObject) {
        val json = JSONObject()
        json.put("type", event)
        json.put("event", "gn_feiyan_event")
        json.put("message", data)
        // Posts on the shared DEFAULT_EVENT_KEY channel typed as JSONObject. Subscribers to that
        // key must tell these events apart from others on it by the "event" field value.
        LiveEventBus.get("DEFAULT_EVENT_KEY", JSONObject::class.java).post(json)
    }
}
