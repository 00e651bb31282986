/*
 * Wraps each screen-switch operation as a request to a device identified by its Bluetooth address.
 * A call first checks the connection and reports a code-100 body with "设备未连接" if it is down;
 * otherwise it builds a payload with ProtocolLayer, hands it to ScreenModel.sendPayload and
 * forwards the response to the caller's GNCallback. When connected, checkStatus also schedules a
 * delayed code-100 "请求超时" body on the same callback. addViews is the only multi-step path:
 * sendViewToDevice sends one view per round trip and recurses from each success callback, carrying
 * progress in the shared result JSON until all views are sent or one fails.
 */
package com.dravavia.gnscreenswitch

import cn.com.dravavia.utils.ObjectTool
import cn.com.dravavia.utils.ThreadHelper
import cn.com.dravavia.utils.callback.GNBody
import cn.com.dravavia.utils.callback.GNCallback
import cn.com.dravavia.utils.toJson

import com.blankj.utilcode.util.ReflectUtils
import com.dravavia.bluetooth.GnBle
import com.dravavia.gnscreenswitch.bean.ScreenDeviceViewBean
import com.dravavia.gnscreenswitch.bean.ScreenSceneViewBean
import com.dravavia.gnscreenswitch.bean.VersionBean
import com.dravavia.gnscreenswitch.model.ProtocolLayer
import com.dravavia.gnscreenswitch.model.ScreenModel

import org.json.JSONArray
import org.json.JSONObject

class GNScreenSwitchBizLayer {
    private val TAG = this::class.java.simpleName
    private val model = ScreenModel()
    /**
     * Timeout in milliseconds for single-request calls; addViews computes its own from the batch
     * size.
     */
    private val TIMEOUT: Long = 10000 //10s

    /**
     * 获取控制中心版本号
     * */
    fun getVersion(address: String, callback: GNCallback<VersionBean>) {
        Log.d(TAG, "getVersion:address[${address}]")
        if (!checkStatus(address, callback, TIMEOUT)) {
            callError<VersionBean>(callback, "设备未连接")
            return
        }
        val eBody = ProtocolLayer.getVersion()
        model.sendPayload(address, eBody) {
            callback.call(it)
        }
    }

    /**
     * 获取卡片列表与排序
     * */
    fun getViewListArrangement(address: String, callback: GNCallback<JSONObject>) {
        Log.d(TAG, "getViewListArrangement:address[${address}]")
        if (!checkStatus(address, callback, TIMEOUT)) {
            callError<JSONObject>(callback, "设备未连接")
            return
        }
        val eBody = ProtocolLayer.getViewListArrangement()
        model.sendPayload(address, eBody) {
            callback.call(it)
        }
    }

    /**
     * 修改卡片名称
     * */
    fun updateViewName(
        address: String,
        widgetId: Int,
        name: String,
        callback: GNCallback<String>
    ) {
        Log.d(TAG, "updateViewName:address[${address}]")
        if (!checkStatus(address, callback, TIMEOUT)) {
            callError<String>(callback, "设备未连接")
            return
        }

        val eBody = ProtocolLayer.updateViewName(widgetId, name)
        model.sendPayload(address, eBody) {
            callback.call(it)
        }
    }

    /**
     * 修改卡片图标
     * */
    fun updateViewIcon(
        address: String,
        widgetId: Int,
        iconId: String,
        callback: GNCallback<String>
    ) {
        Log.d(TAG, "updateViewIcon:address[${address}]")
        // The icon id is parsed before the connection check, so a non-numeric id yields the
        // default "请求失败" message even when the device is disconnected.
        val icon = iconId.toIntOrNull() ?: return callError<String>(callback)
        if (!checkStatus(address, callback, TIMEOUT)) {
            callError<String>(callback, "设备未连接")
            return
        }

        // iconId must be a decimal integer; otherwise a code-100 body is returned before anything
        // is sent.
        val eBody = ProtocolLayer.updateViewIcon(widgetId, icon)
        model.sendPayload(address, eBody) {
            callback.call(it)
        }
    }

    /**
     * 修改卡片投屏场景
     * */
    fun updateViewEnableScene(
        address: String,
        widgetId: Int,
        enableSceneIds: List<Any>,
        callback: GNCallback<String>
    ) {
        Log.d(TAG, "updateViewEnableScene:address[${address}]")
        if (!checkStatus(address, callback, TIMEOUT)) {
            callError<String>(callback, "设备未连接")
            return
        }

        val eBody = ProtocolLayer.updateViewEnableScene(widgetId, enableSceneIds)
        model.sendPayload(address, eBody) {
            callback.call(it)
        }
    }

