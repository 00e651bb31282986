// Stand-in for the Aliyun IoT living-platform ("FeiYan") SDK, com.aliyun.iot.aep.sdk (not served): a vendor cloud, answered in process.
// Sign-in service: any non-empty auth code signs in and issues an IoT token.
package com.aliyun.iot.aep.sdk.login;

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;

public class LoginBusiness {

    public static void authCodeLogin(String authCode, ILoginCallback callback) {
        if (authCode == null || authCode.isEmpty()) {
            callback.onLoginFailed(400, "empty auth code");
            return;
        }
        IoTCredentialManageImpl.getInstance(null).issue();
        callback.onLoginSuccess();
    }

    public static void logout(ILogoutCallback callback) {
        IoTCredentialManageImpl.getInstance(null).clearIoTTokenInfo();
        callback.onLogoutSuccess();
    }
}
