package com.welvizo.player.event

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

/**
 * The player's state for JS: the direct event "onStateChange" the manager registers.
 */
class OnStateChange(surfaceId: Int, viewId: Int, private val mEventData: WritableMap) :
    Event<OnStateChange>(surfaceId, viewId) {

    override fun getEventName(): String {
        return "onStateChange"
    }

    override fun getEventData(): WritableMap? {
        return mEventData
    }
}
