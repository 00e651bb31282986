// Stand-in for Aliyun mobile push (not served): hands out the one CloudPushService once init has run.
package com.alibaba.sdk.android.push.noonesdk;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static CloudPushService service;

    public static void init(PushInitConfig config) {
        if (config.application == null) throw new IllegalArgumentException("application is required");
        if (service == null) service = new CloudPushService();
    }

    /** Null until init has run, as in the SDK. */
    public static CloudPushService getCloudPushService() {
        return service;
    }
}
