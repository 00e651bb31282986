/*
 * A React Native native module that gives JavaScript access to key-value storage, location, Wi-Fi
 * details, system settings screens, screen wake, sharing, Alipay payment, log upload, temporary
 * passwords and a push on/off flag. Storage calls go through MMKVHelper, and the push flag lives
 * there under "bull_push", with each change announced on GnEventBus. The network listener and
 * broadcast receiver are registered as a pair at construction and removed as a pair, each step
 * guarded by the listener's registration state. Wi-Fi queries return an empty string instead of
 * failing when location permission is missing. Promise-based methods resolve later, and the
 * payment call resolves from an IO coroutine.
 */
package com.garsania

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.view.WindowManager

import androidx.core.app.ActivityCompat

import cn.com.dravavia.utils.MMKVHelper
import cn.com.dravavia.utils.ThreadHelper
import cn.com.dravavia.utils.encryption.PasswordSDK
import cn.com.dravavia.utils.eventbus.GnEventBus
import cn.com.dravavia.utils.log.GNSmartLog

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.Utils
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.garsania.utils.GNSignUtil
import com.garsania.utils.IxmeNixUtils
import com.garsania.utils.LocationUtils
import com.garsania.utils.LogUtils
import com.garsania.utils.ShareUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jeremyliao.liveeventbus.LiveEventBus

import kotlinx.coroutines.Dispatchers

/**
 * NAME is used by both the annotation and getName, so the module is registered and looked up under
 * the same string.
 */
