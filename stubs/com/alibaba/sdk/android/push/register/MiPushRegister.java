// Stand-in for Aliyun mobile push's MiPush vendor channel (not served): no vendor channel exists here.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class MiPushRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
