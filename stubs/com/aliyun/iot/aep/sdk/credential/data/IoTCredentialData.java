// Stand-in for the Aliyun IoT living-platform ("FeiYan") SDK, com.aliyun.iot.aep.sdk (not served): a vendor cloud, answered in process.
package com.aliyun.iot.aep.sdk.credential.data;

public class IoTCredentialData {
    public String iotToken;
    public long iotTokenCreateTime;
    /** Milliseconds from iotTokenCreateTime. */
    public long iotTokenExpireTime;
}
