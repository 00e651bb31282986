// Stand-in for Aliyun mobile push (not served): hears a vendor-channel notification that opened an activity.
package com.alibaba.sdk.android.push.popup;

import java.util.Map;

public interface PopupNotifyClickListener {
    void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);
}
