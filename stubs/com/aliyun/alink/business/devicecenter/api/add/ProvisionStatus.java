// Stand-in for the Aliyun device center, com.aliyun.alink.business.devicecenter (not served): Wi-Fi device provisioning. There is no device radio here, so no device ever answers.
package com.aliyun.alink.business.devicecenter.api.add;

public class ProvisionStatus {
    public static final ProvisionStatus QR_PROVISION_READY = new ProvisionStatus(1, "");

    private final int code;
    private final String message;

    public ProvisionStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }
}
