/*
 * Base for identify commands that expect no reply: the response key uses NO_CALLBACK, and any
 * beacon that reaches parseBeacon is accepted with no data.
 */
package com.dravavia.beacon.protocol

import com.dravavia.beacon.GNBlinkScanResult

import org.json.JSONObject

abstract class IdentifyProtocol(deviceName: String, duration: Int, degree: Int) : GNBeaconProtocol(deviceName, duration, degree) {
    override fun getResponseAttrType(): GNBeaconCmd {
        return GNBeaconCmd.NO_CALLBACK
    }

    override fun parseBeacon(beacon: GNBlinkScanResult): Pair<Boolean, JSONObject?> {
        return Pair(true, null)
    }
}
