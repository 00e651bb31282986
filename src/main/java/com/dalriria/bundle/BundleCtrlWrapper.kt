package com.dalriria.bundle

import android.app.Activity
import android.content.Intent
import cn.com.dravavia.utils.eventbus.GnBus
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import org.json.JSONObject

/**
 * Opens and closes business bundles, each in its own BundleActivity above the main screen, and
 * tells React Native about it over the bus: bundle open/close ("DalriRiaEventKeyToRn"), app
 * foreground/background ("DalriRiaAppBackgroundStateKeyToRn"), back to the main screen
 * ("DalriRiaEventKeyToClearActivity").
 */
object BundleCtrlWrapper {
    const val KEY_NAME = "bundleName"
    const val KEY_PATH = "bundlePath"

    private val opened = ArrayList<BundleActivity>()
    private var appStateListening = false

    fun init(postBundleEvents: Boolean, postAppState: Boolean) {
        this.postBundleEvents = postBundleEvents
        if (postAppState && !appStateListening) {
            appStateListening = true
            AppUtils.registerAppStatusChangedListener(object : Utils.OnAppStatusChangedListener {
                override fun onForeground(activity: Activity?) = postState("active")
                override fun onBackground(activity: Activity?) = postState("background")
            })
        }
    }

    private var postBundleEvents = false

    /** Opens the bundle, or, when it is already open, closes the bundles above it. */
    fun openSingletonBundle(name: String, path: String) {
        val at = opened.indexOfFirst { it.bundleName == name }
        if (at >= 0) {
            opened.subList(at + 1, opened.size).toList().forEach { it.finish() }
            return
        }
        Utils.getApp().startActivity(
            Intent(Utils.getApp(), BundleActivity::class.java)
                .putExtra(KEY_NAME, name).putExtra(KEY_PATH, path)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    fun closeBundle() {
        opened.lastOrNull()?.finish()
    }

    fun closeAllBundle() {
        GnBus.getEventBus<String>("DalriRiaEventKeyToClearActivity").post("")
    }

    /** The bundle on top; null when only the main screen is open. */
    fun getCurrentBundleName(): String? = opened.lastOrNull()?.bundleName

    internal fun onOpened(activity: BundleActivity) {
        opened.add(activity)
        postBundle("open", activity.bundleName)
    }

    internal fun onClosed(activity: BundleActivity) {
        if (opened.remove(activity)) postBundle("close", activity.bundleName)
    }

    private fun postBundle(type: String, name: String) {
        if (postBundleEvents) {
            GnBus.getEventBus<JSONObject>("DalriRiaEventKeyToRn").post(JSONObject().put("type", type).put("bundleName", name))
        }
    }

    private fun postState(state: String) {
        GnBus.getEventBus<JSONObject>("DalriRiaAppBackgroundStateKeyToRn").post(JSONObject().put("state", state))
    }
}
