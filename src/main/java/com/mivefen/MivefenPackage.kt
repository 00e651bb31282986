/*
 * Supplies MivefenModule to React Native when asked for its spec name. It registers the module as
 * a lazily created TurboModule that has constants and cannot override an existing module.
 */
package com.mivefen

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class MivefenPackage : TurboReactPackage() {
  /**
   * Other names yield null.
   */
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    if (name == NativeMivefenSpec.NAME) MivefenModule(reactContext) else null

  override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
    hashMapOf(NativeMivefenSpec.NAME to ReactModuleInfo(NativeMivefenSpec.NAME, NativeMivefenSpec.NAME, false, false, true, false, true))
  }
}
