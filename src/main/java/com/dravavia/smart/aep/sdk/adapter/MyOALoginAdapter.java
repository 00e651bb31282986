/*
 * Logs in with a stored auth code instead of the base adapter's own flow. Each login call reads
 * the code from app preferences, logs only whether it is there, then passes it to the OpenAccount
 * service's authCodeLogin.
 */
package com.dravavia.smart.aep.sdk.adapter;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.OpenAccountService;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.oa.OALoginAdapter;
import com.bull.iotweb.utlis.storage.BullPreference;
import com.dravavia.smart.aep.sdk.constants.Constant;

public class MyOALoginAdapter extends OALoginAdapter {

    private Context context;

    public MyOALoginAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Overwritten on every login call, so a code saved since the last attempt is picked up.
     */
    private String authCode = "";

    @Override
    public void login(final ILoginCallback callback) {
        authCode = BullPreference.getCustomAppProfile(Constant.CODE);
        // Prints "empty" or "present" instead of the code itself.
        Log.e("MyOALoginAdapter--", "--authCode--" + (authCode == null || authCode.isEmpty() ? "empty" : "present"));
        authLogin(authCode, callback);
    }

    /**
     * 授权登录.
     *
     * @param resultCallback
     */
    private void authLogin(String authCode, ILoginCallback resultCallback) {
        // The caller's callback is wrapped in OALoginCallback, which receives the service's
        // result.
        OpenAccountSDK.getService(OpenAccountService.class).authCodeLogin(context, authCode, new OALoginCallback(resultCallback));
    }
}
