/*
 * Builds the group identify command, which is sent with the same IDENTIFY_DEVICES command type as
 * the single-device form: a header byte of limit and 10, then runtime and pid as two bytes each.
 */
package com.dravavia.beacon.protocol

import cn.com.dravavia.utils.ArrayTool
import cn.com.dravavia.utils.NumberHelper

import com.dravavia.beacon.utils.GNBeaconHelper

class IdentifyGroupProtocol(deviceName: String, duration: Int, degree: Int, private val limit: Int, private val runtime: Int, private val pid: Int) :
    IdentifyProtocol(deviceName, duration, degree) {
    override fun getAttrType(): GNBeaconCmd {
        return GNBeaconCmd.IDENTIFY_DEVICES
    }

    override fun getPayload(): ByteArray {
        // Only the low four bits of limit survive the nibble packing, so a limit of 17 is sent as
        // 1.
        val header = byteArrayOf(GNBeaconHelper.highBitAddLowBit(limit, 10))
        return ArrayTool.add(ArrayTool.add(header, NumberHelper.toByteArrayWithBigEndian(runtime, 2)),
                NumberHelper.toByteArrayWithBigEndian(pid, 2))
    }
}
