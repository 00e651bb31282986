package com.facebook.react

import com.facebook.react.defaults.DefaultReactActivityDelegate

/**
 * The new-architecture (Fabric) delegate for an AsyncReactActivity: the main component is started
 * only once the activity has loaded its bundle.
 */
class GNReactActivityDelegate(activity: ReactActivity, mainComponentName: String?) :
    DefaultReactActivityDelegate(activity, mainComponentName ?: "", true) {

    override fun loadApp(appKey: String?) {
        if ((plainActivity as? AsyncReactActivity)?.isBundleLoaded == false) return
        super.loadApp(appKey)
    }
}
