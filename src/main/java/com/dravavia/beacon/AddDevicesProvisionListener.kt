package com.dravavia.beacon

import org.json.JSONObject

/**
 * Reports each device of a batch add to the app as an "addDevice" wlink event.
 */
class AddDevicesProvisionListener {
    fun onResult(dn: String, success: Boolean, data: JSONObject?) {
        Log.d("AddDevicesProvisionListener", "onResult $dn $success")
        GNBeaconWrapper.sendEvent2RN(
            JSONObject().put("type", "addDevice").put("dn", dn).put("code", if (success) 200 else 100)
                .put("data", data ?: JSONObject())
        )
    }
}
