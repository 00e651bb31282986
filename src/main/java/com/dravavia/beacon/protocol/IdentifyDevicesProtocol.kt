/*
 * Builds the identify command for a single device: a header byte with 9 in the high nibble and 10
 * in the low nibble (0x9A), then three bytes taken from the device name, then a trailing 0x01.
 */
package com.dravavia.beacon.protocol

import cn.com.dravavia.utils.ArrayTool
import cn.com.dravavia.utils.HexUtil

import com.dravavia.beacon.utils.GNBeaconHelper

class IdentifyDevicesProtocol(deviceName: String, duration: Int, degree: Int) : IdentifyProtocol(deviceName, duration, degree) {

    override fun getAttrType(): GNBeaconCmd {
        return GNBeaconCmd.IDENTIFY_DEVICES
    }

    override fun getPayload(): ByteArray {
        val header = byteArrayOf(GNBeaconHelper.highBitAddLowBit(9, 10))
        // Parses the last six characters of deviceName as hex, so a name ending in "123456" gives
        // 12 34 56. A name shorter than six characters makes substring throw.
        val idHex: ByteArray = HexUtil.hexStr2Bytes(deviceName.substring(deviceName.length - 6))
        return ArrayTool.add(ArrayTool.add(header, idHex), byteArrayOf(0x01))
    }
}
