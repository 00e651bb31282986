package com.dravavia.smart.utils.statusbar;

import android.app.Activity;

import com.blankj.utilcode.util.BarUtils;

/**
 * Status bar text colour: dark text (for a light bar) or light text.
 */
public class StatusBarFontHelper {
    public static void setStatusBarMode(Activity activity, boolean dark) {
        BarUtils.setStatusBarLightMode(activity, dark);
    }
}
