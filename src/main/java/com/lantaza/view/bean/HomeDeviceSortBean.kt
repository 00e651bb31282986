package com.lantaza.view.bean

/**
 * 设备排序 bean
 */
data class HomeDeviceSortBean(
    val iotId: String = "",
    val elementId: String = "",
    val name: String = "",
    val sort: Int,
)
