/*
 * Fetches the home screen's family, device and scene data through NativeHttpAgent, reshapes it,
 * and posts it into the HomeViewModel of whatever FragmentActivity is on top. getHomeDeviceList
 * handles the device response in one of two ways: an object under "result" goes to parseFamily and
 * the object form of parseDeviceList, while an array goes to the array form, which adds display
 * fields to every device before conversion. Work runs in ThreadHelper coroutines, the device and
 * scene work on Dispatchers.IO. Each result is delivered through getViewModel, so nothing is
 * posted when no FragmentActivity is on top.
 */
package com.lantaza.view

import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import cn.com.dravavia.utils.ObjectTool
import cn.com.dravavia.utils.ThreadHelper
import cn.com.dravavia.utils.log.GNSmartLog
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.lantaza.Log
import com.lantaza.view.bean.AllDeviceListBean
import com.lantaza.view.bean.HomeFamilyBean
import com.lantaza.view.bean.HomeSceneBean
import com.lantaza.view.viewmodel.HomeViewModel
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.gardeno.NativeHttpAgent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * A singleton that holds no state beyond its constants, so its methods can be called from anywhere
 * in any order.
 */
object HomeConfig {

    //震动时长
    const val VIBRATE_TIME = 50L

    //设备刷新等待时间
    const val REFRESH_DELAY = 1000L

    const val TAG = "HomeConfig"

    /**
     *   事件
     */
    object Event {
        const val UPDATE_SINGLE_DEVICE = "GN_HOME_UPDATE_SINGLE_DEVICE" // 刷新单个设备
    }

    /**
     *   首页的家庭和房间数据
     */
    fun getHomeDeviceList() {
        NativeHttpAgent.getDeviceList { code, message, data ->
            Log.d(TAG, "getHomeDeviceList:code($code),message($message),data($data)")
            // A non-zero code returns before anything is posted, so the LiveData values stay as
            // they were.
            if (code != 0) {
                return@getDeviceList
            }
            // The data string must be JSON object text, since the JSONObject constructor throws on
            // anything else.
            val dataJson = JSONObject(data)
            GNSmartLog.d(TAG, "getDeviceList===${dataJson.length()}")
            val result = dataJson.optJSONObject("result")
            // optJSONObject gives null both when "result" is missing and when it is an array. Both
            // cases then take the array path, and a missing key yields an empty array and an empty
            // posted list.
            if (result == null) {
                Log.e(TAG, "数据错误,启动兼容")
                val allRoomInfo = dataJson.optJSONArray("result") ?: JSONArray()
                parseDeviceList(allRoomInfo)
                return@getDeviceList
            }
            // These two calls launch separate coroutines, so the family and device posts may
            // arrive in either order.
            parseFamily(result)
            parseDeviceList(result)
        }
    }

    /**
     * 解析获取到的家庭数据
     */
    fun parseFamily(result: JSONObject) {
        ThreadHelper.launch {
            val family = result.optString("family")
            val familyBean: HomeFamilyBean? =
                if (family.isEmpty()) {
                    null
                } else {
                    try {
                        ObjectTool.gson.fromJson<HomeFamilyBean>(
                            family,
                            object : TypeToken<HomeFamilyBean>() {}.type
                        )
                    } catch (e: JsonSyntaxException) {
                        GNSmartLog.e("gson error", e)
                        null
                    }
                }
            familyBean?.let { family ->
                getViewModel()?.homeFamily?.postValue(family)
            }
        }
    }

    /**
     * 解析设备列表数据
     */
    private fun parseDeviceList(result: JSONObject) {
        ThreadHelper.launch(Dispatchers.IO) {
            // A missing "devices" key becomes an empty array, so an empty list is posted and
            // replaces the shown devices.
            val data = result.optJSONArray("devices") ?: JSONArray()
            GNSmartLog.d(TAG,"parseDeviceList data --> $data")
            val deviceList =
                GsonUtils.fromJson<List<AllDeviceListBean>>(
                    data.toString(),
                    object : TypeToken<List<AllDeviceListBean>>() {}.type
                ).toMutableList()

            withContext(Dispatchers.Main) {
                getViewModel()?.allDeviceList?.postValue(deviceList)
            }
        }
    }

