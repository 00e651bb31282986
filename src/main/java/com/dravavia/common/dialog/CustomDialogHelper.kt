/*
 * Shows one shared confirm/cancel dialog, built on XPopup's centered popup, and tells a callback
 * which button closed it. showDialog moves to the main thread and takes the dialog it already
 * holds, or builds a new one on the top activity. It then passes in the title, HTML content,
 * button labels, content alignment and listener, and shows the dialog only if it is not already
 * showing. The dialog keeps every value in a field, so values set before onCreate are applied when
 * the layout is bound, and setters called later also write straight to the views.
 */
package com.dravavia.common.dialog

import android.content.Context
import android.text.Html
import android.view.Gravity
import androidx.annotation.IntRange
import androidx.core.view.isVisible
import cn.com.dravavia.utils.ThreadHelper
import com.blankj.utilcode.util.ActivityUtils
import com.dravavia.common.R
import com.dravavia.common.databinding.CustomDialogLayoutBinding
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object CustomDialogHelper {
    private val TAG = javaClass.simpleName
    /**
     * Holds the most recently built dialog; getDialog replaces it once that dialog reports
     * isDismiss.
     */
    private val mDialog: AtomicReference<CustomDialog?> = AtomicReference()
    private val isPending = AtomicBoolean(false)

    init {
        // Runs once, on first use of the object, so it happens before any popup is built.
        XPopup.setIsLightStatusBar(true)
    }

    fun showDialog(
        title: String?,
        content: String?,
        cancelText: String?,
        confirmText: String?,
        @IntRange(from = 0L, to = 2L) gravity: Int,
        callback: OnEventListener
    ) {
        // On the main thread: a dialog that is still open is reused (its views are updated
        // directly); otherwise a new one is built on the top activity and kept in mDialog for dismiss().
        ThreadHelper.launch(Dispatchers.Main) {
            val view = getDialog()
            view.setTitle(title ?: "")
            view.setContent(content ?: "")
            view.setCancelText(cancelText ?: "")
            view.setConfirmText(confirmText ?: "")
            view.setGravity(gravity)
            view.setOnEventListener(callback)
            // A dialog that is already on screen was updated by the setters above, so calling
            // show() again is skipped.
            if (view.isShow) return@launch
            view.show()
        }
    }

    fun dismiss() {
        ThreadHelper.launch {
            mDialog.get()?.dismiss()
        }
    }

    private suspend fun checkStatus() {
        withContext(Dispatchers.IO) {
        }
    }

    private fun getDialog(): CustomDialog {
        val current = mDialog.get()
        // A dismissed dialog is never reused; a fresh one is built so that onCreate binds the new
        // values.
        if (current == null || current.isDismiss) {
            mDialog.set(null)
            val activity = ActivityUtils.getTopActivity()
            val dialog = XPopup.Builder(activity)
                .dismissOnTouchOutside(false)
                .asCustom(CustomDialog(activity))

            // The cast expects asCustom to hand back the CustomDialog that was passed to it.
            mDialog.set(dialog as CustomDialog)
        }
        // The !! relies on mDialog having been filled either above or by a live dialog found on
        // this same call.
        return mDialog.get()!!
    }

    class CustomDialog(context: Context) : CenterPopupView(context) {
        private var mBinding: CustomDialogLayoutBinding? = null
        private var listener: OnEventListener? = null
        private var title = ""
        private var content = ""
        private var cancelText = ""
        private var confirmText = ""
        /**
         * Holds an android Gravity flag, not the 0–2 code; it reaches tvContent only in onCreate.
         */
        private var gravity = Gravity.CENTER

        fun setOnEventListener(listener: OnEventListener) {
            this.listener = listener
        }

        fun setCancelText(text: String) {
            cancelText = text
            mBinding?.apply {
                tvCancel.isVisible = cancelText.isNotEmpty()
                tvCancel.text = cancelText
            }
        }

        fun setConfirmText(text: String) {
            confirmText = text
            mBinding?.apply {
                tvConfirm.isVisible = confirmText.isNotEmpty()
                tvConfirm.text = confirmText
            }
        }

        fun setTitle(title: String) {
            this.title = title
            mBinding?.apply {
                tvTitle.isVisible = title.isNotEmpty()
                tvTitle.text = title
            }
        }

        fun setContent(content: String) {
            this.content = content
            mBinding?.apply {
                // Content is parsed as HTML, so any markup in it is rendered rather than shown as
                // plain text.
                tvContent.text = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)
            }
        }

        /**
         * 0 - left； 1 - 居中；2 - right
         */
        fun setGravity(@IntRange(from = 0L, to = 2L) gravity: Int) {
            // For example, 2 maps to END|CENTER_VERTICAL; any number outside 0–2 keeps the
            // previous value.
            when(gravity) {
                0 -> this.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                1 -> this.gravity = Gravity.CENTER
                2 -> this.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            }
        }

        override fun onCreate() {
            super.onCreate()
            // Views can be bound only here, after super.onCreate has inflated the layout; setters
            // called earlier saved their values only in fields.
            mBinding = CustomDialogLayoutBinding.bind(this.getPopupImplView())
            mBinding?.apply {
                tvTitle.isVisible = title.isNotEmpty()
                tvTitle.text = title
                tvContent.text = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)
                tvContent.gravity = gravity
                tvCancel.isVisible = cancelText.isNotEmpty()
                tvCancel.text = cancelText
                tvConfirm.isVisible = confirmText.isNotEmpty()
                tvConfirm.text = confirmText

                // Clearing the listener makes the callback fire at most once, so a later
                // showDialog must supply a new one.
                tvConfirm.setOnClickListener {
                    listener?.onDismiss(true)
                    listener = null
                    dismiss()
                }

                tvCancel.setOnClickListener {
                    listener?.onDismiss(false)
                    listener = null
                    dismiss()
                }

            }
        }

        /**
         * CenterPopupView inflates this layout as the popup body, and its ids provide tvTitle,
         * tvContent, tvCancel and tvConfirm.
         */
        override fun getImplLayoutId(): Int {
            return R.layout.custom_dialog_layout
        }
    }

    /**
     * Receives true when confirm is tapped and false when cancel is tapped; it is not called when
     * the dialog closes through dismiss().
     */
    interface OnEventListener {
        fun onDismiss(isConfirm: Boolean)
    }
}
