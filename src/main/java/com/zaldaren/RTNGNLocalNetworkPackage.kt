/*
 * Registers RTNGNLocalNetworkModule with React Native as a TurboModule. getModule creates a new
 * instance only when asked for the name RTNGNLocalNetwork and returns null for any other name. The
 * info provider lists the module under that same name, which is also given as its class name. It
 * is marked as having constants, not eagerly initialised and unable to override an existing
 * module.
 */
package com.zaldaren

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class RTNGNLocalNetworkPackage : TurboReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    if (name == RTNGNLocalNetworkModule.NAME) {
      RTNGNLocalNetworkModule(reactContext)
    } else {
      null
    }

  override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
    hashMapOf(
      RTNGNLocalNetworkModule.NAME to ReactModuleInfo(
        /* name */ RTNGNLocalNetworkModule.NAME,
        /* className */ RTNGNLocalNetworkModule.NAME,
        /* canOverrideExistingModule */ false,
        /* needsEagerInit */ false,
        /* hasConstants */ true,
        /* isCxxModule */ false,
        /* isTurboModule */ true
      )
    )
  }
}
