// Stand-in for Aliyun mobile push's Honor vendor channel (not served): no vendor channel exists here.
package com.alibaba.sdk.android.push;

import android.app.Application;

public class HonorRegister {
    public static void register(Application application) {
    }
}
