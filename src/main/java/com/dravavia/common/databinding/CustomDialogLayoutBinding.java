/*
 * Binds the four text views of the dialog layout to public fields. inflate builds the layout's
 * view tree and passes it to bind, which looks up each view by id and throws if any is missing. As
 * a result, a binding never holds a null field.
 */
package com.dravavia.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.dravavia.common.R;

/**
 * View binding of custom_dialog_layout.
 */
public final class CustomDialogLayoutBinding implements ViewBinding {
    private final View rootView;
    public final TextView tvCancel;
    public final TextView tvConfirm;
    public final TextView tvContent;
    public final TextView tvTitle;

    private CustomDialogLayoutBinding(View rootView, TextView tvCancel, TextView tvConfirm, TextView tvContent, TextView tvTitle) {
        this.rootView = rootView;
        this.tvCancel = tvCancel;
        this.tvConfirm = tvConfirm;
        this.tvContent = tvContent;
        this.tvTitle = tvTitle;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static CustomDialogLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the view is never added twice; with attachToParent it is added
        // afterwards, and parent must then be non-null.
        View root = inflater.inflate(R.layout.custom_dialog_layout, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static CustomDialogLayoutBinding bind(View rootView) {
        TextView tvCancel = rootView.findViewById(R.id.tv_cancel);
        TextView tvConfirm = rootView.findViewById(R.id.tv_confirm);
        TextView tvContent = rootView.findViewById(R.id.tv_content);
        TextView tvTitle = rootView.findViewById(R.id.tv_title);
        // A missing id means layout and binding disagree, so failing here beats a null field
        // later.
        if (tvCancel == null || tvConfirm == null || tvContent == null || tvTitle == null) {
            throw new NullPointerException("Missing required view in custom_dialog_layout");
        }
        return new CustomDialogLayoutBinding(rootView, tvCancel, tvConfirm, tvContent, tvTitle);
    }
}
