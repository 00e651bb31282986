/*
 * Exposes device adding and Wi-Fi provisioning to React Native through the GnCoapWrapper
 * singleton. Listener callbacks from an add are logged, then reposted on LiveEventBus under
 * "DEFAULT_EVENT_KEY" as a JSONObject with type, a fixed event "gn_coap_event" and message. Errors
 * post type "error" with the callback's event name as the message, and the exception is only
 * logged. getDeviceToken resolves its promise with the wrapper's return value directly.
 */
package com.zaldaren

import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import com.dravavia.GnCoapEventListener
import com.dravavia.GnCoapWrapper
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import org.json.JSONObject

@ReactModule(name = RTNGNLocalNetworkModule.NAME)
class RTNGNLocalNetworkModule(reactContext: ReactApplicationContext) : NativeRTNGNLocalNetworkSpec(reactContext) {

  /********************************************* 配置信息 start *****************************************************/
  override fun getName(): String {
    return NAME
  }

  companion object {
    const val NAME = "RTNGNLocalNetwork"
  }

  /********************************************* 配置信息 end *****************************************************/
  /********************************************* 导出方法 start *****************************************************/
  override fun addDevice(productKey: String?, productSecret: String?) {
    // A null productKey is sent as an empty string.
    GnCoapWrapper.getInstance().startAddDevice(productKey ?: "", "", object : GnCoapEventListener {
      override fun onEvent(event: String?, msg: Any?) {
        Log.e(NAME, "addDevice==onEvent: ${event}, ${Gson().toJson(msg)}")
        sendEvent(event, msg)
      }

      override fun onError(event: String?, e: Exception?) {
        Log.e(NAME, "addDevice==onError: ${event}, ${Gson().toJson(e)}")
        // Only the event name reaches listeners; the exception details stay in the log.
        sendError(event)
      }
    })
  }

  override fun addDeviceWithEncryptKey(productKey: String?, encryptKey: String?) {
    // A non-blank encryptKey replaces productKey as the first argument; for example, an encryptKey
    // of "  " is blank, so productKey is passed instead.
    GnCoapWrapper.getInstance().startAddDevice(if (encryptKey.isNullOrBlank()) productKey else encryptKey, "", "", object : GnCoapEventListener {
      override fun onEvent(event: String?, msg: Any?) {
        Log.e(NAME, "addDevice==onEvent: ${event}, ${Gson().toJson(msg)}")
        sendEvent(event, msg)
      }

      override fun onError(event: String?, e: Exception?) {
        Log.e(NAME, "addDevice==onError: ${event}, ${Gson().toJson(e)}")
        sendError(event)
      }
    })
  }

  override fun sendWifiInfo(ssid: String?, password: String?, timeout: Double) {
    // toInt truncates the timeout, so 30.9 becomes 30; a null ssid or password is sent as an empty
    // string.
    GnCoapWrapper.getInstance().toggleProvision(reactApplicationContext, ssid ?: "", password ?: "", timeout.toInt())
  }


  override fun getDeviceToken(productKey: String?, deviceName: String?, timeout: Double, promise: Promise?) {
    // The timeout is passed as the Double's text, so 30 arrives as "30.0"; if promise is null, the
    // token is dropped.
    promise?.resolve(GnCoapWrapper.getInstance().getDeviceToken(productKey, deviceName, timeout.toString()))
  }


  override fun stopAddDevice() {
    GnCoapWrapper.getInstance().stopAddDevice()
  }

  /********************************************* 导出方法 end *****************************************************/
  /********************************************* 发送事件到事件总线 start *****************************************************/
  private fun sendError(message: String?) {
    // Replacing null with an empty string keeps the message key in the posted object.
    sendEvent("error", message ?: "")
  }

  private fun sendEvent(type: String?, message: Any?) {
    // With org.json, putting a null value removes the key, so a null type or message leaves that
    // key out of the posted object.
    LiveEventBus.get("DEFAULT_EVENT_KEY", JSONObject::class.java).post(
      JSONObject().apply {
        put("type", type)
        put("event", "gn_coap_event")
        put("message", message)
      }
    )
  }
  /********************************************* 发送事件到事件总线 end *****************************************************/
}
