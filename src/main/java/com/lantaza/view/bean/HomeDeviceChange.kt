/*
 * Holds one device change event keyed by iotId. Comparing method with the two companion constants
 * tells whether it is a property update or an online-status update.
 */
package com.lantaza.view.bean

data class HomeDeviceChange(
    val iotId: String = "",
    val productKey: String = "",
    val deviceName: String = "",
    var roomId: String = "",
    /**
     * 物模型method
     * thing.properties 物属性
     * thing.status 设备状态 (离线/在线)
     */
    var method: String = "",
    /**
     * 在线状态
     */
    val online: String? = null,
    val items: Map<String, Any?>?,
) {
    companion object {
        const val METHOD_PROPERTIES = "thing.properties"
        const val METHOD_STATUS = "thing.status"
    }
}
