/*
 * Hands React Native a QuatatraModule for its NAME and null for any other name, registering it as
 * a lazily created TurboModule.
 */
package com.quatatra

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class QuatatraPackage : TurboReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    if (name == QuatatraModule.NAME) QuatatraModule(reactContext) else null

  override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
    // Unlike the sibling packages, the second field holds the module's class name, and
    // hasConstants is false.
    hashMapOf(
      QuatatraModule.NAME to ReactModuleInfo(
        QuatatraModule.NAME, QuatatraModule::class.java.name,
        false, false, false, false, true // canOverrideExistingModule, needsEagerInit, hasConstants, isCxxModule, isTurboModule
      )
    )
  }
}
