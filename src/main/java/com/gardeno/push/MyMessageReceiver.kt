package com.gardeno.push

import android.content.Context
import com.alibaba.sdk.android.push.MessageReceiver
import com.gardeno.utils.PostEventToRnUtils
import org.json.JSONObject

/**
 * Aliyun push receiver: an opened notification goes to JS as a "gn_push_event" with the
 * notification's title, summary and extras.
 */
class MyMessageReceiver : MessageReceiver() {

    override fun onNotificationOpened(context: Context, title: String?, summary: String?, extraMap: String?) {
        onOpened(title ?: "", summary ?: "", extraMap ?: "{}")
    }

    companion object {
        fun onOpened(title: String, summary: String, extJson: String) {
            PostEventToRnUtils.getInstance().postPushEvent(
                JSONObject().put("type", "notification_opened").put("title", title).put("summary", summary)
                    .put("message", extJson)
            )
        }
    }
}
