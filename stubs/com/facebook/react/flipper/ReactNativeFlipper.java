// Stand-in for com.facebook.react:flipper-integration 0.73 (not served): its release variant, which does nothing.
package com.facebook.react.flipper;

import android.content.Context;
import com.facebook.react.ReactInstanceManager;

public class ReactNativeFlipper {
    public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {
    }
}