    /**
     * 解析设备列表数据, 耗时的处理不阻塞线程,更新livedata必须保持在主线程
     */
    private fun parseDeviceList(allRoomInfo: JSONArray) {
        ThreadHelper.launch(Dispatchers.IO) {
            //遍历设备列表的json, 补充显示数据后再转成bean
            repeat(allRoomInfo.length()) {
                // Rooms that are not objects, are empty, or lack "deviceList" are skipped. The
                // others are edited in place, so the later toString of allRoomInfo carries the
                // added fields.
                val room = allRoomInfo.optJSONObject(it) ?: return@repeat
                if (room.length() == 0) {
                    return@repeat
                }
                val deviceList = room.optJSONArray("deviceList") ?: return@repeat
                repeat(deviceList.length()) { i ->
                    val device = deviceList.optJSONObject(i) ?: return@repeat
                    val modelName = device.optString("elementIdentifier")
                    val property = device.optJSONObject("property") ?: JSONObject()
                    val product = device.optJSONObject("product") ?: JSONObject()

                    // This copy is taken before isError, multiControl and rightTopShow are added,
                    // so otherObj holds only the fields the server sent.
                    device.put("otherObj", JSONObject(device.toString()))
                    device.put("isError", false)

                    device.put("multiControl", device.optBoolean("multiControl", false))

                    //获取product中对于当前设备的设备控制的数据
                    val elementControlsModelName =
                        product.optJSONObject("elementControls")?.optJSONObject(modelName)

                    // These defaults survive only when the control's showType is neither 2 nor 0.
                    // A missing config reads as 0 through optInt and yields showType 3 with the
                    // text from showText.
                    val online = JSONObject().put("showType", 0).put("value", "") //在线数据
                    val offline = JSONObject().put("showType", 0).put("value", "") //离线数据

                    val onlineShowType =
                        elementControlsModelName?.optJSONObject("online") ?: JSONObject()
                    when (onlineShowType.optInt("showType")) {
                        // For example, showType 2 with showBtn 1 gives online {showType:1, value:
                        // property[modelName].value}. If that property is absent, put with null
                        // removes the "value" key.
                        2 -> {
                            online.put("showType", onlineShowType.optInt("showBtn"))
                            online.put("value", property.optJSONObject(modelName)?.opt("value"))
                        }
                        0 -> {
                            online.put("showType", 3)
                            online.put("value", onlineShowType.optString("showText"))
                        }
                    }

                    val offlineShowType =
                        elementControlsModelName?.optJSONObject("offline") ?: JSONObject()
                    when (offlineShowType.optInt("showType")) {
                        2 -> {
                            offline.put("showType", offlineShowType.opt("showBtn"))
                            offline.put("value", property.optJSONObject(modelName)?.opt("value"))
                        }
                        // opt returns null when showText is missing, and put with a null value
                        // removes "value" from offline.
                        0 -> {
                            offline.put("showType", 3)
                            offline.put("value", offlineShowType.opt("showText"))
                        }
                    }

                    device.put(
                        "rightTopShow",
                        JSONObject().put("online", online).put("offline", offline)
                    )
                }
            }

            withContext(Dispatchers.Main) {
                GNSmartLog.d(TAG,"arranged data --> $allRoomInfo")
                // Each room in the edited array becomes one AllDeviceListBean.
                val deviceList =
                    GsonUtils.fromJson<List<AllDeviceListBean>>(
                        allRoomInfo.toString(),
                        object : TypeToken<List<AllDeviceListBean>>() {}.type
                    ).toMutableList()
                getViewModel()?.allDeviceList?.postValue(deviceList)
            }
        }
    }

    /**
     * 获取当前家庭的场景列表
     */
    fun getSceneList() {
        ThreadHelper.launch(Dispatchers.IO) {
            val result = NativeHttpAgent.getSceneList()
            // getSceneList is awaited inside this IO coroutine. A non-zero code only logs, and the
            // old scene list stays.
            if (result.code != 0) {
                Log.e(TAG, "请求报错")
                return@launch
            }
            // optString returns the JSON text even when "result" is an array, and that text is
            // then parsed as the scene list.
            val json = JSONObject(result.data).optString("result")
            val sceneList = GsonUtils.fromJson<MutableList<HomeSceneBean>>(
                json,
                object : TypeToken<MutableList<HomeSceneBean>>() {}.type
            )
            withContext(Dispatchers.Main) {
                getViewModel()?.sceneList?.postValue(sceneList)
            }
        }

    }

    fun getViewModel(): HomeViewModel? {
        val log = ActivityUtils.getTopActivity()
        // viewModels is scoped to the top activity, so callers share that activity's
        // HomeViewModel. The method returns null when the top activity is missing or is not a
        // FragmentActivity.
        if (log is FragmentActivity) {
            return log.viewModels<HomeViewModel>().value
        }
        GNSmartLog.d(TAG, "currentActivity==>$log")
        return null
    }

}
