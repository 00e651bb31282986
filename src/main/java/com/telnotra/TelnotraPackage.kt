package com.telnotra

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class TelnotraPackage : TurboReactPackage() {
  /**
   * Only Telnotra is created here. Any other name returns null, leaving it to other
   * packages.
   */
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    if (name == NativeTelnotraSpec.NAME) {
      TelnotraModule(reactContext)
    } else {
      null
    }

  /**
   * Registers the module as a lazily created TurboModule that cannot replace a module already
   * registered under the same name.
   */
  override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
    hashMapOf(
      NativeTelnotraSpec.NAME to ReactModuleInfo(
        NativeTelnotraSpec.NAME,
        NativeTelnotraSpec.NAME,
        false, // canOverrideExistingModule
        false, // needsEagerInit
        true, // hasConstants
        false, // isCxxModule
        true // isTurboModule
      )
    )
  }
}
