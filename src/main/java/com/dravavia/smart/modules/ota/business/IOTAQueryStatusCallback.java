/*
 * Callback for an upgrade-status query that receives either the devices info or an error message.
 */
package com.dravavia.smart.modules.ota.business;

import com.dravavia.smart.modules.ota.bean.OTADevicesInfo;

/**
 * 功能描述：查询升级状态回调接口
 */
public interface IOTAQueryStatusCallback {

    void onResponse(OTADevicesInfo info);

    void onFailure(String error);

}
