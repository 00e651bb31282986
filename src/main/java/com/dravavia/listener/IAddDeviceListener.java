/*
 * Callback contract for reporting provisioning: the pre-check result, the preparation time, the
 * start, status changes, and the final outcome with the device identifiers and a code.
 */
package com.dravavia.listener;

import com.dravavia.constant.DCErrorCode;
import com.dravavia.constant.ProvisionStatus;

public interface IAddDeviceListener {

    /**
     * 配网开始之前进行的一些前置条件检查
     */
    void onPreCheck(boolean isOK, DCErrorCode err);

    /**
     * 配网状态回调
     */
    void onProvisionStatus(ProvisionStatus status);

    /**
     * 配网开始的回调
     */
    void onProvisioning();

    /**
     * 进行配网准备工作
     */
    void onProvisionPrepare(int time);

    /**
     * 配网结果回调
     * @param success 是否成功
     * @param code 错误码
     */
    void onProvisionedResult(boolean success, String iotId, String productKey, String devName, int code);
}
