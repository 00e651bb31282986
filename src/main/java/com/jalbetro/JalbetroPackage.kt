/*
 * Lets React Native load JalbetroModule as a TurboModule. getModule creates it only when asked for
 * NativeJalbetroSpec.NAME, and the info provider lists it under that name with the same flags that
 * RTNGNNetworkPackage uses.
 */
package com.jalbetro

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class JalbetroPackage : TurboReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    if (name == NativeJalbetroSpec.NAME) JalbetroModule(reactContext) else null

  override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
    hashMapOf(NativeJalbetroSpec.NAME to ReactModuleInfo(NativeJalbetroSpec.NAME, NativeJalbetroSpec.NAME, false, false, true, false, true))
  }
}