    /**
     * 修改卡片位置
     * */
    fun updateViewPosition(
        address: String,
        widgetId: Int,
        scene: Map<String, Any>,
        callback: GNCallback<String>
    ) {
        Log.d(TAG, "updateViewPosition:address[${address}]")
        if (!checkStatus(address, callback, TIMEOUT)) {
            callError<String>(callback, "设备未连接")
            return
        }

        val eBody = ProtocolLayer.updateViewPosition(widgetId, scene)
        model.sendPayload(address, eBody) {
            callback.call(it)
        }
    }

    /**
     * 新增卡片与场景
     * */
    fun addViews(address: String, models: List<Any>, callback: GNCallback<JSONObject>) {
        Log.d(TAG, "addViews:address[${address}],views(${ObjectTool.stringify(models)})")
        val result = JSONObject()
        // Scales with the batch, e.g. 3 views give 2000 + 3 × 1500 = 6500 ms.
        var mTimeOut = 2000L + models.size * 1500L //超时时间 总等待时间默认为2S+每一个视图*1.5S
        // A disconnected device gets a code-100 body, as the other calls do.
        if (!checkStatus(address, callback, mTimeOut)) {
            Log.d(TAG, "超时")
            callError<JSONObject>(callback, "设备未连接")
            return
        }

        // Progress starts empty, so the first round sends views[0]; an empty list finishes at once
        // with code 200 and an empty result.
        sendViewToDevice(result, address, JSONArray(models), callback)
    }

    /**
     * 发送卡片与场景
     * */
    private fun sendViewToDevice(
        resultJson: JSONObject,
        address: String,
        views: JSONArray,
        callback: GNCallback<JSONObject>
    ) {
        // The count of successful widgetIds doubles as the index of the next view to send, so
        // resultJson must be the same object across recursive calls.
        val succViews: JSONArray = resultJson.optJSONArray("succViews") ?: JSONArray()
        val index = succViews.length()
        if (index >= views.length()) {
            Log.d(TAG, "发送完毕==========" + resultJson)
            return callback.call(GNBody(resultJson, 200)) //发送成功
        }
        // An entry with sortIndex is itself a device bean when it lacks address and a scene bean
        // when it has one; otherwise a "scene" key or, failing that, a "device" key holds the bean
        // as a JSON string.
        val viewInfo: JSONObject = views.optJSONObject(index)
        val device: ScreenDeviceViewBean? = if (viewInfo.has("sortIndex")) {
            if (!viewInfo.has("address")) {
                ObjectTool.gson.fromJson(viewInfo.toString(), ScreenDeviceViewBean::class.java) //直接传过来的设备信息
            } else {
                null
            }
        } else if (viewInfo.has("scene")) {
            // A "scene" key takes precedence, so an entry carrying both keys is sent as a scene
            // only.
            null
        } else if (viewInfo.has("device")) {
            ObjectTool.gson.fromJson(
                viewInfo.optString("device"),
                ScreenDeviceViewBean::class.java
            )
        } else {
            null
        }
        // Mirrors the device rules, so at most one of device or scene is non-null for any entry.
        val scene: ScreenSceneViewBean? = if (viewInfo.has("sortIndex")) {
            if (viewInfo.has("address")) {
                ObjectTool.gson.fromJson(viewInfo.toString(), ScreenSceneViewBean::class.java)
            } else {
                null
            }
        } else if (viewInfo.has("scene")) {
            ObjectTool.gson.fromJson(
                viewInfo.optString("scene"),
                ScreenSceneViewBean::class.java
            )
        } else {
            null
        }
        // Scenes are checked first; each send waits for the device's answer before the next
        // recursion, so views go out strictly one at a time in list order.
        if (scene != null) {
            Log.d(TAG, "发送场景" + scene)
            val attempt = ProtocolLayer.addScene(scene)
            model.sendPayload(address, attempt) {
                val result: ProtocolLayer.ConfigResponse =
                    ObjectTool.gson.fromJson(it.result, ProtocolLayer.ConfigResponse::class.java)
                if (it.isSuccess) {
                    // succViews holds all returned widgetIds in send order; succScenes and
                    // succDevices hold those of each kind.
                    succViews.put(result.widgetId)
                    // Written back so the next recursion reads the updated count even when
                    // succViews was created fresh above.
                    resultJson.put("succViews", succViews)
                    // optJSONArray returns the stored array, so put appends in place; the first
                    // success creates it.
                    resultJson.put("succScenes", (resultJson.optJSONArray("succScenes") ?: JSONArray()).put(result.widgetId))
                    sendViewToDevice(resultJson, address, views, callback)
                } else {
                    resultJson.put("errIndex", index)
                    resultJson.put("errCode", it.code)
                    resultJson.put("errMsg", result.toJson())
                    // it.code is already 100 + the device's status, e.g. status 1 is reported as 101.
                    callback.call(GNBody(resultJson, it.code, "", "", "", "")) //发送失败
                }
            }
        } else if (device != null) {
            Log.d(TAG, "发送设备" + device)
            val attempt = ProtocolLayer.addDevice(device)
            model.sendPayload(address, attempt) {
                val result: ProtocolLayer.ConfigResponse =
                    ObjectTool.gson.fromJson(it.result, ProtocolLayer.ConfigResponse::class.java)
                if (it.isSuccess) {
                    succViews.put(result.widgetId)
                    resultJson.put("succViews", succViews)
                    resultJson.put("succDevices", (resultJson.optJSONArray("succDevices") ?: JSONArray()).put(result.widgetId))
                    sendViewToDevice(resultJson, address, views, callback)
                } else {
                    // Unlike a failed scene, a failed device reports code 200 with only errIndex,
                    // so callers must check for errIndex rather than rely on the code.
                    resultJson.put("errIndex", index)
                    callback.call(GNBody(resultJson, 200)) //发送失败
                }
            }
        } else {
            // A view with neither a scene nor a device stops the batch with code 200 and its
            // errIndex.
            Log.d(TAG, "数据异常====!")
            resultJson.put("errIndex", index)
            callback.call(GNBody(resultJson, 200)) //发送失败
        }
    }

