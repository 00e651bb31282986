/*
 * Shows a list popup attached to a given view, sized in dp. It reports the chosen row's position
 * and text through OnSelectListener.
 */
package com.lantaza.view.dialog

import android.content.Context
import android.view.View
import com.blankj.utilcode.util.SizeUtils
import com.lantaza.R
import com.lxj.xpopup.XPopup

object HomeDialogHelper {

    fun interface OnSelectListener {
        fun onSelect(position: Int, text: String)
    }


    fun showMenuPopup(
        context: Context,
        targetView: View,
        data: Array<String>,
        onSelectListener: OnSelectListener
    ) {
        // The null icon array gives rows without icons, and each selection is passed unchanged to
        // the caller's listener.
        XPopup.Builder(context)
            .atView(targetView).borderRadius(SizeUtils.dp2px(12f)).popupWidth(SizeUtils.dp2px(150f))
            .asAttachList(data, null,
                { position, text -> onSelectListener.onSelect(position, text) }, 0,
                R.layout.home_menu_layout
            ).show()
    }
}
