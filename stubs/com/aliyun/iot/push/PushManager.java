// Stand-in for the Aliyun IoT push wrapper, com.aliyun.iot.push (not served): the push cloud never delivers here.
package com.aliyun.iot.push;

import android.app.Application;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
    }

    public void initHuaweiPush(Application app) {
    }
}
