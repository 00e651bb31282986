package com.dravavia.constant;

/**
 * A provisioning status reported through IAddDeviceListener.onProvisionStatus.
 */
public class ProvisionStatus {
    private final int code;

    public ProvisionStatus(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
