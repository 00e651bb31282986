/*
 * Shows a centered popup that sends the user to the app's system settings page and reports the
 * outcome through a PermissionUtilsExt.Callback. show opens it on the main thread over the top
 * activity. Cancel, the back key or an outside tap completes with false, while confirm opens
 * settings and completes with true when the app next returns to the foreground. Each path clears
 * callback after completing, so only the first outcome is delivered.
 */
package cn.com.dravavia.utils.dialog

import android.app.Activity
import android.content.Context
import cn.com.dravavia.utils.GnUtils
import cn.com.dravavia.utils.PermissionUtilsExt
import cn.com.dravavia.utils.ThreadHelper
import cn.com.dravavia.utils.log.GNSmartLog
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.dravavia.utils.R
import com.dravavia.utils.databinding.PermissionBackgroundLayoutBinding
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.coroutines.Dispatchers

/*
  * 引导用户前往应用设置页授权的弹窗
  */
class PermissionBackgroundDialog : CenterPopupView {

    companion object {
        private const val TAG = "Permission"

        fun show(callback: PermissionUtilsExt.Callback) {
            GNSmartLog.d(TAG, "show")
            ThreadHelper.launch(Dispatchers.Main) {
                // If no activity is on top, nothing is shown and the callback is never completed.
                val activity = ActivityUtils.getTopActivity() ?: return@launch
                XPopup.Builder(activity)
                    .asCustom(PermissionBackgroundDialog(activity, callback))
                    .show()
            }
        }
    }

    var callback: PermissionUtilsExt.Callback? = null
    /**
     * The one-argument constructor leaves callback null, so that popup reports no outcome.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, callback: PermissionUtilsExt.Callback) : this(context) {
        this.callback = callback
    }

    override fun getImplLayoutId(): Int {
        return R.layout.permission_background_layout
    }

    override fun onCreate() {
        super.onCreate()
        val binding = PermissionBackgroundLayoutBinding.bind(popupImplView)
        GNSmartLog.d(TAG, "onCreate")
        Glide.with(binding.image)
            .load(GnUtils.permissionDialogUrl)
            .into(binding.image)
        binding.cancel.setOnClickListener {
            GNSmartLog.d(TAG, "cancel")
            // Cancel completes with false; confirm completes with true on the return from settings.
            callback?.complete(false)
            callback = null
            dismiss()
        }
        binding.confirm.setOnClickListener {
            GNSmartLog.d(TAG, "confirm")
            PermissionUtils.launchAppDetailsSettings()
            // 从设置页返回前台时关闭弹窗
            AppUtils.registerAppStatusChangedListener(object : Utils.OnAppStatusChangedListener {
                override fun onForeground(activity: Activity?) {
                    // Unregistering first keeps this one-shot, since a later foreground switch
                    // would otherwise call dismiss again.
                    AppUtils.unregisterAppStatusChangedListener(this)
                    callback?.complete(true)
                    // Clearing before dismiss means the onDismiss it triggers finds null and does
                    // not also report false.
                    callback = null
                    dismiss()
                }

                override fun onBackground(activity: Activity?) {
                }
            })
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // Closed with the back key or by tapping outside: complete with false.
        callback?.complete(false)
        callback = null
    }
}
