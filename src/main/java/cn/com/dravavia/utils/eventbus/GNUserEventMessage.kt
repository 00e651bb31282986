package cn.com.dravavia.utils.eventbus

import cn.com.dravavia.utils.GNConstant

/**
 * A statistics event; sendWithMessage posts it on GNConstant.Umeng.UMENG_EVENT, where the app
 * hands key and data to its analytics.
 */
class GNUserEventMessage(val key: String) {

    val data: MutableMap<String, Any> = HashMap()

    fun sendWithMessage(message: String) {
        data["message"] = message
        GnBus.post(GNConstant.Umeng.UMENG_EVENT, this)
    }
}
