/*
 * Plain holder for one device's OTA upgrade progress, with public mutable fields set by callers
 * and a toString that prints every field for logs.
 */
package com.dravavia.smart.modules.ota.bean;

public class OTADeviceProgressInfo {

    public int upgradeStatus;
    public String iotId;
    public boolean success;
    public long startTime;
    public int step;
    public String desc;


    @Override
    public String toString() {
        return "OTADeviceProgressInfo{" +
                "upgradeStatus=" + upgradeStatus +
                ", iotId='" + iotId + '\'' +
                ", success=" + success +
                ", startTime=" + startTime +
                ", step=" + step +
                ", desc='" + desc + '\'' +
                '}';
    }
}
