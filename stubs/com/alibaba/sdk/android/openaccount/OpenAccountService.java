// Stand-in for Aliyun OpenAccount, com.alibaba.sdk.android.openaccount (not served): the vendor's sign-in service.
// An auth code issued by the app's own cloud signs in; an empty one is refused.
package com.alibaba.sdk.android.openaccount;

import android.content.Context;

import com.aliyun.iot.aep.sdk.login.oa.OALoginAdapter;

public class OpenAccountService {
    public void authCodeLogin(Context context, String authCode, OALoginAdapter.OALoginCallback callback) {
        if (authCode == null || authCode.isEmpty()) {
            callback.onFailure(10010, "auth code is empty");
        } else {
            callback.onSuccess(authCode);
        }
    }
}
