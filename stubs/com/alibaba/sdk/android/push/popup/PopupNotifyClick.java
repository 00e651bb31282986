// Stand-in for Aliyun mobile push (not served): reads a notification click from the intent that opened the
// activity. Here a click is an intent with extras title, summary and extraMap (a JSON object of strings).
package com.alibaba.sdk.android.push.popup;

import android.app.Activity;
import android.content.Intent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class PopupNotifyClick {
    private final PopupNotifyClickListener listener;

    public PopupNotifyClick(PopupNotifyClickListener listener) {
        this.listener = listener;
    }

    public void onCreate(Activity activity, Intent intent) {
        if (intent == null || intent.getStringExtra("title") == null) return;
        Map<String, String> ext = new HashMap<>();
        String json = intent.getStringExtra("extraMap");
        if (json != null) {
            try {
                JSONObject o = new JSONObject(json);
                for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                    String k = it.next();
                    ext.put(k, o.optString(k));
                }
            } catch (JSONException ignored) {
            }
        }
        listener.onSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("summary"), ext);
    }
}
