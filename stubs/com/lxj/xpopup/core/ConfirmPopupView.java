// Stand-in for XPopup's ConfirmPopupView (not served): fills the views named tv_title,
// tv_content, tv_cancel and tv_confirm of the bound layout and runs the listener of the button
// pressed, then dismisses.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends CenterPopupView {
    private final int bindLayoutId;
    private final CharSequence title, content, cancelText, confirmText;
    private final OnConfirmListener confirmListener;
    private final OnCancelListener cancelListener;
    private final boolean hideCancel;

    public ConfirmPopupView(Context context, int bindLayoutId, CharSequence title, CharSequence content, CharSequence cancelText,
                            CharSequence confirmText, OnConfirmListener confirm, OnCancelListener cancel, boolean hideCancel) {
        super(context);
        this.bindLayoutId = bindLayoutId;
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.confirmListener = confirm;
        this.cancelListener = cancel;
        this.hideCancel = hideCancel;
    }

    /**
     * With bindLayoutId 0 this stub shows an empty View and finds none of the tv_ views, unlike
     * XPopup, whose confirm popup then falls back to its own built-in layout.
     */
    @Override
    protected int getImplLayoutId() {
        return bindLayoutId;
    }

    private TextView text(String name, CharSequence value) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        TextView view = id == 0 ? null : getPopupImplView().findViewById(id);
        if (view != null && value != null) view.setText(value);
        return view;
    }

    @Override
    protected void onCreate() {
        text("tv_title", title);
        text("tv_content", content);
        TextView cancel = text("tv_cancel", cancelText);
        TextView confirm = text("tv_confirm", confirmText);
        if (cancel != null) {
            if (hideCancel) cancel.setVisibility(View.GONE);
            cancel.setOnClickListener(v -> {
                if (cancelListener != null) cancelListener.onCancel();
                dismiss();
            });
        }
        if (confirm != null) confirm.setOnClickListener(v -> {
            if (confirmListener != null) confirmListener.onConfirm();
            dismiss();
        });
    }
}
