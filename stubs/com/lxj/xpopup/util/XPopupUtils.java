// Stand-in for XPopup's XPopupUtils (not served): the members this tree calls.
package com.lxj.xpopup.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

public class XPopupUtils {
    /** The activity a context belongs to, or null. */
    public static Activity context2Activity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The activity a view belongs to, or null. */
    public static Activity context2Activity(View view) {
        return context2Activity(view.getContext());
    }
}
