/*
 * Hands React Native a single view manager, RTNGNLivePlayerViewManager, and registers no native
 * modules.
 */
package com.welvizo

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers the camera player view "RTNGNLivePlayerView".
 */
class RTNGNLivePlayerViewPackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        // A new manager instance is built on each call.
        return listOf(RTNGNLivePlayerViewManager())
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return emptyList()
    }
}
