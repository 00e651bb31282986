/*
 * Holds a device's product key, device name and product encrypt key as plain properties.
 */
package com.dravavia.link;

/**
 * The device to be provisioned, as GnCoapWrapper hands it to GnAddDeviceBiz.
 */
public class DeviceInfo {
    /**
     * Each field starts empty rather than null, so reading one before its setter never yields
     * null; a setter may still store null.
     */
    private String productKey = "";
    private String deviceName = "";
    private String productEncryptKey = "";

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getProductEncryptKey() {
        return productEncryptKey;
    }

    public void setProductEncryptKey(String productEncryptKey) {
        this.productEncryptKey = productEncryptKey;
    }
}
