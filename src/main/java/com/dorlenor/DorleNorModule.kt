/*
 * Implements the JS-facing DorleNor spec: each call becomes a dialog, toast, loading overlay,
 * browser intent or bus post. The two-button methods funnel into confirm, and the rest into
 * showSystemDialog, which keeps its one AlertDialog in systemDialog. The loading overlay is
 * tracked separately in loading, so closeAllAlert and dismissLoading clear different things. Work
 * on systemDialog, loading and toasts is wrapped in ThreadHelper.runMain.
 */
package com.dorlenor

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import cn.com.dravavia.utils.ThreadHelper
import cn.com.dravavia.utils.eventbus.GnBus
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils
import com.dravavia.common.R
import com.dravavia.common.dialog.CustomDialogHelper
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.module.annotations.ReactModule

/**
 * "DorleNor": two-button dialogs go through CustomDialogHelper (cancel on the left, confirm on the
 * right; an empty text hides its button); the three-button dialog and the action sheet are system
 * dialogs over the top activity. Each dialog invokes at most one of its callbacks.
 */
@ReactModule(name = DorleNorModule.NAME)
class DorleNorModule(reactContext: ReactApplicationContext) : NativeDorleNorSpec(reactContext) {

  companion object {
    const val NAME = "DorleNor"
  }

  /**
   * Replaced by each showLoading and cleared by dismissLoading; it is only touched inside
   * ThreadHelper.runMain blocks.
   */
  private var loading: Dialog? = null
  /**
   * A new system dialog dismisses the one held here first, so at most one dialog from this field
   * shows at a time.
   */
  private var systemDialog: Dialog? = null

  override fun getName(): String = NAME

  override fun openUrlInBrowser(url: String?) {
    // The start comes from the application context, not an activity, so FLAG_ACTIVITY_NEW_TASK is
    // required for it to be allowed.
    Utils.getApp().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
  }

  private fun confirm(title: String?, content: String?, cancelText: String?, okText: String?, gravity: Int, ok: Callback?, cancel: Callback?) {
    CustomDialogHelper.showDialog(title, content, cancelText, okText, gravity, object : CustomDialogHelper.OnEventListener {
      // isConfirm picks the callback; when that side's callback is null, the press reports nothing
      // to JS.
      override fun onDismiss(isConfirm: Boolean) {
        (if (isConfirm) ok else cancel)?.invoke()
      }
    })
  }

  /**
   * The left text labels the cancel button and the right text the confirm button; successCallback
   * fires on confirm, failCallback otherwise.
   */
  override fun showCustomDialog(title: String?, description: String?, leftButtonText: String?, rightButtonText: String?, successCallback: Callback?, failCallback: Callback?) =
    confirm(title, description, leftButtonText, rightButtonText, 1, successCallback, failCallback)

  override fun showAlert(title: String?, message: String?, cancelButtonText: String?, okButtonText: String?, okCallback: Callback?, cancelCallback: Callback?) =
    confirm(title, message, cancelButtonText, okButtonText, 1, okCallback, cancelCallback)

  /** Release notes read from the left. */
  override fun showUpdateAlert(title: String?, description: String?, okButtonText: String?, cancelButtonText: String?, okCallback: Callback?, cancelCallback: Callback?) =
    confirm(title, description, cancelButtonText, okButtonText, 0, okCallback, cancelCallback)

  /**
   * JS passes cancelCallback before okCallback here; both are reordered into confirm's
   * ok-then-cancel order.
   */
  override fun showPrompt(title: String?, message: String?, cancelButtonText: String?, okButtonText: String?, cancelCallback: Callback?, okCallback: Callback?) =
    confirm(title, message, cancelButtonText, okButtonText, 1, okCallback, cancelCallback)

  /**
   * An empty cancel text leaves only the confirm button, and no cancel callback is passed, so only
   * confirming reports to JS.
   */
  override fun singleAlert(title: String?, message: String?, okButtonText: String?, okCallback: Callback?) =
    confirm(title, message, "", okButtonText, 1, okCallback, null)

