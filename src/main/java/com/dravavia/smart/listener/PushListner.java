package com.dravavia.smart.listener;

/**
 * Same shape as PushAddListner; here the string passed is the notification extra.
 */
public interface PushListner {
    /**
     * 推送通知点击事件
     * @param extra
     */
    void onNotification(String extra);
}
