/*
 * TurboReactPackage for DorleNorModule: it creates the module only for the name "DorleNor". It
 * registers the module under that name and its class name, with only the TurboModule flag set.
 */
package com.dorlenor

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class DorleNorPackage : TurboReactPackage() {
  /**
   * Any other name returns null.
   */
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    if (name == DorleNorModule.NAME) DorleNorModule(reactContext) else null

  override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
    hashMapOf(
      DorleNorModule.NAME to ReactModuleInfo(
        DorleNorModule.NAME, DorleNorModule::class.java.name,
        false, false, false, false, true // canOverrideExistingModule, needsEagerInit, hasConstants, isCxxModule, isTurboModule
      )
    )
  }
}
