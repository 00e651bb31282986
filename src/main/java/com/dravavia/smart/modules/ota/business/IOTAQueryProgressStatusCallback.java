/*
 * Callback for an upgrade-progress query that receives either the device progress info or an error
 * message.
 */
package com.dravavia.smart.modules.ota.business;

import com.dravavia.smart.modules.ota.bean.OTADeviceProgressInfo;

/**
 * 功能描述：查询升级进度状态回调接口
 */
public interface IOTAQueryProgressStatusCallback {

    void onResponse(OTADeviceProgressInfo info);

    void onFailure(String error);

}
