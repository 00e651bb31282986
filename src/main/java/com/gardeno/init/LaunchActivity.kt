package com.gardeno.init

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import cn.com.dravavia.utils.MMKVHelper
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.gardeno.MainActivity
import com.gardeno.MainApplication
import com.gardeno.R
import com.gardeno.databinding.ActivityProvacyBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Gate activity that keeps the consent screen up until the stored "IS_AGREE_PRIVACY" flag is true,
 * then runs SDK initialization and hands off to MainActivity.
 */
class LaunchActivity: AppCompatActivity() {

    private val TAG = "LaunchActivity"
    private lateinit var binding: ActivityProvacyBinding
    /**
     * Holds the coroutines started by goMain; cancelling it in onDestroy stops any pending delay
     * or popup step from running after the activity is torn down.
     */
    private val launchScope = MainScope()

    override fun onDestroy() {
        launchScope.cancel()
        super.onDestroy()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.transparentStatusBar(this)
        BarUtils.setStatusBarLightMode(this, true)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_provacy)

        // Close a duplicate launcher instance started on top of an existing task
        if (!isTaskRoot) {
            val intent = intent
            if (intent != null) {
                val action = intent.action
                // Only a launcher MAIN intent is finished here; any other intent arriving while
                // this is not the task root carries on normally.
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    finish()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // This is read in onStart, so the check reruns each time the activity becomes visible.
        // Agreed users go straight to goMain with no alert; otherwise launchLayout is hidden so
        // the consent content shows.
        val decodeBool = MMKVHelper.kv.decodeBool("IS_AGREE_PRIVACY", false)
        if (decodeBool) {
            goMain()
        } else {
            binding.launchLayout.visibility = View.GONE
        }
    }

    /**
     * Click handler taking the clicked View; agreement only counts once the checkbox is ticked.
     */
    fun agree(view: View) {
        if (!binding.agreeCheckbox.isChecked) {
            Toast.makeText(this, "请先勾选同意《用户协议》和《隐私政策》", Toast.LENGTH_SHORT).show()
            // With the box unticked, only a toast appears and nothing is stored.
            return
        }
        binding.launchLayout.visibility = View.VISIBLE
        // The flag is saved before goMain, so later onStart calls skip consent. Passing true means
        // the notification prompt appears only on this first agreement.
        MMKVHelper.put("IS_AGREE_PRIVACY", true)
        goMain(true)
    }

    fun exit(view: View) {
        val uri = Uri.parse("https://www.company.example")
        val exitIntent = Intent(Intent.ACTION_VIEW,uri)
        startActivity(exitIntent)
        AppUtils.exitApp()
    }

    fun privacy(view: View) {
        openUrl("https://apph5.company.example/pages/userAgreement/privacyPolicy.html")
    }

    fun agreement(view: View) {
        openUrl("https://apph5.company.example/pages/userAgreement/userItems.html")
    }

    private fun openUrl(url: String){
        val uri = Uri.parse(url)
        val privacyIntent = Intent(Intent.ACTION_VIEW,uri)
        // CATEGORY_BROWSABLE limits resolution to activities that accept browsable links.
        privacyIntent.addCategory(Intent.CATEGORY_BROWSABLE)
        ActivityUtils.startActivity(privacyIntent)
    }

    private fun goMain(shouldShowAlert: Boolean = false) {
        val bundle = intent.extras
        // MainActivity is later started with a fresh Intent that has no extras, so the launch
        // extras are stashed here; a null becomes an empty Bundle so the stored value is never
        // null.
        MainApplication.launchBundle = bundle ?: Bundle()
        // The coroutine starts on IO, but the SDK init and the popup both switch to Main. Only the
        // 1000 ms delay runs off the main thread.
        launchScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                // withContext suspends until init returns, so neither branch continues before it
                // finishes. The cast needs the application object to be a MainApplication.
                SDKInit.instance.init(applicationContext as MainApplication)
            }
            if (shouldShowAlert) {
                withContext(Dispatchers.Main) {
                    // Touching outside the dialog does not dismiss it, so one of the two buttons
                    // must be pressed. Either button stores the "bull_push" choice and continues
                    // to MainActivity.
                    XPopup.Builder(this@LaunchActivity)
                        .dismissOnTouchOutside(false)
                        .asConfirm("允许\"${getString(R.string.app_name)}\"发送通知吗",
                            "可以在\"设置-通知与状态栏\"修改通知权限",
                            "拒绝", "允许",
                            OnConfirmListener {
                              MMKVHelper.put("bull_push", true)
                              startMainActivity()
                            },
                            OnCancelListener {
                                MMKVHelper.put("bull_push", false)
                                startMainActivity()
                            }, false, R.layout.notify_permission_dialog).show()
                }
            } else {
                // Returning users stay on the launch layout for one second before the switch.
                delay(1000)
                startMainActivity()
            }
        }
    }

    internal fun startMainActivity() {
        // A delayed or popup callback can arrive after the activity is closing; this guard skips
        // the start then. finish() removes this screen so Back does not return to it.
        if (isFinishing || isDestroyed) return
        val intent = Intent()
        intent.setClass(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }
}
