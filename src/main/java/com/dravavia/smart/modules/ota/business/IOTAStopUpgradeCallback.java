/*
 * Callback that reports whether an upgrade stopped, or gives an error message.
 */
package com.dravavia.smart.modules.ota.business;

/**
 * 功能描述：停止升级回调
 */
public interface IOTAStopUpgradeCallback {

    void onSuccess();

    void onFailure(String error);

}
