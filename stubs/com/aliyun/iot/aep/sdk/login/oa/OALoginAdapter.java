// Stand-in for the Aliyun IoT living-platform ("FeiYan") SDK, com.aliyun.iot.aep.sdk (not served): a vendor cloud, answered in process.
// Login adapter over OpenAccount: a successful OpenAccount login issues the IoT token.
package com.aliyun.iot.aep.sdk.login.oa;

import android.content.Context;

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;

public class OALoginAdapter {
    public OALoginAdapter(Context context) {
    }

    public void login(ILoginCallback callback) {
        callback.onLoginFailed(-1, "no login form");
    }

    /** What OpenAccount's sign-in answers to. */
    public class OALoginCallback {
        private final ILoginCallback callback;

        public OALoginCallback(ILoginCallback callback) {
            this.callback = callback;
        }

        public void onSuccess(Object session) {
            IoTCredentialManageImpl.getInstance(null).issue();
            callback.onLoginSuccess();
        }

        public void onFailure(int code, String msg) {
            callback.onLoginFailed(code, msg);
        }
    }
}
