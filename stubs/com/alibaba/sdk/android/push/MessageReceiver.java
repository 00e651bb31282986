// Stand-in for Aliyun mobile push (not served): the receiver apps extend to hear of notifications. The push
// cloud never delivers here; a broadcast with extras title, summary and extraMap (JSON) counts as an opened one.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class MessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        onNotificationOpened(context, intent.getStringExtra("title"), intent.getStringExtra("summary"),
                intent.getStringExtra("extraMap"));
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }
}
