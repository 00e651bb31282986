/*
 * Shows a bottom popup built from the home_bottom_menu layout through XPopup, and each call to
 * show builds a fresh instance.
 */
package com.lantaza.view.dialog

import android.app.Activity
import android.content.Context
import com.lantaza.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

class BottomMenuDialog(ctx: Context) : BottomPopupView(ctx) {
    override fun getImplLayoutId(): Int {
        return R.layout.home_bottom_menu
    }

    override fun onCreate() {
        super.onCreate()
    }

    companion object {
        fun show(ctx: Activity) {
            // Outside touches pass through to the page behind and never close the menu.
            XPopup.Builder(ctx)
                .isViewMode(true)
                .dismissOnTouchOutside(false)
                .isClickThrough(true)
                .asCustom(BottomMenuDialog(ctx))
                .show()
        }
    }
}