    fun stopAdd(
        address: String
    ) {
        Log.d(TAG, "stopAdd:address[${address}]")
        // Only queries the connection with no callback, so no timeout is scheduled and nothing is
        // sent.
        checkStatus<String>(address)
    }

    /**
     * 上移视图到顶部
     * */
    fun upTopView(
        address: String,
        widgetId: Int,
        sortIndex: Int,
        callback: GNCallback<String>
    ) {
        Log.d(TAG, "upTopView:address[${address}]")
        if (!checkStatus(address, callback, TIMEOUT)) {
            callError<String>(callback, "设备未连接")
            return
        }

        val eBody = ProtocolLayer.upTopView(widgetId, sortIndex)
        model.sendPayload(address, eBody) {
            callback.call(it)
        }
    }

    /**
     * 删除卡片
     **/
    fun deleteView(
        address: String,
        widgetId: Int,
        sortIndex: Int,
        callback: GNCallback<String>
    ) {
        Log.d(TAG, "deleteView:address[${address}]")
        if (!checkStatus(address, callback, TIMEOUT)) {
            callError<String>(callback, "设备未连接")
            return
        }

        val eBody = ProtocolLayer.deleteView(widgetId, sortIndex)
        model.sendPayload(address, eBody) {
            callback.call(it)
        }
    }

    /**
     * 检查设备是否已连接，已连接且有回调时安排超时回调
     * */
    private inline fun <reified T> checkStatus(address: String?, callback: GNCallback<T>? = null, timeout: Long = TIMEOUT): Boolean {
        // A null address returns false without consulting GnBle, so callers report it as
        // disconnected.
        val connected = GnBle.isConnected(address ?: return false)
        if (connected) {
            callback?.run {
                // T is reified, so the runnable can build an empty T (e.g. a blank JSONObject or
                // String) through its no-argument constructor as the body of the timeout result.
                val timeOutRunnable = Runnable {
                    val tempJson = ReflectUtils.reflect(T::class.java).newInstance().get<Any>() as T
                    this.call(GNBody(tempJson, 100, "请求超时", "", "", ""))
                }
                // Fires after timeout milliseconds, delivering code 100 on the same callback that
                // receives the device's answer.
                ThreadHelper.schedule(timeOutRunnable, timeout)
            }
        }
        return connected
    }

    /**
     * Builds the same reflective empty T as the timeout path, so T must have a no-argument
     * constructor; message defaults to "请求失败" and code to 100.
     */
    private inline fun <reified T> callError(callback: GNCallback<T>, message: String = "请求失败", code: Int = 100) {
        val tempJson = ReflectUtils.reflect(T::class.java).newInstance().get<Any>() as T
        callback.call(GNBody(tempJson, code, message, "", "", ""))
    }


    /**
     * Passes straight to ScreenModel; the request methods here never connect on their own, they
     * only check GnBle.
     */
    fun connectDevice(address: String, pid: Int) {
        model.connectDevice(address, pid)
    }
}
