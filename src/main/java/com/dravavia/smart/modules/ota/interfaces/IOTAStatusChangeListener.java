/*
 * Listener that receives the new OTAStatusInfo when the upgrade status changes.
 */
package com.dravavia.smart.modules.ota.interfaces;

import com.dravavia.smart.modules.ota.bean.OTAStatusInfo;

/**
 * 功能描述：升级状态监听接口
 */
public interface IOTAStatusChangeListener {

    void onStatusChange(OTAStatusInfo status);

}
