// Stand-in for Aliyun mobile push's Vivo vendor channel (not served): no vendor channel exists here.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class VivoRegister {
    public static void register(Context context) {
    }
}