@ReactModule(name = RTNGNUtilModule.NAME)
class RTNGNUtilModule(reactContext: ReactApplicationContext) :
  NativeRTNGNUtilSpec(reactContext) {

  override fun getName(): String {
    return NAME
  }

  companion object {
    const val NAME = "RTNGNUtil"
  }

  override fun saveString(value: String?, key: String?) {
    // Null key or value is replaced with an empty string, so saving null and reading it back gives
    // "" just as a stored empty string would.
    MMKVHelper.put(key ?: "", value ?: "")
  }

  override fun getStringForKey(key: String?): String {
    // The default "" is returned for a missing key, so a missing key and an empty value look the
    // same to the caller.
    return MMKVHelper.getKv().decodeString(key ?: "", "") as String
  }

  override fun startLocation(promise: Promise?) {
    val location = LocationUtils.instance.getLocation()
    // Falls back to 0 when no location is available
    val latitude: Number = location?.latitude ?: 0
    val longitude: Number = location?.longitude ?: 0
    // The location is resolved as a JSON string, not a map, so JavaScript must parse it; with no
    // location it is {"longitude":0,"latitude":0}.
    val json = JsonObject().apply {
      addProperty("longitude", longitude)
      addProperty("latitude", latitude)
    }
    promise?.resolve(
      Gson().toJson(json)
    )
  }

  override fun clearCache() {
    // Nothing is cleared here; an empty string is posted on the "event_logout" channel, and its
    // subscribers do the work.
    LiveEventBus.get("event_logout", String::class.java).post("")
  }


  override fun addOnWifiChangedListener() {
    // 注册回调
    if(!NetworkUtils.isRegisteredNetworkStatusChangedListener(IxmeNixUtils.networkStatusChangedListener)){
      NetworkUtils.registerNetworkStatusChangedListener(IxmeNixUtils.networkStatusChangedListener)
      val intentFilter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
      Utils.getApp().registerReceiver(IxmeNixUtils.connectivityChangedReceiver, intentFilter)
    }

  }

  override fun removeOnWifiChangedListener() {
    // The receiver is unregistered only under the same condition that registered it, which keeps
    // the two in step.
    if(NetworkUtils.isRegisteredNetworkStatusChangedListener(IxmeNixUtils.networkStatusChangedListener)){
      NetworkUtils.unregisterNetworkStatusChangedListener(IxmeNixUtils.networkStatusChangedListener)
      Utils.getApp().unregisterReceiver(IxmeNixUtils.connectivityChangedReceiver)
    }

  }

  /**
   * Listening starts when the module is built, before JavaScript calls anything.
   */
  init {
    addOnWifiChangedListener()
  }

  override fun getWifiSSID(): String {
    // On API levels above 26 (27 and up) a missing fine-location permission gives "" instead of
    // reading Wi-Fi info.
    if (Build.VERSION.SDK_INT > 26 &&
      ActivityCompat.checkSelfPermission(
        Utils.getApp(),
        Manifest.permission.ACCESS_FINE_LOCATION
      ) != PackageManager.PERMISSION_GRANTED
    ) {
      return ""
    }
    val wm = Utils.getApp().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    val connect = wm.connectionInfo
    val bssid = connect.bssid
    // A null or blank BSSID is taken as no Wi-Fi connection, so "" is returned before NetworkUtils
    // is asked for the SSID.
    if (bssid == null || bssid.isBlank()) {
      return ""
    }
    return NetworkUtils.getSSID()
  }

  override fun getWifiBSSID(): String {
    if (Build.VERSION.SDK_INT > 26 &&
      ActivityCompat.checkSelfPermission(
        Utils.getApp(),
        Manifest.permission.ACCESS_FINE_LOCATION
      ) != PackageManager.PERMISSION_GRANTED
    ) {
      return ""
    }
    val wm = Utils.getApp().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    val connect = wm.connectionInfo
    // A null BSSID becomes "", the same value returned when permission is missing.
    return connect.bssid ?: ""
  }

  override fun getCurrentWifiFreq(): String {
    return try {
      val wm = Utils.getApp().getSystemService(Context.WIFI_SERVICE) as WifiManager
      val connect = wm.connectionInfo
      // Any exception while reading the frequency gives the string "-1"; otherwise the
      // connection's frequency is returned as text.
      connect.frequency.toString()
    } catch (e: Exception) {
      "-1"
    }
  }

  override fun getAppVersion(): String {
    return AppUtils.getAppVersionName()
  }

  override fun encryptShaPwd(encryptValue: String?): String {
     return GNSignUtil.encryptPwd(encryptValue ?: "")
  }

  override fun openSystemSetting(action: String?) {
    // A null or unrecognised action keeps ACTION_SETTINGS, so the general settings screen opens.
    val intent = Intent(Settings.ACTION_SETTINGS)
    when (action) {
      "NOTIFY" -> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
          intent.putExtra(Settings.EXTRA_APP_PACKAGE, Utils.getApp().packageName)
          intent.putExtra(
            Settings.EXTRA_CHANNEL_ID,
            Utils.getApp().applicationInfo.uid
          )
        } else {
          // Below Android O the app's details page is opened instead, addressed by a package: URI.
          intent.data = Uri.parse("package:" + Utils.getApp().packageName)
          intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        }
      }
      "WIFI" -> {
        intent.action = Settings.ACTION_WIFI_SETTINGS
      }
      "BLE" -> {
        intent.action = Settings.ACTION_BLUETOOTH_SETTINGS
      }
      "LOCATION" -> {
        intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
      }
    }
    try {
      // NEW_TASK is needed because the start comes from the application context, not an activity.
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      Utils.getApp().startActivity(intent)
    } catch (e: java.lang.RuntimeException) {
      // A RuntimeException, such as no activity handling the intent, is logged and not rethrown.
      e.printStackTrace()
      GNSmartLog.d("BaseNativePlugin","openSystemSetting error")
    }
  }

  override fun setScreenAlwaysOn(enable: Boolean) {
    GNSmartLog.d(name,"setScreenAlwaysOn:enable($enable)")
    // Window flags are changed on the main thread; if there is no top activity, nothing happens.
    ThreadHelper.runMain {
      val activity = ActivityUtils.getTopActivity()
      activity ?: return@runMain
      if(enable){
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
      } else {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
      }
    }
  }

  override fun isGPSEnabled(): Boolean {
    val locationManager = Utils.getApp().getSystemService(Context.LOCATION_SERVICE) as LocationManager

    // 判断GPS是否正常启动
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
  }



  override fun shareWeChat(msg: String?, promise: Promise?) {
    ShareUtils.shareWechat(msg, promise)
  }

  override fun shareQQ(msg: String?, promise: Promise?) {
    ShareUtils.shareQQ(msg, promise)
  }

  override fun alipay(order: String, scheme: String, promise: Promise) {
    // payV2 runs off the main thread, and its result map is sent back as a WritableMap.
    ThreadHelper.launch(Dispatchers.IO) {
      val payTask = PayTask(currentActivity)
      val result = payTask.payV2(order, true)
      GNSmartLog.d("Alipay result: $result")
      promise.resolve(getWritableMap(result))
    }
  }

  private fun getWritableMap(map: Map<String, String>): WritableMap? {
    val writableMap = Arguments.createMap()
    // Each entry is copied as a string value; an empty map gives an empty WritableMap.
    for ((key1, value) in map) {
      writableMap.putString(key1, value)
    }
    return writableMap
  }

  override fun saveAndUpload(promise: Promise?) {
    LogUtils.zipAndUploadLog(promise)

  }

  override fun getTemporaryPassword(pwd: String?, time: Double): String {
    // JS numbers arrive as Double; toLong truncates toward zero, so 1.9 becomes 1, and keeps
    // millisecond timestamps whole (toInt saturated them, so every time gave the same password).
    return PasswordSDK.getTemporaryPassword(pwd ?: "", time.toLong())
  }

  override fun disablePush() {
    GNSmartLog.d("RTNGNUtil","disablePush")
    // The flag is written before the event is posted, and the payload is always "notify", so the
    // new state is carried only by the stored flag.
    MMKVHelper.put("bull_push", false)
    GnEventBus.post("bull_push", "notify")
  }

  override fun enablePush() {
    GNSmartLog.d("RTNGNUtil","enablePush")
    MMKVHelper.put("bull_push", true)
    GnEventBus.post("bull_push", "notify")
  }

  override fun getPushStatus(): Boolean {
    // The default is true, so push counts as enabled until disablePush has been called.
    return MMKVHelper.getKv().decodeBool("bull_push", true)
  }
}
