// Stand-in for the Aliyun IoT living-platform ("FeiYan") SDK, com.aliyun.iot.aep.sdk (not served): a vendor cloud, answered in process.
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;

public interface IoTCredentialListener {
    void onRefreshIoTCredentialSuccess(IoTCredentialData data);

    void onRefreshIoTCredentialFailed(IoTCredentialManageError error);
}
