/*
 * Adapts JS calls to the static GNFeiYanSDK. Most methods pass their arguments through and wrap
 * the promise with gn. JS numbers arrive as Double and are truncated to Int, and ReadableMap and
 * ReadableArray inputs become HashMap and ArrayList. The only state is productKey and encryptKey,
 * which each start call rewrites and the provisioning calls read.
 */
package com.telnotra

import cn.com.dravavia.utils.JsonConvert
import cn.com.dravavia.utils.callback.GNCallback
import com.dravavia.telnotra.GNFeiYanSDK
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import org.json.JSONObject

/**
 * "Telnotra": the FeiYan (Aliyun IoT) account, devices, OTA and sharing, over GNFeiYanSDK. Each
 * promise settles once: resolved with the result on code 200, otherwise rejected with the code.
 * Provisioning reports through "DEFAULT_EVENT_KEY" events (gn_feiyan_event).
 */
@ReactModule(name = NativeTelnotraSpec.NAME)
class TelnotraModule(reactContext: ReactApplicationContext) : NativeTelnotraSpec(reactContext) {

  // The product of the last startAddDevice, used by the calls that do not name one.
  private var productKey = ""
  /**
   * Stored alongside productKey for the provision-mode call. A plain startAddDevice clears it.
   */
  private var encryptKey = ""

  override fun loginALBBAccount(promise: Promise) = GNFeiYanSDK.login(promise.gn())

  override fun logoutALBBAccount(promise: Promise) = GNFeiYanSDK.logout(promise.gn())

  /**
   * toHashMap turns JS numbers into Double, so an integer property value 1 reaches the SDK as 1.0.
   */
  override fun setProperties(productKey: String, property: ReadableMap, promise: Promise) =
    GNFeiYanSDK.setProperties(productKey, property.toHashMap(), promise.gn())

  override fun getProperties(productKey: String, promise: Promise) =
    GNFeiYanSDK.getProperties(productKey, promise.gn())

  override fun invokeService(productKey: String, serviceName: String, value: ReadableMap, promise: Promise) =
    GNFeiYanSDK.invokeService(productKey, serviceName, value.toHashMap(), promise.gn())

  /**
   * The SDK takes bindToken, deviceName, pid, the reverse of this method's order, so keep that
   * order when editing.
   */
  override fun checkDeviceToken(pid: String, deviceName: String, bindToken: String, promise: Promise) =
    GNFeiYanSDK.checkToken(bindToken, deviceName, pid, promise.gn())

  override fun bindDevice(pid: String, deviceName: String, bindToken: String, promise: Promise) =
    GNFeiYanSDK.bindDevice(pid, deviceName, bindToken, promise.gn())

  /**
   * startTime is truncated to Int: 12.8 gives 12, and anything above 2147483647 is clamped to that
   * value.
   */
  override fun queryIdentity(startTime: Double, identity: String, promise: Promise) =
    GNFeiYanSDK.queryIdentity(startTime.toInt(), identity, promise.gn())

  /**
   * The array is passed as toArrayList builds it, with nulls included.
   */
  override fun unbindByManager(pid: String, deviceNames: ReadableArray, promise: Promise) =
    GNFeiYanSDK.unbindByManager(pid, deviceNames.toArrayList(), promise.gn())

  override fun getOTAProgress(deviceName: String, promise: Promise) = GNFeiYanSDK.getOTAProgress(deviceName, promise.gn())

  override fun cancelOTA(deviceName: String, promise: Promise) = GNFeiYanSDK.cancelOTA(deviceName, promise.gn())

  override fun getOTAFirmware(deviceName: String, promise: Promise) = GNFeiYanSDK.getOTAFirmware(deviceName, promise.gn())

  override fun startOTA(deviceNameList: ReadableArray, promise: Promise) =
    GNFeiYanSDK.startOTA(deviceNameList.toArrayList(), promise.gn())

  /**
   * Delegates with an empty encryptKey, which also replaces any key saved by an earlier encrypted
   * start.
   */
  override fun startAddDevice(productkey: String) = startAddDeviceByEncryptKey(productkey, "")

