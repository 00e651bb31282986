// Stand-in for Aliyun mobile push's Oppo vendor channel (not served): no vendor channel exists here.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class OppoRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
