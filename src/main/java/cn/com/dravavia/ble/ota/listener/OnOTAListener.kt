package cn.com.dravavia.ble.ota.listener

import cn.com.dravavia.ble.ota.bean.OTAEvent

fun interface OnOTAListener {
    fun onEvent(event: OTAEvent, data: String?)
}
