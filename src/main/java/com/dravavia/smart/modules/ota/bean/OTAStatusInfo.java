/*
 * Plain holder for a device's OTA status in which every field is a String, so values such as step
 * and upgradeStatus stay as text; toString prints them all quoted.
 */
package com.dravavia.smart.modules.ota.bean;

public class OTAStatusInfo {
   public   String iotId;
   public   String step;
   public   String desc;
   public   String destVersion;
   public   String srcVersion;
   public   String upgradeStatus;




    @Override
    public String toString() {
        return "OTAStatusInfo{" +
                "iotId='" + iotId + '\'' +
                ", step='" + step + '\'' +
                ", desc='" + desc + '\'' +
                ", destVersion='" + destVersion + '\'' +
                ", srcVersion='" + srcVersion + '\'' +
                ", upgradeStatus='" + upgradeStatus + '\'' +
                '}';
    }
}