  override fun startAddDeviceByEncryptKey(productkey: String, encryptKey: String) {
    // Saved before the SDK call, so later provisioning calls reuse this product and key.
    productKey = productkey
    this.encryptKey = encryptKey
    // Mode 0 is passed here. startAddDeviceWithProvisionMode reruns the same call with another
    // mode index.
    GNFeiYanSDK.startAddDevice(0, productkey, encryptKey)
  }

  /**
   * provisionMode is the index of the link type (FySDKHelper.LinkType); the product is the last
   * one started. The SDK takes no timeouts at this step.
   */
  override fun startAddDeviceWithProvisionMode(provisionMode: Double, provisionTimeout: String, silentTimeout: String) =
    GNFeiYanSDK.startAddDevice(provisionMode.toInt(), productKey, encryptKey)

  override fun stopAddDevice() = GNFeiYanSDK.stopAddDevice()

  override fun request(path: String, apiVersion: String, params: ReadableMap, promise: Promise) =
    GNFeiYanSDK.request(path, apiVersion, params.toHashMap(), promise.gn())

  override fun unbindDevice(identity: String, promise: Promise) = GNFeiYanSDK.unbindDevice(identity, promise.gn())

  /**
   * bizData carries the provisioning timeout in seconds (60 when it is not a number).
   */
  override fun toggleProvision(ssid: String, wifiPasswd: String, token: String, bizData: String) =
    GNFeiYanSDK.toggleProvision(productKey, ssid, wifiPasswd, bizData)

  override fun cancelShare(shareIdList: ReadableArray, promise: Promise) =
    GNFeiYanSDK.cancelShare(shareIdList.toArrayList(), promise.gn())

  /**
   * shareBindTyp is truncated to Int, so 1.0 gives 1.
   */
  override fun confirmShare(shareIdList: ReadableArray, shareBindTyp: Double, promise: Promise) =
    GNFeiYanSDK.confirmShare(shareIdList.toArrayList(), shareBindTyp.toInt(), promise.gn())

  override fun shareDevices(deviceNames: ReadableArray, shareBindID: String, promise: Promise) =
    GNFeiYanSDK.shareDevices(deviceNames.toArrayList(), shareBindID, promise.gn())

  override fun querySharedDevice(pageIndex: Double, pageSize: Double, promise: Promise) =
    GNFeiYanSDK.querySharedDevice(pageIndex.toInt(), pageSize.toInt(), promise.gn())

  override fun getBindListByDev(devId: String, pageIndex: Double, pageSize: Double, bindType: Double, promise: Promise) =
    GNFeiYanSDK.getBindListByDev(devId, pageIndex.toInt(), pageSize.toInt(), bindType.toInt(), promise.gn())

  /**
   * The third argument is the wait for the device's answer, in seconds (60 when it is not a number).
   */
  override fun getDeviceToken(pid: String, deviceName: String, bindToken: String, promise: Promise) =
    GNFeiYanSDK.getDeviceToken(pid, deviceName, bindToken, promise.gn())

  override fun getShareNoticeList(pageIndex: Double, pageSize: Double, promise: Promise) =
    GNFeiYanSDK.getShareNoticeList(pageIndex.toInt(), pageSize.toInt(), promise.gn())

  /**
   * Builds the SDK callback that settles this promise. T only fills GNCallback's type parameter
   * and is never inspected.
   */
  private fun <T> Promise.gn() = GNCallback<T> {
    // JSONObject results are converted to React data via JsonConvert, because a promise cannot
    // carry a JSONObject. Any other result is passed as is.
    val result: Any? = if (it.result is JSONObject) JsonConvert.jsonToReact(it.result as JSONObject) else it.result
    // On failure the message falls back in order: the SDK message, then the result's "message"
    // field, then "code N". A JSONObject result without that field gives an empty message, because
    // optString defaults to "". A non-JSON result with code 401 gives "code 401".
    if (it.isSuccess) resolve(result)
    else reject(it.code.toString(), it.message.ifEmpty { (it.result as? JSONObject)?.optString("message") ?: "code ${it.code}" })
  }
}
