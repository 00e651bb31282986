package cn.com.dravavia.utils

import cn.com.dravavia.utils.dialog.PermissionBackgroundDialog
import com.blankj.utilcode.util.PermissionUtils

/**
 * Permission requests through utilcode; when a permission was denied forever the user is sent to
 * the app settings through PermissionBackgroundDialog.
 */
object PermissionUtilsExt {

    fun interface Callback {
        fun complete(granted: Boolean)
    }

    fun request(callback: Callback, vararg permissions: String) {
        if (PermissionUtils.isGranted(*permissions)) {
            callback.complete(true)
            return
        }
        PermissionUtils.permission(*permissions).callback(object : PermissionUtils.FullCallback {
            override fun onGranted(granted: MutableList<String>) {
                callback.complete(true)
            }

            override fun onDenied(deniedForever: MutableList<String>, denied: MutableList<String>) {
                if (deniedForever.isEmpty()) callback.complete(false)
                // back from the settings page: granted only if the user allowed them there
                else PermissionBackgroundDialog.show { callback.complete(it && PermissionUtils.isGranted(*permissions)) }
            }
        }).request()
    }
}
