// Stand-in for the company SDK com.bull.iotweb (not served).
package com.bull.iotweb.utlis;

import android.content.Context;
import android.widget.Toast;

public class ToastTool {
    public static void showMessage(Context context, String message) {
        showMessage(context, message, false);
    }

    public static void showMessage(Context context, String message, boolean longTime) {
        Toast.makeText(context, message, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showSuccessMessage(int code, Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
