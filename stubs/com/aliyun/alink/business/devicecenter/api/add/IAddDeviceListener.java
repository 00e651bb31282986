// Stand-in for the Aliyun device center, com.aliyun.alink.business.devicecenter (not served): Wi-Fi device provisioning. There is no device radio here, so no device ever answers.
package com.aliyun.alink.business.devicecenter.api.add;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

public interface IAddDeviceListener {
    void onPreCheck(boolean status, DCErrorCode error);

    void onProvisionPrepare(int type);

    void onProvisioning();

    void onProvisionStatus(ProvisionStatus status);

    void onProvisionedResult(boolean status, DeviceInfo deviceInfo, DCErrorCode error);
}
