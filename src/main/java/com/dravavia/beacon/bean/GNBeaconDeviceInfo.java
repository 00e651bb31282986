/*
 * Immutable record of the fields of one device's DEVICES_INFO beacon, stamped with the wall-clock
 * time it was built. getDeviceName derives an upper-cased id from mac and returns an empty string
 * when mac is null.
 */
package com.dravavia.beacon.bean;

/**
 * What a device tells in its DEVICES_INFO beacon.
 */
public class GNBeaconDeviceInfo {
    /**
     * Kept as text; GNBeaconModelLayer parses it as hex to compare it with a numeric pid.
     */
    private final String productId;
    private final int timerCount;
    private final int powerVal;
    private final String mac;
    private final String wifiMac;
    private final int probeTime;
    /**
     * Set when the object is built, not taken from the beacon; transient keeps it out of Java
     * serialization.
     */
    private final transient long timestamp = System.currentTimeMillis();

    public GNBeaconDeviceInfo(String productId, int timerCount, int powerVal, String mac, String wifiMac, int probeTime) {
        this.productId = productId;
        this.timerCount = timerCount;
        this.powerVal = powerVal;
        this.mac = mac;
        this.wifiMac = wifiMac;
        this.probeTime = probeTime;
    }

    public String getProductId() { return productId; }

    public int getTimerCount() { return timerCount; }

    public int getPowerVal() { return powerVal; }

    public String getMac() { return mac; }

    public String getWifiMac() { return wifiMac; }

    public int getProbeTime() { return probeTime; }

    /** The device name is the device's id (mac) in upper-case hex. */
    public String getDeviceName() { return mac == null ? "" : mac.toUpperCase(); }

    /** When this info was received. */
    public long getTimestamp() { return timestamp; }

    @Override
    public String toString() {
        // Leaves out the timestamp and the derived device name.
        return "GNBeaconDeviceInfo{productId=" + productId + ", mac=" + mac + ", wifiMac=" + wifiMac
                + ", powerVal=" + powerVal + ", timerCount=" + timerCount + ", probeTime=" + probeTime + "}";
    }
}
