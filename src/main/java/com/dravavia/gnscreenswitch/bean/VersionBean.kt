/*
 * Holds the BLE, MCU and UI version strings, each empty by default.
 */
package com.dravavia.gnscreenswitch.bean

data class VersionBean(
    val bleVersion: String = "",
    val mcuVersion: String = "",
    val uiVersion: String = ""
)
