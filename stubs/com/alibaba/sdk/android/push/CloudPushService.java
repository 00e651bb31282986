// Stand-in for Aliyun mobile push (not served): the push cloud is not reachable here, so the service keeps
// its registration and the bound account on this device and answers every call at once.
package com.alibaba.sdk.android.push;

import android.content.Context;
import java.util.UUID;

public class CloudPushService {
    private String deviceId;
    private String account;

    public void register(Context context, CommonCallback callback) {
        if (deviceId == null) deviceId = UUID.randomUUID().toString().replace("-", "");
        callback.onSuccess(deviceId);
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** The account the device is bound to, or null. */
    public String getAccount() {
        return account;
    }

    public void bindAccount(String account, CommonCallback callback) {
        if (deviceId == null) {
            callback.onFailed("NOT_REGISTERED", "register before binding an account");
            return;
        }
        this.account = account;
        callback.onSuccess(account);
    }

    public void unbindAccount(CommonCallback callback) {
        account = null;
        callback.onSuccess("");
    }
}
