/*
 * Creates the Melsarel TurboModule when React Native asks for it, and describes it to the module
 * registry so it can be looked up by name.
 */
package com.melsarel

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class MelsarelPackage : TurboReactPackage() {
  /**
   * Any name other than NativeMelsarelSpec.NAME yields null, which leaves that name to other
   * packages.
   */
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    if (name == NativeMelsarelSpec.NAME) MelsarelModule(reactContext) else null

  override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
    hashMapOf(NativeMelsarelSpec.NAME to ReactModuleInfo(NativeMelsarelSpec.NAME, NativeMelsarelSpec.NAME, false, false, true, false, true))
  }
}
