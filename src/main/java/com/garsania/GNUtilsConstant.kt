/*
 * Holds string keys in nested objects: event message keys, event type names and event values under
 * EventKey, device-log request names under NetworkRequest, and latitude and longitude keys at the
 * top level.
 */
package com.garsania

/**
 * 静态变量
 */
object GNUtilsConstant {

  object EventKey {
    // 总事件 key
    const val EVENT_MESSAGE = "message"
    const val EVENT_TYPE = "type"
    // 事件 key
    const val EVENT_TYPE_WIFI_SSID = "network_wifissid"
    const val CLEAR_CACHE = "event_logout"
    // 总事件 value =======================================================
    // 当前连接的 wifi 名称
    const val WIFI_SSID = "gn_utils_event_wifi_ssid"
  }
  object NetworkRequest {
    // 设备日志
    const val LOG_OSS = "gn_utils_network_request_log_oss"
    const val LOG_OSS_RESPONSE = "gn_utils_network_request_log_oss_response"
  }

  const val KEY_LATITUDE = "latitude"
  const val KEY_LONGITUDE = "longitude"
}
