/*
 * TurboReactPackage for RTNGNBundleModule: it builds the module only when asked for
 * RTNGNBundleModule.NAME. It registers the module under that name with hasConstants and
 * isTurboModule set.
 */
package com.dalriria

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class RTNGNBundlePackage : TurboReactPackage() {
  /**
   * Any other name returns null.
   */
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    if (name == RTNGNBundleModule.NAME) RTNGNBundleModule(reactContext) else null

  override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
    hashMapOf(
      RTNGNBundleModule.NAME to ReactModuleInfo(
        RTNGNBundleModule.NAME, RTNGNBundleModule.NAME, false, false, true, false, true
      )
    )
  }
}
