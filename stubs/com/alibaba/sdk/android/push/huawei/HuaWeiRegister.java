// Stand-in for Aliyun mobile push's Huawei vendor channel (not served): no vendor channel exists here.
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
