// Stand-in for the Aliyun device center, com.aliyun.alink.business.devicecenter (not served): Wi-Fi device provisioning.
package com.aliyun.alink.business.devicecenter.api.discovery;

public interface IOnDeviceTokenGetListener {
    void onSuccess(String token);

    void onFail(String reason);
}
