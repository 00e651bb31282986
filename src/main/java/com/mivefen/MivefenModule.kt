/*
 * Forwards each JS beacon call straight to the static GNBeaconWrapper and returns what the wrapper
 * returns. The module keeps no state of its own, and arguments change only by the type conversions
 * noted below.
 */
package com.mivefen

import com.dravavia.beacon.GNBeaconWrapper
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.module.annotations.ReactModule

/** "Mivefen": beacon explore/resolve/batch add/subscribe over GNBeaconWrapper; results reach JS as events. */
@ReactModule(name = NativeMivefenSpec.NAME)
class MivefenModule(reactContext: ReactApplicationContext) : NativeMivefenSpec(reactContext) {

  override fun resolveDevice(productKey: String, timeout: Double, timestamp: Double) =
    GNBeaconWrapper.resolveDevice(productKey, timeout, timestamp)

  override fun exploreDevice(productKey: String, timeout: Double, timestamp: Double) =
    GNBeaconWrapper.exploreDevice(productKey, timeout, timestamp)

  /**
   * The scan to stop is identified by this module's spec NAME.
   */
  override fun stopExplore() = GNBeaconWrapper.stopScan(NAME)

  override fun exploreProductId(productId: String, timeout: Double, timestamp: Double) =
    GNBeaconWrapper.exploreProductId(productId, timeout, timestamp)

  /**
   * Only this method narrows the timestamp to Int. toInt drops the fraction and clamps to the Int
   * range, so 1.9 gives 1 and 3.0e9 gives 2147483647.
   */
  override fun resolveProductId(productId: String?, timeout: Double, timestamp: Double, interval: Double, duration: Double) =
    GNBeaconWrapper.resolveProductId(productId, timeout, timestamp.toInt(), interval, duration)

  /**
   * Null entries from the JS array are dropped first, so [a, null, b] passes two devices.
   */
  override fun addDevices(devices: ReadableArray) = GNBeaconWrapper.addDevices(devices.toArrayList().filterNotNull())

  override fun cancelAddDevices(devices: ReadableArray) = GNBeaconWrapper.cancelAddDevices(devices.toArrayList().filterNotNull())

  override fun unSubscribe(productKey: String, deviceName: String) = GNBeaconWrapper.unSubscribe(productKey, deviceName)

  override fun subscribeDiscover(productKey: String?, deviceName: String?) =
    GNBeaconWrapper.subscribeDiscover(productKey, deviceName)
}
