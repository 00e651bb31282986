/*
 * Lists the known sub-device kinds, each tying a type name to a main property, an element
 * identity, a value maximum and a view type. The companion groups entries by element identity on
 * the first lookup, so a caller gets every kind sharing that identity.
 */
package com.lantaza.view.bean

/**
 * 家庭子设备元素
 */
enum class HomeDeviceElement(
    /**
     * 设备类型名称
     */
    val typeName: String,

    val mainProperty: String,

    /**
     * 元件标识
     */
    val elementIdentity: String,
    /**
     * 值范围（最大值）
     */
    val valueRange: Int,

    val viewType: ViewType,
) {
    /**
     * These BATTERY entries all have BatteryPercent as main property and differ by element
     * identity; UNIVERSAL_SENSOR_SENSOR uses BatteryPercent for both.
     */
    DOOR_MAGNETIC_SENSOR("门磁传感器（MESH）", "BatteryPercent", "DoorStatus", 100, ViewType.BATTERY),
    UNIVERSAL_SENSOR_SENSOR("通用传感器类（MESH）", "BatteryPercent", "BatteryPercent", 100, ViewType.BATTERY),
    INFRARED_BODY_SENSOR("红外人体传感器（MESH）", "BatteryPercent", "HumanActivity", 100, ViewType.BATTERY),
    WATER_IMMERSION_SENSOR("水浸传感器（MESH）", "BatteryPercent", "WatervolumeStatus", 100, ViewType.BATTERY),
    SMOKE_DETECTOR("烟雾报警器（MESH）", "BatteryPercent", "SmokeStatus", 100, ViewType.BATTERY),
    GAS_DETECTOR("燃气报警器（MESH）", "BatteryPercent", "GasStatus", 100, ViewType.BATTERY),
    SOUND_LIGHT_DETECTOR("声光报警器（MESH）", "BatteryPercent", "SoundLightSwitch", 100, ViewType.BATTERY),
    DOOR_LOCK("门锁类", "BatteryReport", "battery", 100, ViewType.BATTERY),
    POWER_SWITCH("开关类", "PowerSwitch", "PowerSwitch", 1000, ViewType.POWER_SWITCH),
    INTELLIGENT_FAN_LIGHT("智能风扇灯", "LightSwitch", "LightSwitch", 100, ViewType.POWER_SWITCH),
    WIFI_LIGHT("wifi主辅光灯", "MainSwitch", "MainSwitch", 1000, ViewType.POWER_SWITCH),
    /**
     * Both charge stations share the identity battery with DOOR_LOCK, so get("battery") returns
     * DOOR_LOCK, CHARGE_STATION_1 and CHARGE_STATION_2 in that order.
     */
    CHARGE_STATION_1("充电桩", "EquipmentState", "battery", 100, ViewType.CHARGE_STATUS),
    CHARGE_STATION_2("充电桩", "DeviceState", "battery", 100, ViewType.CHARGE_STATUS);

    enum class ViewType {
        NO_VIEW,
        POWER_SWITCH,
        BATTERY,
        CHARGE_STATUS,
    }

    companion object {
        private val elements: MutableMap<String, MutableList<HomeDeviceElement>> =
            mutableMapOf()

        /**
         * Returns the entries whose elementIdentity matches the key exactly, or an empty list when
         * none do, so "Battery" finds nothing.
         */
        operator fun get(elementIdentity: String): List<HomeDeviceElement> {
            // The map is filled only on the first call, because it stays non-empty afterwards.
            if (elements.isEmpty()) {
                values().forEach { element: HomeDeviceElement ->
                    (elements[element.elementIdentity]
                        ?: mutableListOf<HomeDeviceElement>().also {
                            elements[element.elementIdentity] = it
                        }).apply {
                            this.add(element)
                            elements[element.elementIdentity] = this
                        }
                }
            }
            return elements[elementIdentity] ?: mutableListOf()
        }

        private val mMap by lazy { values().associateBy { it.elementIdentity } }
    }
}
