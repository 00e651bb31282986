/*
 * Groups a room's name and optional id with its devices.
 */
package com.lantaza.view.bean

data class AllDeviceListBean (
        val roomName: String,
        val roomId: String? = "",
        val deviceList: List<LantaZaDeviceBean>
) {
        /**
         * Yields "" when roomId is null.
         */
        val roomIdNonNull: String
        get() = roomId ?: ""
}
