/*
 * Plain holder describing one OTA firmware package, with public fields and a toString for logs;
 * the size is kept as text, not a number.
 */
package com.dravavia.smart.modules.ota.bean;

public class OTADevicesInfo {

    public String size;
    public String name;
    public String version;
    public String url;
    public String currentVersion;
    public long timestamp;
    public String desc;
    public String md5;



    @Override
    public String toString() {
        // The log label reads OTADeviceDetailInfo rather than the class name, and the long
        // timestamp is printed inside quotes.
        return "OTADeviceDetailInfo{" +
                "size='" + size + '\'' +
                ", name='" + name + '\'' +
                ", version='" + version + '\'' +
                ", url='" + url + '\'' +
                ", currentVersion='" + currentVersion + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", desc='" + desc + '\'' +
                ", md5='" + md5 + '\'' +
                '}';
    }








}
