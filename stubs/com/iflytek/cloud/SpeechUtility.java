// Stand-in for iFlytek MSC speech (com.iflytek.cloud, not served; a speech cloud with native code).
// Holds the "appid=..." parameters the app registers with; without an app id the engine does not start.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    final String appId;

    private SpeechUtility(String appId) {
        this.appId = appId;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        String appId = null;
        for (String kv : params.split(",")) if (kv.startsWith("appid=")) appId = kv.substring(6);
        utility = appId == null || appId.isEmpty() ? null : new SpeechUtility(appId);
        return utility;
    }

    public static SpeechUtility getUtility() {
        return utility;
    }
}
