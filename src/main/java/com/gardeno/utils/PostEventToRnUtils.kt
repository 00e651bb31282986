/*
 * A single shared gateway that turns native JSON or maps into React Native device events. The post
 * helpers tag a payload with its event name. sendEvent queues the payload until setRnLoaded is
 * called. setRnLoaded then flushes the queue and switches to emitting directly.
 */
package com.gardeno.utils

import cn.com.dravavia.utils.JsonConvert
import com.blankj.utilcode.util.Utils
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import org.json.JSONObject

/**
 * Emits native events to JS through RCTDeviceEventEmitter. A map's "event" field names the JS
 * event. Until React Native has loaded (setRnLoaded), events are held and then sent in order.
 */
class PostEventToRnUtils private constructor() {

    /**
     * Guarded by this object's lock together with rnLoaded, so no send can fall between the flag
     * check and the copy taken for the flush.
     */
    private val pending = ArrayList<WritableMap>()
    private var rnLoaded = false

    /** The context events go to; by default the host's current one. */
    var reactContext: ReactContext? = null
        get() = field ?: (Utils.getApp() as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext

    fun setRnLoaded() {
        val held: List<WritableMap>
        synchronized(this) {
            rnLoaded = true
            held = ArrayList(pending)
            pending.clear()
        }
        // Emits outside the lock so that JS calls do not block senders. Held events go out in the
        // order they were queued.
        held.forEach { emit(it) }
    }

    fun sendEvent(map: WritableMap) {
        synchronized(this) {
            if (!rnLoaded) {
                pending.add(map)
                return
            }
        }
        emit(map)
    }

    fun postMqttEvent(msgKey: String, msg: Any?) {
        sendEvent(Arguments.createMap().apply {
            putString("type", msgKey)
            putString("event", "gn_mqtt_event")
            putString("message", msg?.toString())
        })
    }

    fun postBundleEvent(rel: JSONObject) = post("gn_bundle_event", rel)

    fun postAppBackgroundStateEvent(rel: JSONObject) = post("gn_app_state_event", rel)

    fun postNetworkEvent(rel: JSONObject) = post("gn_network_event", rel)

    fun postPushEvent(rel: JSONObject) = post("gn_push_event", rel)

    private fun post(event: String, rel: JSONObject) {
        // The payload is copied through its string form, so adding "event" leaves the caller's
        // object unchanged. For example, {a:1} posted as a push event becomes {a:1,
        // event:"gn_push_event"}.
        sendEvent(JsonConvert.jsonToReact(JSONObject(rel.toString()).put("event", event)))
    }

    private fun emit(map: WritableMap) {
        // With no React context the event is dropped, not queued again. A map without "event" is
        // emitted as "gn_event".
        reactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit(map.getString("event") ?: "gn_event", map)
    }

    companion object {
        private val instance = PostEventToRnUtils()

        fun getInstance() = instance
    }
}
