/*
 * Shows and hides one loading dialog with an animated image and a white message, built on the
 * context returned by MainApplication's getmMainContext. The dialog lives in a static field, so
 * hideDialog can dismiss whatever showProgressDialog last opened, and each new show dismisses the
 * previous dialog first.
 */
package com.dravavia.smart.utils;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavia.smart.MainApplication;
import com.dravavia.smart.R;

public class DialogUtils {
    /**
     * Holds at most one loading dialog; null means none is open.
     */
    private static Dialog loadingDialog;


    public static void showProgressDialog(String tips) {
        // Dismissing first keeps two loading dialogs from stacking when show is called twice.
        if (loadingDialog != null) {
            hideDialog();
        }

        View view = LayoutInflater.from(MainApplication.getAppInstance().getmMainContext()).inflate(R.layout.progress_dialog, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.progress_dialog_view);
        TextView progress_tv = (TextView) view.findViewById(R.id.progress_tv);
        ImageView progress_img = (ImageView) view.findViewById(R.id.progress_img);


        Animation outAnimation = AnimationUtils.loadAnimation(MainApplication.getAppInstance().getmMainContext(), R.anim.dialog_show_animation);
        progress_img.startAnimation(outAnimation);

        progress_tv.setText(tips);
        progress_tv.setTextColor(Color.WHITE);

        loadingDialog = new Dialog(MainApplication.getAppInstance().getmMainContext(), R.style.loading_dialog);
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // This later call overrides setCancelable(true), so the back key cannot close the dialog
        // and only hideDialog does.
        loadingDialog.setCancelable(false);
        // No dimming and a transparent window background, so only the layout's own drawing is
        // visible.
        loadingDialog.getWindow().setDimAmount(0);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.show();
    }

    public static void hideDialog() {
        // When the main context is null, nothing is dismissed and the field keeps its dialog.
        if (loadingDialog != null && MainApplication.getAppInstance().getmMainContext() != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

}
