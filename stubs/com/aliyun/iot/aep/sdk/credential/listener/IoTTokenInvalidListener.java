// Stand-in for the Aliyun IoT living-platform ("FeiYan") SDK, com.aliyun.iot.aep.sdk (not served): a vendor cloud, answered in process.
package com.aliyun.iot.aep.sdk.credential.listener;

public interface IoTTokenInvalidListener {
    void onIoTTokenInvalid();
}
