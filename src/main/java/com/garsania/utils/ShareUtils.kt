/*
 * Shares plain text to WeChat or QQ and resolves a React Native promise with a string code and
 * message. WeChat goes through its SDK as a text message to a chat session, while QQ gets an
 * ACTION_SEND intent pinned to its activity and shown in a chooser. Both report "200" once the
 * request has been handed off, not once the user finishes sharing.
 */
package com.garsania.utils

import android.content.ComponentName
import android.content.Intent
import cn.com.dravavia.utils.log.GNSmartLog
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object ShareUtils {
    private const val TAG = "ShareUtils"
    fun shareWechat(msg: String?, promise: Promise?) {
        try {
            // The app id registered with WeChat comes from the setting "gardeno.wechatAppId".
            val appId = System.getProperty("gardeno.wechatAppId") ?: ""
            // The API is created and registered on every call, before msg is checked.
            val api = WXAPIFactory.createWXAPI(Utils.getApp(), appId, true)
            api.registerApp(appId)
            if (msg == null || msg.isEmpty()) {
                return
            }
            if (!api.isWXAppInstalled) {
                promise?.resolve(getWritableMap(100, "Wechat is uninstalled"))
                return
            }
            val textObj = WXTextObject()
            textObj.text = msg
            val msgToWechat = WXMediaMessage()
            msgToWechat.mediaObject = textObj
            msgToWechat.description = msg
            msgToWechat.mediaTagName = "gn_msg_for_share_wechat"
            //设置好想要传递的信息，接下考虑是好友或是朋友圈
            val req = SendMessageToWX.Req()
            // Yields "text" followed by the current milliseconds; two calls in the same
            // millisecond share a value.
            req.transaction = buildTransaction("text")
            req.message = msgToWechat
            // WXSceneSession targets a chat session rather than other scenes.
            req.scene = SendMessageToWX.Req.WXSceneSession
            //调起微信分享
            api.sendReq(req)
        } catch (e: Exception) {
            GNSmartLog.e(TAG, "ShareToWechat with error:$e")
            promise?.resolve(getWritableMap(100, e.toString()))
            return
        }
        // This is reached after sendReq. "success" means the request
        // was issued, not that sharing finished.
        promise?.resolve(getWritableMap(200, "success"))
    }

    fun shareQQ(msg: String?, promise: Promise?) {
        if (msg == null || msg.isEmpty()) {
            return
        }
        if (!isQQInstalled()) {
            promise?.resolve(getWritableMap(100, "QQ is uninstalled"))
            return
        }
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        //添加分享内容标题
        share.putExtra(Intent.EXTRA_SUBJECT, "分享")
        //添加分享的内容
        share.putExtra(Intent.EXTRA_TEXT, msg)
        share.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The component names QQ's JumpActivity directly, so the chooser offers only that target.
        share.component = ComponentName(
            PACKAGE_MOBILE_QQ,
            PACKAGE_MOBILE_QQ + ".activity.JumpActivity"
        )
        // Launched from whatever activity is on top; FLAG_ACTIVITY_NEW_TASK stays on the inner
        // intent.
        ActivityUtils.getTopActivity()
            .startActivity(Intent.createChooser(share, "Share"))
        promise?.resolve(getWritableMap(200, "success"))
    }

    /**
     * Scans every installed package for an exact match on QQ's package name, stopping at the first
     * hit.
     */
    private fun isQQInstalled(): Boolean {
        val pm = Utils.getApp().packageManager
        val packages = pm.getInstalledPackages(0)
        var i = 0
        val size = packages.size
        while (i < size) {
            if (PACKAGE_MOBILE_QQ == packages[i].packageName) {
                return true
            }
            i++
        }
        return false
    }

    private const val PACKAGE_MOBILE_QQ = "com.tencent.mobileqq"
    /**
     * Same map layout as LogUtils, but the caller passes the numeric code directly.
     */
    private fun getWritableMap(code: Int, msg: String): WritableMap {
        val map = Arguments.createMap()
        map.putString("code", code.toString())
        map.putString("message", msg)
        return map
    }

    /**
     * 微信生成标记：type 加当前时间戳
     */
    private fun buildTransaction(type: String?): String {
        return type + System.currentTimeMillis()
    }
}
