package com.dravavia.telnotra.listener

import org.json.JSONObject

/**
 * One provisioning event: its name (gnProvisionCheck, gnProvisionPrepare, ...) and its data.
 */
fun interface OnEventListener {
    fun onEvent(event: String, data: JSONObject)
}