  /**
   * Same single-button form as singleAlert.
   */
  override fun showForceAlert(title: String?, message: String?, okButtonText: String?, okCallback: Callback?) =
    confirm(title, message, "", okButtonText, 1, okCallback, null)

  override fun showSinglePrompt(title: String?, message: String?, okButtonText: String?, okCallback: Callback?) =
    confirm(title, message, "", okButtonText, 1, okCallback, null)

  /** The two left buttons report through their callbacks; the right one only closes the dialog. */
  override fun showDialog(title: String?, description: String?, okLeftButtonText: String?, otherLeftButtonText: String?, rightButtonText: String?, okCallback: Callback?, otherCallback: Callback?) =
    showSystemDialog {
      // The two reporting buttons take the negative and neutral slots; the positive slot has no
      // listener, so it only dismisses the dialog.
      setTitle(title).setMessage(description)
        .setNegativeButton(okLeftButtonText) { _, _ -> okCallback?.invoke() }
        .setNeutralButton(otherLeftButtonText) { _, _ -> otherCallback?.invoke() }
        .setPositiveButton(rightButtonText, null)
    }

  /** The chosen action's index goes to successCallback; cancel reports nothing. */
  override fun showActionSheet(title: String?, actions: ReadableArray?, successCallback: Callback?) {
    // Null actions give an empty range, so actions!! is never reached on null.
    val items = (0 until (actions?.size() ?: 0)).map { actions!!.getString(it) }.toTypedArray()
    showSystemDialog {
      // which is the zero-based index of the tapped entry in actions.
      setTitle(title).setItems(items) { _, which -> successCallback?.invoke(which) }
        .setNegativeButton(R.string.cancel, null)
    }
  }

  /**
   * build runs on a fresh builder already marked non-cancelable, so back presses and outside taps
   * do not close the dialog; only its buttons and closeAllAlert do.
   */
  private fun showSystemDialog(build: AlertDialog.Builder.() -> AlertDialog.Builder) {
    ThreadHelper.runMain {
      // With no top activity nothing is shown, and none of that dialog's callbacks ever run.
      val activity = ActivityUtils.getTopActivity() ?: return@runMain
      systemDialog?.dismiss()
      systemDialog = AlertDialog.Builder(activity).setCancelable(false).build().show()
    }
  }

  override fun closeAllAlert() {
    // Runs on the thread that called closeAllAlert, while the system dialog is cleared on main;
    // the loading overlay stays until dismissLoading.
    CustomDialogHelper.dismiss()
    ThreadHelper.runMain {
      systemDialog?.dismiss()
      systemDialog = null
    }
  }

  /** Failures stay on screen longer. */
  override fun showMessage(message: String?, isFailure: Boolean) {
    ThreadHelper.runMain {
      Toast.makeText(Utils.getApp(), message, if (isFailure) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }
  }

  override fun showSuccessMessage(percent: Double, prompt: String?) = showMessage(prompt, false)

  override fun showLoading(title: String?) {
    ThreadHelper.runMain {
      // With no top activity this returns before dismissing, so any earlier overlay stays in
      // loading.
      val activity = ActivityUtils.getTopActivity() ?: return@runMain
      // A second showLoading replaces the first instead of stacking on it.
      loading?.dismiss()
      val view = LayoutInflater.from(activity).inflate(R.layout.progress_dialog, null)
      view.findViewById<TextView>(R.id.progress_tv).text = title
      loading = Dialog(activity, R.style.loading_dialog).apply {
        // Not cancelable, so it stays until dismissLoading or the next showLoading.
        setCancelable(false)
        setContentView(view)
        show()
      }
    }
  }

  override fun dismissLoading() {
    ThreadHelper.runMain {
      // With no overlay held, this does nothing but keep loading null.
      loading?.dismiss()
      loading = null
    }
  }

  /** The app checks for a new version and shows its upgrade dialog (SDKInit listens on this key). */
  override fun showUpdateDialogForMggo() {
    GnBus.post("key_show_mggo_upgrade_dialog", "")
  }
}
