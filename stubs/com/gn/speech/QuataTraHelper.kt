// Stand-in for the speech (DCA) SDK wrapper com.gn.speech.QuataTraHelper, which the tree lacks: a vendor speech
// engine and cloud. It keeps the init parameters and the device login that auth hands it (until logout); it talks
// to no cloud.
package com.gn.speech

import android.app.Application

object QuataTraHelper {
    var param: String? = null
        private set
    private var login: Map<String, String>? = null

    fun init(app: Application, param: String) {
        this.param = param
    }

    /** Signs the speech service in as the device in info (iotId, productKey, deviceName, ...): 200, or 100 before init or without an iotId. */
    fun auth(info: Map<String, String>, callback: (code: Int, message: String) -> Unit) {
        when {
            param == null -> callback(100, "speech not initialized")
            info["iotId"].isNullOrEmpty() -> callback(100, "iotId is empty")
            else -> {
                login = info
                callback(200, "success")
            }
        }
    }

    fun logout(callback: (code: Int, message: String) -> Unit) {
        login = null
        callback(200, "success")
    }

    fun isNeedLoginDca(): Boolean = login == null
}
