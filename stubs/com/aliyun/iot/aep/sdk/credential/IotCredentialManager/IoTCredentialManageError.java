// Stand-in for the Aliyun IoT living-platform ("FeiYan") SDK, com.aliyun.iot.aep.sdk (not served): a vendor cloud, answered in process.
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

public class IoTCredentialManageError {
    public String errorMsg;

    public IoTCredentialManageError(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
