package com.dravavia.scan.bean;

import android.bluetooth.le.ScanCallback;

public enum GNScanError {
    SCAN_FAILED_ALREADY_STARTED(ScanCallback.SCAN_FAILED_ALREADY_STARTED),
    SCAN_FAILED_APPLICATION_REGISTRATION_FAILED(ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED),
    SCAN_FAILED_INTERNAL_ERROR(ScanCallback.SCAN_FAILED_INTERNAL_ERROR),
    SCAN_FAILED_FEATURE_UNSUPPORTED(ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED),
    SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES(5),
    SCAN_FAILED_SCANNING_TOO_FREQUENTLY(6),
    SCAN_FAILED_NO_PERMISSION(100),
    SCAN_FAILED_UNKNOWN(-1);

    private final int code;

    GNScanError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Maps a ScanCallback.SCAN_FAILED_* code. */
    public static GNScanError findError(int code) {
        for (GNScanError e : values()) {
            if (e.code == code) return e;
        }
        return SCAN_FAILED_UNKNOWN;
    }
}
