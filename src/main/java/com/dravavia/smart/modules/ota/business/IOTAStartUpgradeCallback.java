/*
 * Callback that reports whether an upgrade started, or gives an error message.
 */
package com.dravavia.smart.modules.ota.business;

/**
 * 功能描述：开始升级回调
 */
public interface IOTAStartUpgradeCallback {

    void onSuccess();

    void onFailure(String error);

}
