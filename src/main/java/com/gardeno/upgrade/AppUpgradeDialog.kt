/*
 * Shows the upgrade prompt as a non-cancelable dialog with no title, about 81% of screen width and
 * 395dp tall. View loading and button clicks reach the caller only through the DialogListener;
 * this class never dismisses itself or starts a download. setData fills the version text and
 * switches the buttons by reading the inflated views. It must therefore run after onViewCreated,
 * for instance from onViewLoaded; before that it updates no views.
 */
package com.gardeno.upgrade

import android.app.DialogFragment
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.gardeno.R

/**
 * @Description  描述: app版本获取后的弹窗提示
 */
class AppUpgradeDialog : DialogFragment() {

    interface DialogListener {
        fun onViewLoaded()
        fun onNegativeCLicked()
        fun onPositiveClicked()
    }

    companion object {
        const val BUNDLE_KEY_APP_VERSION_BEAN = "app_version_bean"
    }

    var lis: DialogListener? = null

    fun setDialogListener(l: DialogListener) {
        this.lis = l
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.dialog_fragment_center)// 指定自己自定义的style
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // customStyle runs here because the dialog already exists by now, and requestFeature has
        // to come before the layout becomes the window's content.
        customStyle()
        return inflater.inflate(R.layout.dialog_app_upgrade, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView(view)

        lis?.onViewLoaded()

    }

    private fun initView(v: View) {
        v.findViewById<View>(R.id.actv_app_upgrade_cancel).setOnClickListener {
            lis?.onNegativeCLicked()
        }
        // Both the confirm button and the force button call onPositiveClicked, so the listener
        // cannot tell them apart.
        v.findViewById<View>(R.id.actv_app_upgrade_confirm).setOnClickListener {
            lis?.onPositiveClicked()
        }
        v.findViewById<View>(R.id.actv_app_upgrade_force).setOnClickListener {
            lis?.onPositiveClicked()
        }
    }

    fun setData(bundle: Bundle) {

        // The cast throws if the key is missing or holds another type.
        val avb = bundle.getSerializable(BUNDLE_KEY_APP_VERSION_BEAN) as AppVersionBean

        this.view?.apply {
            this.findViewById<TextView>(R.id.actv_app_upgrade_version_name)?.text = getString(R.string.app_upgrade_version_pre) + avb.latestVersion
            this.findViewById<TextView>(R.id.actv_app_upgrade_content)?.apply {
                this.text = avb.versionDesc
                this.movementMethod = ScrollingMovementMethod.getInstance()
            }
        }

        //强制更新要隐藏取消和确定按钮
        avb.forceUpgrade().also { isForce ->
            view?.findViewById<TextView>(R.id.actv_app_upgrade_cancel)?.visibility = if (isForce) View.GONE else View.VISIBLE
            view?.findViewById<TextView>(R.id.actv_app_upgrade_confirm)?.visibility = if (isForce) View.GONE else View.VISIBLE

            // The force button always gets the opposite visibility of cancel and confirm, so only
            // one set of buttons is shown.
            view?.findViewById<TextView>(R.id.actv_app_upgrade_force)?.visibility = if (isForce) View.VISIBLE else View.GONE
        }


    }

    private fun customStyle() {
        //定义对话框布局
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog!!.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window?.setBackgroundDrawableResource(R.color.transparent)
        val params = dialog!!.window?.attributes
        // Truncates toward zero, for example a 1080 px wide screen gives 874.
        params?.width = (ScreenUtils.getScreenWidth() * 0.81).toInt()
        val d = resources.displayMetrics.density
        // Converts 395 dp to pixels with rounding, for example density 3.0 gives 1185.5, which
        // becomes 1185.
        params?.height = (d * 395 + 0.5f).toInt()
        // Assigning the attributes back is what applies the new size to the window.
        dialog!!.window?.attributes = params
    }

}
