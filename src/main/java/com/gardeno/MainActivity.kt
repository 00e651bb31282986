/*
 * Hosts the React Native component "main" from an asset-loaded bundle and passes system
 * notification clicks to MyMessageReceiver.onOpened. Both onCreate and onNewIntent wrap the
 * incoming intent in a PopupNotifyClick handler. onCreate falls back to
 * MainApplication.launchBundle when the launch intent has no extras, and each handled click clears
 * that shared bundle.
 */
package com.gardeno

import android.content.Intent
import android.os.Bundle

import cn.com.dravavia.utils.log.GNSmartLog

import com.alibaba.sdk.android.push.popup.PopupNotifyClick
import com.facebook.react.AsyncReactActivity
import com.facebook.react.GNReactActivityDelegate
import com.facebook.react.ReactActivityDelegate
import com.dalriria.bundle.bundlectrl.bean.RnBundle
import com.gardeno.push.MyMessageReceiver

import org.json.JSONObject

class MainActivity : AsyncReactActivity() {
    /**
     * Single descriptor shared by onCreate, which names it, and getBundle, which sets its script
     * type and returns it.
     */
    private  val mRnBundle: RnBundle = RnBundle()

    override fun onCreate(savedInstanceState: Bundle?) {
        mRnBundle.bundleName = "main"
        super.onCreate(savedInstanceState)
        var bundle = intent.extras
        // A launch with missing or empty extras uses the bundle stored on MainApplication instead.
        if (null == bundle || bundle.isEmpty) {
            bundle = MainApplication.launchBundle
        }
        val intent = Intent().putExtras(bundle)
        val clickCallback = PopupNotifyClick { title, summary, extMap ->
            GNSmartLog.e("onSysNoticeOpened", "onSysNoticeOpened, title: $title, summary: $summary, extraMap:$extMap")
            // Storing an empty bundle means a later onCreate without extras has nothing to replay.
            MainApplication.launchBundle = Bundle()
            MyMessageReceiver.onOpened( title,  summary,  JSONObject(extMap).toString())
        }
        clickCallback.onCreate(this, intent)
    }

    override fun createReactActivityDelegate(): ReactActivityDelegate {
        return GNReactActivityDelegate(this, mainComponentName)
    }

    override fun getMainComponentName(): String {
        return "main"
    }

    override fun getBundle(): RnBundle? {
        mRnBundle.scriptType = ScriptType.ASSET
        return mRnBundle
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val clickCallback = PopupNotifyClick { title, summary, extMap ->
            GNSmartLog.e("onSysNoticeOpened", "onSysNoticeOpened, title: $title, summary: $summary, extraMap:$extMap")
            MainApplication.launchBundle = Bundle()
            MyMessageReceiver.onOpened( title,  summary,  JSONObject(extMap).toString())
        }
        clickCallback.onCreate(this, intent)
    }
}
