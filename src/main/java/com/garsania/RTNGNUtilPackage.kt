/*
 * Supplies the RTNGNUtil native module to React Native as a TurboModule, creating it only when
 * asked for by name.
 */
package com.garsania

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class RTNGNUtilPackage : TurboReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    if (name == RTNGNUtilModule.NAME) RTNGNUtilModule(reactContext) else null

  /**
   * This info tells React Native the module exists without creating it. Only the last flag is set,
   * so it is a TurboModule with no eager init and no constants.
   */
  override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
    hashMapOf(
      RTNGNUtilModule.NAME to ReactModuleInfo(
        RTNGNUtilModule.NAME, RTNGNUtilModule::class.java.name,
        false, false, false, false, true // canOverrideExistingModule, needsEagerInit, hasConstants, isCxxModule, isTurboModule
      )
    )
  }
}
