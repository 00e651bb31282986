package com.lantaza.view.bean

/**
 * 房间列表 bean
 */
data class HomeRoomBean(
    val roomName: String = "",
    val roomId: String = "",
)
