/*
 * Wraps a BLE ScanResult and its manufacturer data, decoding the first byte when the data has more
 * than 3 bytes. The low nibble becomes tid, and the high nibble selects a GNBeaconCmd. For
 * DEVICES_INFO, payloads of at least 24 bytes are parsed into GNBeaconDeviceInfo and cached. key
 * joins the device name and command, and intercept reports whether the data was decoded.
 */
package com.dravavia.beacon

import android.bluetooth.le.ScanResult

import cn.com.dravavia.utils.ArrayTool
import cn.com.dravavia.utils.NumberHelper

import com.dravavia.beacon.bean.GNBeaconDeviceInfo
import com.dravavia.beacon.protocol.GNBeaconCmd
import com.dravavia.beacon.utils.GNBeaconHelper
import com.dravavia.bluetooth.utils.BleUtils
import com.dravavia.scan.bean.GNScanResult

class GNBlinkScanResult(
  scanResult: ScanResult,
  val manufacturerData: ByteArray//厂商数据

) : GNScanResult(scanResult) {
  companion object {
    const val INTENTION = "fast_config"
  }

  override fun getIntention(): String = INTENTION
  var tid = 0.toByte()  //表示用于控制的标识码
  var attrType: GNBeaconCmd = GNBeaconCmd.UNSUPPORTED_ATTRIBUTE
  var isBullBeacon = manufacturerData.size > 3    //判断是否是牛率广播
  val key: String

  init {
    if (isBullBeacon) {
      //只截取tid
      tid = (manufacturerData[0].toInt() and 0x0F).toByte()
      attrType =
        GNBeaconCmd.findCmd((manufacturerData[0].toInt() and 0xF0) shr 4)
      if (attrType == GNBeaconCmd.DEVICES_INFO) {
        this.getDevicesInfo()?.let {
          Log.d(
            "GNReceiverBeacon", "deviceInfo:($it),")
          GNBeaconHelper.saveCache(it)
        }
      }
      Log.d(
        "GNReceiverBeacon",
        "deviceName:($mac),attrType:($attrType),payload(${
          NumberHelper.toHexString(
            manufacturerData
          )
        })"
      )
    }

    // Built for every result; shorter data leaves attrType as UNSUPPORTED_ATTRIBUTE.
    key = "${BleUtils.toDeviceName(mac)},${attrType.cmd}"
  }


  fun getDevicesInfo(): GNBeaconDeviceInfo? {
    // Slices taken: [1,7) reversed for productId, [7,11) timerCount, byte 11 power, [12,20) mac,
    // [20,22) reversed wifiMac, [22,24) probeTime.
    if (manufacturerData.isNotEmpty() && manufacturerData.size >= 24) {
      val productId =
        NumberHelper.toHexString(ArrayTool.subArray(manufacturerData, 1, 7).reversedArray())

      val timerCount = NumberHelper.toInt(ArrayTool.subArray(manufacturerData, 7, 11))

      val powerVal = manufacturerData[11].toInt() and 0xFF

      val mac = NumberHelper.toHexString(ArrayTool.subArray(manufacturerData, 12, 20))

      val wifiMac =
        NumberHelper.toHexString(ArrayTool.subArray(manufacturerData, 20, 22).reversedArray())

      val probeTime = NumberHelper.toInt(ArrayTool.subArray(manufacturerData, 22, 24))
      return GNBeaconDeviceInfo(
        productId, timerCount, powerVal, mac, wifiMac, probeTime
      )
    }
    return null
  }

  /**
   * Only data longer than 3 bytes is intercepted.
   */
  override fun intercept(): Boolean {
    return isBullBeacon
  }

}
