/*
 * Callback contract invoked with the message string when a notification is clicked.
 */
package com.dravavia.smart.listener;

public interface PushAddListner {
    //通知点击
    void onNotification(String message);

}
