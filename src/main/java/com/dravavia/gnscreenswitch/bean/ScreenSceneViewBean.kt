/*
 * Gson-mapped description of one scene widget, holding its nested scene data under snake_case JSON
 * keys.
 */
package com.dravavia.gnscreenswitch.bean

import com.google.gson.annotations.SerializedName

data class ScreenSceneViewBean(
    val sortIndex: Int,
    @SerializedName("widgetid") val widgetId: Int,
    @SerializedName("iconid") val iconId: Int,
    val name: String,
    val address: Int,
    val scene: Scene,
    val isHand: Int
) {

    data class Scene(
        @SerializedName("event_id") val eventId: Int,
        @SerializedName("scene_id") val sceneId: String,
        val type: Int,
        @SerializedName("position_count") val positionCount: Int,
        @SerializedName("position_id") internal val positionId: List<Int>? = emptyList()
    )

    /**
     * The nested positionId may be null after Gson parsing, so this returns an empty list instead.
     */
    fun positionId(): List<Int> {
        return this.scene.positionId ?: emptyList()
    }
}
