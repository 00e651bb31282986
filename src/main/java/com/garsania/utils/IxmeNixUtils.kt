package com.garsania.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.NetworkUtils
import com.garsania.GNUtilsConstant.EventKey
import com.jeremyliao.liveeventbus.LiveEventBus
import org.json.JSONObject

/**
 * Wi-Fi change watchers of the RTNGNUtil module: on each network change the current SSID ("" when
 * none) is posted as {type: "network_wifissid", message: ssid} to "gn_utils_event_wifi_ssid",
 * which the app relays to RN.
 */
object IxmeNixUtils {

  private fun postWifiSsid() {
    val json = JSONObject()
      .put(EventKey.EVENT_TYPE, EventKey.EVENT_TYPE_WIFI_SSID)
      .put(EventKey.EVENT_MESSAGE, NetworkUtils.getSSID())
    LiveEventBus.get(EventKey.WIFI_SSID, JSONObject::class.java).post(json)
  }

  val networkStatusChangedListener = object : NetworkUtils.OnNetworkStatusChangedListener {
    override fun onDisconnected() = postWifiSsid()

    override fun onConnected(networkType: NetworkUtils.NetworkType?) = postWifiSsid()
  }

  val connectivityChangedReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) = postWifiSsid()
  }
}
