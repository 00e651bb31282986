/*
 * Gson-mapped description of one device widget on the screen, with its lowercase JSON keys bound
 * through SerializedName. Gson can leave fields null despite the Kotlin defaults, so nullable
 * lists and strings stay private. Accessors turn them into empty lists or strings.
 */
package com.dravavia.gnscreenswitch.bean

import com.google.gson.annotations.SerializedName

data class ScreenDeviceViewBean(
    @SerializedName("issmartight") val isSmartLight: Int,
    @SerializedName("enablescenes") private val enableScenes: List<Int>? = emptyList(),
    val pid: String,
    private val deviceName: String?,
    private val elementId: String?,
    val sortIndex: String,
    @SerializedName("widgetid") val widgetId: String,
    @SerializedName("iconid") val iconId: String,
    val name: String,
    private val elements: List<Element>? = emptyList()
) {
    val enableScene: List<Int>
        get() = enableScenes ?: emptyList()

    val element: List<Element>
        get() = elements ?: emptyList()

    /**
     * Falls back to an empty list when elements is null, the index is outside 0 until size, or
     * that element's attrModels is null.
     */
    fun getAttrModels(index: Int): List<attrModel> {
        return elements?.getOrNull(index)?.attrModels ?: emptyList()
    }

    fun getDeviceName(): String {
        return deviceName ?: ""
    }

    fun getElementId(): String {
        return elementId ?: ""
    }

    data class Element(
        internal val attrModels: List<attrModel>? = emptyList(),
        val address: Int
    )

    data class attrModel(
        val value: Int,
        val length: Int,
        val type: Int
    )
}
