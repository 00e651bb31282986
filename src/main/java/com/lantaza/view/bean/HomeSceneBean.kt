/*
 * Holds one home scene's fields as an immutable data class, giving value equality and copy.
 */
package com.lantaza.view.bean

data class HomeSceneBean(
    val id: String,
    val name: String,
    val shortId: Int,
    val mode: Int,
    val sink: Int,
    val iconId: Int,
    val icon: String,
    val identifier: String,
    val editStatus: Int,
    val templateSceneId: String,
    val pid: Int,
)
