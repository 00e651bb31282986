// Stand-in for the Aliyun IoT living-platform ("FeiYan") SDK, com.aliyun.iot.aep.sdk (not served): a vendor cloud, answered in process.
// The IoT token of the signed-in user, held in memory; LoginBusiness issues it.
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import android.content.Context;

import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.aliyun.iot.aep.sdk.credential.listener.IoTTokenInvalidListener;

import java.util.UUID;

public class IoTCredentialManageImpl {
    private static final IoTCredentialManageImpl INSTANCE = new IoTCredentialManageImpl();
    static final long TOKEN_LIFE = 24 * 3600_000L;

    private volatile IoTCredentialData credential;
    private IoTTokenInvalidListener tokenInvalidListener;

    public static IoTCredentialManageImpl getInstance(Context context) {
        return INSTANCE;
    }

    public void setIotTokenInvalidListener(IoTTokenInvalidListener listener) {
        tokenInvalidListener = listener;
    }

    /** Issues a fresh token (sign-in or refresh). */
    public IoTCredentialData issue() {
        IoTCredentialData data = new IoTCredentialData();
        data.iotToken = UUID.randomUUID().toString();
        data.iotTokenCreateTime = System.currentTimeMillis();
        data.iotTokenExpireTime = TOKEN_LIFE;
        credential = data;
        return data;
    }

    public void clearIoTTokenInfo() {
        credential = null;
    }

    public IoTCredentialData getIotCredential() {
        return credential;
    }

    /** The refresh token lives as long as a signed-in session. */
    public boolean isIoTRefreshTokenExpired() {
        return credential == null;
    }

    public void asyncRefreshIoTCredential(IoTCredentialListener listener) {
        if (credential == null) {
            listener.onRefreshIoTCredentialFailed(new IoTCredentialManageError("not signed in"));
        } else {
            listener.onRefreshIoTCredentialSuccess(issue());
        }
    }
}
