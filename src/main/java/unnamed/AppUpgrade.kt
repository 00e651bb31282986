/*
 * Checks for a newer app version and, on the main thread, shows an upgrade dialog. The check runs
 * on an IO coroutine, and Gson parses the reply into a BaseResponse of AppVersionBean. The dialog
 * appears when the upgrade is forced, when isRnCall is set, or when more than seven days have
 * passed since the cancel time stored in MMKV. The positive button starts
 * UpgradeHelper.forceUpgrade; the negative button records a new cancel time. The upgradeDialog
 * field keeps the dialog between calls.
 */
package unnamed

import android.app.Activity
import android.os.Bundle

import cn.com.dravavia.utils.MMKVHelper
import cn.com.dravavia.utils.ThreadHelper
import cn.com.dravavia.utils.UpgradeHelper
import cn.com.dravavia.utils.log.GNSmartLog

import com.blankj.utilcode.util.DebouncingUtils
import com.dravavia.bean.BaseResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gardeno.network.BaseNetwork
import com.gardeno.upgrade.AppUpgradeDialog
import com.gardeno.upgrade.AppUpgradeListener
import com.gardeno.upgrade.AppVersionBean

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers

internal class AppUpgrade {
    private val TAG: String = this.javaClass.simpleName

    // 非强制更新：7天只提醒一次
    private val UPGRADE_DIALOG_SHOW_INTERVAL = 7 * 24 * 60 * 60 * 1000L

    private var upgradeDialog: AppUpgradeDialog? = null


    /**
     * The activity is only weakly held. If it is gone when the reply arrives, showUpdateDialog
     * still runs with null and builds the dialog without showing it.
     */
    fun checkAppVersion(weakAct: WeakReference<Activity>,isRnCall:Boolean = false) {
        ThreadHelper.launch(Dispatchers.IO) {
            BaseNetwork.checkAppUpgrade(object : AppUpgradeListener {
                override fun onSuccess(str: String) {
                    try {
                        val result: BaseResponse<AppVersionBean?> =
                            Gson().fromJson(str, object : TypeToken<BaseResponse<AppVersionBean?>>() {}.type)
                        if (result.isValid) {
                            ThreadHelper.runMain {
                                showUpdateDialog(weakAct.get(), result.result, isRnCall)
                            }
                        }
                    } catch (e: Exception) {
                        GNSmartLog.e("app 升级: ${e.message}")
                    }
                }

                override fun onFailed(code: Int, errMsg: String?) {
                    GNSmartLog.e("app 升级：code: $code, msg: $errMsg")
                }
            })
        }
    }

    internal fun showUpdateDialog(activity: Activity?, versionBean: AppVersionBean?, isRnCall: Boolean = false) {
        // The current dialog is dismissed first, so it closes even when the new versionBean is
        // rejected below.
        dismissDialog()

        if (versionBean == null || versionBean.appUrl.isEmpty()) return

        val url = versionBean.appUrl
        if (!url.startsWith("http://") && !url.startsWith("https://")) return

        // A dialog that is not on screen (kept back by the 7-day rule) is built again, so it shows
        // this versionBean rather than the one it was first created with.
        if (upgradeDialog?.isAdded != true) upgradeDialog = null
        if (upgradeDialog == null) {
            upgradeDialog = AppUpgradeDialog()

            val bundle = Bundle()
            bundle.putSerializable("app_version_bean", versionBean)
            upgradeDialog!!.setDialogListener(object : AppUpgradeDialog.DialogListener {
                override fun onViewLoaded() {
                    // The bundle is handed over only once the dialog's view is loaded, and it
                    // carries the versionBean this dialog was built with.
                    upgradeDialog!!.setData(bundle)
                }

                override fun onPositiveClicked() {
                    // Taps within five seconds of an accepted tap are ignored, because the
                    // debounce key is the class name.
                    if (!DebouncingUtils.isValid(TAG, 5 * 1000L)) return
                    UpgradeHelper.forceUpgrade(versionBean.appUrl, versionBean.forceUpgrade())
                    dismissDialog()
                }

                override fun onNegativeCLicked() {
                    // Saving the time starts the seven-day window checked by
                    // shouldShowUpgradeDialog.
                    saveCancelTimestamp()
                    dismissDialog()
                }
            })
        }

        // The quiet period applies only to optional upgrades; a forced or isRnCall request shows
        // the dialog even if the user cancelled yesterday.
        if (activity != null && (versionBean.forceUpgrade() || shouldShowUpgradeDialog() || isRnCall)) {
            upgradeDialog?.show(activity.fragmentManager, TAG)
        }
    }

    private fun dismissDialog() {
        // The field is cleared only when the dialog is added and showing, so a dialog that was
        // never shown stays in the field until showUpdateDialog replaces it.
        if ((null != upgradeDialog) && upgradeDialog!!.isAdded) {
            if (null != upgradeDialog?.dialog && upgradeDialog?.dialog!!.isShowing) {
                upgradeDialog?.dismiss()
                upgradeDialog = null
            }
        }
    }

    private fun saveCancelTimestamp() {
        MMKVHelper.put("mos_app_upgrade_pre_tip_timestamp", System.currentTimeMillis())
    }

    private fun shouldShowUpgradeDialog(): Boolean {
        // With no stored time the value is 0, so offset is about the current epoch time and the
        // dialog shows. A cancel three days ago gives an offset of 259,200,000 ms, which is within
        // 604,800,000 ms, so it returns false.
        val lastTimestamp = MMKVHelper.kv.decodeLong("mos_app_upgrade_pre_tip_timestamp", 0L)
        val nowTime = System.currentTimeMillis()
        val offset = nowTime - lastTimestamp
        if (offset <= UPGRADE_DIALOG_SHOW_INTERVAL) GNSmartLog.d(TAG, "非强制更新7天内只提醒一次，上次更新:$lastTimestamp")
        return offset > UPGRADE_DIALOG_SHOW_INTERVAL
    }
}
