/*
 * Exposes bundle navigation to JavaScript as the native module "RTNGNBundle". Each method passes
 * straight through to the static BundleCtrlWrapper, so bundle state lives there and not in this
 * class. Both open methods use the singleton open path.
 */
package com.dalriria

import android.app.Activity
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import com.dalriria.bundle.BundleCtrlWrapper

@ReactModule(name = RTNGNBundleModule.NAME)
class RTNGNBundleModule(reactContext: ReactApplicationContext) :
    NativeRTNGNBundleSpec(reactContext) {

    init {
        AppUtils.registerAppStatusChangedListener(object : Utils.OnAppStatusChangedListener {
            override fun onForeground(activity: Activity?) {
            }

            override fun onBackground(activity: Activity?) {
            }
        })
    }

    override fun getName(): String {
        return NAME
    }

    override fun openBundle(name: String, props: String?) {
        // A null props value is sent as an empty string.
        BundleCtrlWrapper.openSingletonBundle(name, props?:"")
    }

    override fun openOnlyBundle(name: String?, props: String?) {
        // This differs from openBundle only in that a null name is also turned into an empty
        // string.
        BundleCtrlWrapper.openSingletonBundle(name?:"", props?:"")
    }

    override fun closeBundle() {
        BundleCtrlWrapper.closeBundle()
    }

    override fun closeAllBundle() {
        BundleCtrlWrapper.closeAllBundle()
    }

    override fun getCurrentBundleName(): String? {
        // This may return null, and the null is handed on to JS unchanged.
        return BundleCtrlWrapper.getCurrentBundleName()
    }

    companion object {
        const val NAME = "RTNGNBundle"
    }
}
