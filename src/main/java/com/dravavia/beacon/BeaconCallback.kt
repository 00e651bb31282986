package com.dravavia.beacon

import org.json.JSONObject

/** success, and the data the beacon exchange produced (or null) */
fun interface BeaconCallback {
    fun invoke(success: Boolean, data: JSONObject?)
}
