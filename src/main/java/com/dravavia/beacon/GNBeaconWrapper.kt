/*
 * Turns provisioning, discovery and identification requests into calls on GNBeaconModelLayer,
 * truncating Double durations and degrees to Int and converting product-id strings with
 * NumberHelper.toIntWithSecurity, with 0xFFFF when pid is null. Discovery results come back
 * through callbacks that pass each non-null JSONObject to sendEvent2RN. sendEvent2RN wraps it in
 * EventData and posts it on LiveEventBus under the default event key. addDevices stops
 * DEVICES_INFO discovery before batch provisioning starts.
 */
package com.dravavia.beacon

import cn.com.dravavia.gnblelib.utils.LocationUtils
import cn.com.dravavia.utils.GnUtils
import cn.com.dravavia.utils.NumberHelper
import cn.com.dravavia.utils.ObjectTool

import com.dravavia.beacon.layer.GNBeaconModelLayer
import com.dravavia.beacon.model.GNBeaconBatchProvisionModel
import com.dravavia.beacon.protocol.GNBeaconCmd
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.core.Observable

import org.json.JSONObject

object GNBeaconWrapper {

  private const val TAG = "GNBeaconWrapper"
  private val nextLayer = GNBeaconModelLayer

  /**
   * Shared by exploreDevice and exploreProductId; the first callback argument is ignored.
   */
  private val discoveryCallback = BeaconCallback { _, msg ->
    msg?.let {
      sendEvent2RN(msg)
    }
  }

  fun addDevices(dns: List<Any>) {
    Log.d(TAG, "addDevices --> $dns")

    // An empty list returns before discovery is stopped, so any running scan keeps going.
    if (dns.isEmpty()) {
      Log.d(TAG, "addDevices fail")
      return
    }

    // The empty arguments are unused; unSubscribe always stops DEVICES_INFO discovery.
    unSubscribe("", "")

    GNBeaconBatchProvisionModel.startProvision(dns, AddDevicesProvisionListener())

  }

  fun cancelAddDevices(dns: List<Any>) {
    LocationUtils.unregister()
    nextLayer.cancelAddDevice(dns)
    GNBeaconBatchProvisionModel.cancelAddDevice(dns)

  }

  fun exploreDevice(dn: String, duration: Double, degree: Double) {
    // toInt truncates, so a duration of 2.9 becomes 2.
    nextLayer.discovery(dn, duration.toInt(), degree.toInt(), discoveryCallback)
  }

  fun exploreProductId(pid: String, duration: Double, degree: Double) {
    nextLayer.discovery(
      NumberHelper.toIntWithSecurity(pid, 0xffff),
      duration.toInt(),
      degree.toInt(),
      discoveryCallback
    )
  }

  fun resolveDevice(dn: String, duration: Double, degree: Double) {
    // The callback is null, so identification results are not forwarded to RN from here.
    nextLayer.identifyDevice(dn, duration.toInt(), degree.toInt(), null)
  }

  fun resolveProductId(
    pid: String?,
    errRange: Double,
    runtime: Int,
    duration: Double,
    degree: Double
  ) {
    nextLayer.identifyGroup(
      duration.toInt(),
      degree.toInt(),
      errRange.toInt(),
      runtime,
      if (pid != null) NumberHelper.toIntWithSecurity(pid, 0xffff) else 0xFFFF, null
    )
  }

  fun subscribeDiscover(dn: String?, pid: String?) {
    if (dn.isNullOrEmpty()) {
      Log.d(TAG, "subscribeDiscover:clear cache")
    } else if (pid.isNullOrEmpty()) {
      Log.d(TAG, "subscribeDiscover:clear cache")
    }
    // Computed even when dn is set, though only the else branch uses it.
    val productIdInt: Int =
      if (pid != null) NumberHelper.toIntWithSecurity(pid, 0xffff) else 0xFFFF
    // A non-empty dn takes precedence over pid; both branches use duration 0 and degree 9.
    if (!dn.isNullOrEmpty()) {
      nextLayer.discovery(dn, 0, 9) { b, msg ->
        kotlin.run {
          msg?.let {
            sendEvent2RN(msg)
          }
        }
      }

    } else {
      nextLayer.discovery(productIdInt, 0, 9) { b, msg ->
        kotlin.run {
          msg?.let {
            sendEvent2RN(msg)
          }
        }
      }
    }
  }

  fun unSubscribe(dn: String, pid: String) {
    nextLayer.stopDiscovery(GNBeaconCmd.DEVICES_INFO)
  }

  private data class EventData(
    val message: JSONObject, val type: String = "LANBLE_WLINK_MESSAGE",
    val event: String = "gn_wlink_event"
  )

  //用于向RN端发数据
  internal fun sendEvent2RN(message: JSONObject) {
    Log.d(TAG, "sendEvent2RN --> $message")
    val key = GnUtils.getDefaultEventKey()
    val json = ObjectTool.asJson(EventData(message))
    val observable: Observable<JSONObject> = LiveEventBus.get(key, JSONObject::class.java)
    observable.post(json)
  }

  /**
   * tag is ignored.
   */
  fun stopScan(tag: String) {
    nextLayer.stopScan()
  }

}
