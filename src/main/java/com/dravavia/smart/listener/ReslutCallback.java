/*
 * Two-outcome callback: an error code and message on failure, a result string otherwise.
 */
package com.dravavia.smart.listener;

public interface ReslutCallback {
    void onError(String errorCode, String errorMsg);

    void onAction(String reslut);
}
