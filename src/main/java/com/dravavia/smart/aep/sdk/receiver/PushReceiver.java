package com.dravavia.smart.aep.sdk.receiver;

import android.content.Context;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.dravavia.smart.listener.PushListner;

/**
 * Aliyun push receiver: an opened notification's extras go to the listener set by ChannelModule.
 */
public class PushReceiver extends MessageReceiver {
    private static PushListner listener;

    public static void setOnNotification(PushListner pushListner) {
        listener = pushListner;
    }

    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        if (listener != null) {
            listener.onNotification(extraMap);
        }
    }
}
