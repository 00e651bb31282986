package com.dalriria.bundle

import android.os.Bundle
import com.dalriria.bundle.bundlectrl.bean.RnBundle
import com.facebook.react.AsyncReactActivity
import com.facebook.react.GNReactActivityDelegate
import com.facebook.react.ReactActivityDelegate

/**
 * One opened business bundle: its component is the bundle's name; the bundle comes from the file
 * at the given path, or from the assets when there is none.
 */
class BundleActivity : AsyncReactActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BundleCtrlWrapper.onOpened(this)
    }

    override fun onDestroy() {
        BundleCtrlWrapper.onClosed(this)
        super.onDestroy()
    }

    val bundleName: String get() = intent.getStringExtra(BundleCtrlWrapper.KEY_NAME) ?: ""

    override fun createReactActivityDelegate(): ReactActivityDelegate = GNReactActivityDelegate(this, null)

    override fun getMainComponentName(): String? = intent?.getStringExtra(BundleCtrlWrapper.KEY_NAME)

    override fun getBundle(): RnBundle {
        val path = intent.getStringExtra(BundleCtrlWrapper.KEY_PATH) ?: ""
        return RnBundle(bundleName, scriptType = if (path.isEmpty()) ScriptType.ASSET else ScriptType.FILE, loadPath = path)
    }
}
