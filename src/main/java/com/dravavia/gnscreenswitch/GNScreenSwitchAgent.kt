/*
 * Checks caller arguments and forwards screen-switch requests to one GNScreenSwitchBizLayer held
 * for the agent's lifetime. Each method first checks that the address is non-blank and that
 * numeric string arguments parse as Int. On failure it logs, reports code 100 with an empty
 * payload, and returns without touching the layer. Valid calls pass the converted Int values to
 * the layer, along with the caller's callback. Only getVersion is dispatched through
 * ThreadHelper.launch; the rest run on the caller's thread.
 */
package com.dravavia.gnscreenswitch

import cn.com.dravavia.utils.ThreadHelper
import cn.com.dravavia.utils.callback.GNBody
import cn.com.dravavia.utils.callback.GNCallback
import com.dravavia.gnscreenswitch.bean.VersionBean
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONException
import org.json.JSONObject

class GNScreenSwitchAgent {

    private val TAG = this::class.java.simpleName

    private val sdk = GNScreenSwitchBizLayer()

    /**
     * Holds the Int returned by ThreadHelper.launch, keyed by request name. Only getVersion writes
     * it, under "getVersion", so each call replaces the previous value.
     */
    private val timeout = ConcurrentHashMap<String, Int>()

    @Throws(JSONException::class)
    fun connectDevice(address: String?, pid: Int) {
        if (address.isNullOrBlank()) {
            Log.d(TAG, "缺少参数")
            GNScreenSwitchConfig.postEvent(JSONObject().put("code", 100))
            return
        }
        sdk.connectDevice(address, pid)
    }

    fun getVersion(address: String?, callback: GNCallback<VersionBean>) {
        if (address.isNullOrBlank()) {
            Log.d(TAG, "缺少参数")
            GNBody(VersionBean(), 100, msg = "缺少参数").call(callback)
            return
        }
        // This is the only request launched through ThreadHelper. The launch result is stored in
        // timeout under this method's name.
        timeout["getVersion"] = ThreadHelper.launch {
            sdk.getVersion(address, callback)
        }
    }

    fun getViewListArrangement(
        address: String?, callback: GNCallback<JSONObject>
    ) {
        if (address.isNullOrBlank()) {
            Log.d(TAG, "缺少参数")
            GNBody(JSONObject(), 100, msg = "缺少参数").call(callback)
            return
        }
        sdk.getViewListArrangement(address, callback)
    }

    fun updateViewName(
        address: String?, widgetId: String,
        name: String, callback: GNCallback<String>
    ) {
        // The toIntOrNull check guards the later toInt, so that call cannot throw. For example,
        // "12" passes as 12, while "", "12a" or a number outside Int range is rejected with code
        // 100 and an empty string payload.
        if (address.isNullOrBlank() || widgetId.toIntOrNull() == null) {
            Log.d(TAG, "缺少参数")
            GNBody("", 100, msg = "缺少参数").call(callback)
            return
        }
        sdk.updateViewName(address, widgetId.toInt(), name, callback)
    }

    fun updateViewIcon(
        address: String?, widgetId: String, iconId: String,
        callback: GNCallback<String>
    ) {
        if (address.isNullOrBlank() || widgetId.toIntOrNull() == null) {
            Log.d(TAG, "缺少参数")
            GNBody("", 100, msg = "缺少参数").call(callback)
            return
        }
        sdk.updateViewIcon(address, widgetId.toInt(), iconId, callback)
    }

    fun updateViewEnableScene(
        address: String?, widgetId: String,
        enableSceneIds: List<Any>, callback: GNCallback<String>
    ) {
        // Only address and widgetId are checked; enableSceneIds reaches the layer as given, even
        // when empty.
        if (address.isNullOrBlank() || widgetId.toIntOrNull() == null) {
            Log.d(TAG, "缺少参数")
            GNBody("", 100, msg = "缺少参数").call(callback)
            return
        }
        sdk.updateViewEnableScene(
            address, widgetId.toInt(),
            enableSceneIds, callback
        )
    }

    fun updateViewPosition(
        address: String?, widgetId: String,
        scene: Map<String, Any>, callback: GNCallback<String>
    ) {
        if (address.isNullOrBlank() || widgetId.toIntOrNull() == null) {
            Log.d(TAG, "缺少参数")
            GNBody("", 100, msg = "缺少参数").call(callback)
            return
        }
        sdk.updateViewPosition(
            address, widgetId.toInt(),
            scene, callback
        )
    }

    fun addViews(
        address: String?, models: List<Any>,
        callback: GNCallback<JSONObject>
    ) {
        // The models list is not checked, so an empty list still reaches the layer.
        if (address.isNullOrBlank()) {
            Log.d(TAG, "缺少参数")
            GNBody(JSONObject(), 100, msg = "缺少参数").call(callback)
            return
        }
        sdk.addViews(address, models, callback)
    }

    /**
     * This method has no callback, so an invalid address is only logged and the call is dropped
     * without any report to the caller.
     */
    fun stopAdd(address: String?) {
        if (address.isNullOrBlank()) {
            Log.d(TAG, "缺少参数")
            return
        }
        sdk.stopAdd(address)
    }

    fun upTopView(
        address: String?, widgetId: String, sortIndex: String,
        callback: GNCallback<String>
    ) {
        // Both widgetId and sortIndex must parse; if either fails, the whole call is rejected.
        if (address.isNullOrBlank()
            || widgetId.toIntOrNull() == null
            || sortIndex.toIntOrNull() == null
        ) {
            Log.d(TAG, "缺少参数")
            GNBody("", 100, msg = "缺少参数").call(callback)
            return
        }
        sdk.upTopView(
            address, widgetId.toInt(),
            sortIndex.toInt(), callback
        )
    }

    fun deleteView(
        address: String?, sortIndex: String, widgetId: String,
        callback: GNCallback<String>
    ) {
        if (address.isNullOrBlank()
            || widgetId.toIntOrNull() == null
            || sortIndex.toIntOrNull() == null
        ) {
            Log.d(TAG, "缺少参数")
            GNBody("", 100, msg = "缺少参数").call(callback)
            return
        }
        // The parameters arrive as sortIndex then widgetId, but are forwarded to the layer in the
        // order widgetId then sortIndex.
        sdk.deleteView(
            address, widgetId.toInt(),
            sortIndex.toInt(), callback
        )
    }

}
