/*
 * Registers RTNGNNetworkModule with React Native's TurboModule loading. getModule builds the
 * module only for its own name, and the info provider describes it under that same name.
 */
package com.ixmenix

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class RTNGNNetworkPackage : TurboReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    if (name == RTNGNNetworkModule.NAME) RTNGNNetworkModule(reactContext) else null

  override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
    hashMapOf(
      RTNGNNetworkModule.NAME to ReactModuleInfo(
        RTNGNNetworkModule.NAME, RTNGNNetworkModule.NAME,
        false, false, true, false, true // canOverrideExistingModule, needsEagerInit, hasConstants, isCxxModule, isTurboModule
      )
    )
  }
}
