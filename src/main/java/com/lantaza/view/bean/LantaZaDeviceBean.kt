/*
 * Models a home device with its identifier-keyed properties and a mutable online status. The
 * element type comes from elementIdentifier: a PowerSwitch prefix, or else the first candidate
 * element whose main property this device has. That element decides which property is the main
 * one. The display helpers (text, colour, icon, switch and charge state) check the status first
 * and return offline values or null unless it is ONLINE. update applies pushes, changing status
 * and the main property's value and time in place.
 */
package com.lantaza.view.bean

import cn.com.dravavia.utils.ObjectTool
import cn.com.dravavia.utils.log.GNSmartLog
import com.blankj.utilcode.util.ColorUtils
import com.lantaza.Log
import com.lantaza.view.util.ObjectHelper
import org.json.JSONException
import org.json.JSONObject

/**
 * 家庭设备
 */
data class LantaZaDeviceBean(
    val iotId: String,
    val deviceName: String,
    val nickName: String,
    //设备元素 属性前缀
    val elementIdentifier: String,
    val deviceIdentify: String?,
    //设备属性列表
    val property: HashMap<String, Property>?,
    val openIconUrl: String?,
    val closeIconUrl: String?,
    val offlineIconUrl: String?,
    var status: Status?,
    val roomName: String,
    /**
     * 所在房间ID
     */
    val roomId: String,
    private val isOwner: Int,
    val newFlag: Int,
    val deviceEntity: Boolean,
    val product: Any?,
    val otherObj: Any?,
    /**
     * 是否多路控制
     */
    val multiControl: Boolean,
    var isSelect: Boolean = false
) {

    fun isOwner(): Int {
        return isOwner
    }

    /**
     * 当前设备对象的标识，基于 identityHashCode (a getter: Gson builds these beans without running initialisers)
     */
    val key: Int
        get() = System.identityHashCode(this)

    //设备排序的index
    var sortIndex: Int = -1

    /**
     * 设备在线状态
     */
    enum class Status {
        /**
         * Only ONLINE counts as online in isOnline, so UNACTIVE devices show the same text, colour
         * and null states as OFFLINE ones.
         */
        ONLINE, OFFLINE, UNACTIVE
    }

    /**
     * A null argument leaves the current status unchanged, and so does the String overload below.
     */
    fun setStatus(isOnline: Boolean?) {
        if (isOnline == null) return
        this.status = if (isOnline) Status.ONLINE else Status.OFFLINE
    }

    fun setStatus(isOnline: String?) {
        if (isOnline == null) return
        this.status = when (isOnline) {
            "OFFLINE" -> Status.OFFLINE
            "ONLINE" -> Status.ONLINE
            "UNACTIVE" -> Status.UNACTIVE
            else -> {
                // Any string other than "OFFLINE", "ONLINE" and "UNACTIVE" is taken as
                // online.
                Status.ONLINE
            }
        }
    }
    /**
     * 按标识符获取设备属性
     */
    fun getProperty(key: String?) = if (property != null && key != null) property[key] else null


    /**
     * 获取家庭设备元素类型
     * @return HomeDeviceElement?
     */
    fun getHomeDeviceElement(): HomeDeviceElement? {
        //插座元素以 PowerSwitch 开头
        if (elementIdentifier.startsWith("PowerSwitch")) return HomeDeviceElement.POWER_SWITCH
        // Candidates are tried in the order the lookup returns them, and the first whose main
        // property exists on this device wins. If none match, the result is null.
        for (element in HomeDeviceElement[elementIdentifier]) {
            if (getProperty(element.mainProperty) != null) {
                return element
            }
        }
        return null
    }

    /**
     * 获取设备 开关状态
     */
    fun getDeviceSwitchStatus(): Int? {
        if (!isOnline()) {
            return null
        }
        // A switch state exists only for the POWER_SWITCH view type. A main property value of
        // "1.0" yields 1, while any other view type yields null.
        return getHomeDeviceElement()?.let {
            when (it.viewType) {
                HomeDeviceElement.ViewType.POWER_SWITCH -> {
                    getMainProperty()?.getIntValue()
                }
                else ->{
                    null
                }
            }
        }
    }


    /**
     * 充电状态
     * @return charge status
     */
    fun getChargeStatus(): String? {
        if (!isOnline()) {
            return null
        }
        if (elementIdentifier == "battery") {
            // EquipmentState values 0 to 4 map to fixed labels. Any other non-null value, such as
            // 7, skips the DeviceState branch and reaches the final null.
            val equipmentState = getProperty("EquipmentState")?.getIntValue()
            when (equipmentState) {
                0 -> return "停止充电"
                1 -> return "等待授权"
                2 -> return "充电状态"
                3 -> return "充电完成"
                4 -> return "预约充电"
            }
            if (equipmentState == null) {
                // The DeviceState value is stringified and read as a JSON object whose nested
                // "value" object carries GunState and WorkState.
                val deviceState = getProperty("DeviceState")?.value?.let { ObjectTool.stringify(it) }
                if (deviceState != null) {
                    // If the stringified value is not JSON object text, it is treated as having no
                    // value object.
                    val deviceStateValue = try {
                        JSONObject(deviceState).optJSONObject("value")
                    } catch (e: JSONException) {
                        null
                    }
                    // org.json's optInt returns 0 when the key is missing, so a value object
                    // without GunState reads as 0.
                    val gunState = deviceStateValue?.optInt("GunState")
                    val gunStateText = when (gunState) {
                        0 -> "未插枪或连接异常"
                        1 -> "已插枪"
                        else -> null
                    }
                    // This is null only when there is no value object. The when below then falls
                    // to else and returns null.
                    val worKState =
                        if (deviceStateValue != null) deviceStateValue.optInt("WorkState") else null
                    return when (worKState) {
                        0 -> "上电自检中"
                        1 -> "待机"
                        2 -> "充电中"
                        3 -> "降流充电中"
                        4 -> "停止充电"
                        5 -> "预约中"
                        // With WorkState 6 and GunState 1 the result is the fault label followed
                        // by " | " and the plugged-in label. With GunState 5 the result is the
                        // fault label alone.
                        6 -> "设备故障" + if (gunStateText != null) " | $gunStateText" else ""
                        7 -> "设备维护中"
                        else ->
                            return null
                    }
                }

            }
        }

        return null
    }


    /**
     * 描述
     */
    fun getDescribe(): String {
        return if (isOnline()) {
            "在线"
        } else {
            "离线"
        }
    }

    fun getColor(): Int {
        return if (isOnline()) {
            // ColorUtils.string2Int parses the hex text into a colour int: darker grey when
            // online, lighter grey otherwise.
            ColorUtils.string2Int("#333333")
        } else {
            ColorUtils.string2Int("#999999")
        }
    }


    /**
     * A switch state of 0 selects the close icon. Null, which covers devices without a switch
     * element, or any other value selects the open icon. A status other than ONLINE, including
     * null, selects the offline icon.
     */
    fun getIcon(): String? {
        if (status == Status.ONLINE) {
            return when (getDeviceSwitchStatus()) {
                0 -> {
                    closeIconUrl
                }

                else ->{
                    openIconUrl
                }
            }
        }
        return offlineIconUrl
    }


    /**
     * 是否在线
     */
    fun isOnline() = status == Status.ONLINE

    /**
     * 主属性
     */
    fun getMainProperty(): Property? {
        //插座特殊处理
        if (getHomeDeviceElement() == HomeDeviceElement.POWER_SWITCH) {
            // For sockets the property key is elementIdentifier itself, not the element's
            // mainProperty.
            return getProperty(elementIdentifier)
        }
        return getProperty(getHomeDeviceElement()?.mainProperty)
    }

    /**
     * 根据推送更新设备状态和主属性，有更新时返回 true
     */
    fun update(change: HomeDeviceChange): Boolean {
        var status = false
        // Any method other than these two returns false without touching the device.
        when (change.method) {
            "thing.status" -> {
                status = true
                setStatus(change.online)
                return status
            }
            "thing.properties" -> {
                if (change.items == null || change.items.isEmpty()) {
                    return false
                }
                val property = getMainProperty()
                if (property == null) {
                    Log.d("设备不支持更新属性")
                    return status
                }
                // Only the main property is tracked, so pushes that carry only other identifiers
                // change nothing.
                if (!change.items.containsKey(property.identifier)) {
                    return status
                }
                GNSmartLog.d("HomeDeviceBean", "compare-->" + property + ".identifier===" + change)
                status = true
                // The status from the push is applied here, before the time and value checks below
                // can still return false.
                setStatus(change.online)
                //判断消息是否过期
                @Suppress("UNCHECKED_CAST") val item =
                    change.items[property.identifier] as Map<String, Any?>?
                var value: String? = item?.get("value")?.toString()
                val timeString = item?.get("time")?.toString()
                val time = timeString?.toDoubleOrNull()?.toLong()
                if (time != null) {
                    // A push is applied only if its time is strictly newer. With stored time 1000,
                    // a push at 1000 returns false, and one at 1001 is applied and stores 1001. A
                    // number parsed by Gson (5500.0) reads as 5500; a missing or non-numeric time
                    // skips this check.
                    if (property.time < time) {
                        property.time = time
                    } else {
                        return false
                    }
                }
                if (value == null) {
                    return false
                }
                //收到属性值视为在线
                setStatus(true)
                // When ObjectHelper.asInt gives a non-null result for the parsed number, that
                // integer's text replaces the raw value. Non-numeric text is stored as received.
                val num = value.toDoubleOrNull()
                val int = num?.let { ObjectHelper.asInt(it) }
                if (int != null) {
                    value = int.toString()
                }
                GNSmartLog.d("HomeDeviceBean", "update-->" + "(" + property + ")->(" + value + ")")
                property.value = value
            }
        }
        return status
    }

    /**
     * 设备属性
     */
    data class Property(val identifier: String, var time: Long, var value: Any) {
        fun getIntValue(): Int? {
            // The text goes through Double, so "2.7" gives 2 and "on" gives null.
            return value.toString().toDoubleOrNull()?.toInt()
        }
    }
}
