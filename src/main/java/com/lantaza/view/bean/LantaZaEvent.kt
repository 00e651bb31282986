/*
 * Wraps a React Native WritableMap as a view event named onBubblingEventHandler for a given
 * surface and view, returning that map unchanged.
 */
package com.lantaza.view.bean

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

class LantaZaEvent(surfaceId: Int, viewId: Int, private val mEventData: WritableMap) :
    Event<LantaZaEvent>(surfaceId, viewId) {

    override fun getEventName(): String {
        return "onBubblingEventHandler"
    }

    override fun getEventData(): WritableMap? {
        return mEventData
    }
}
