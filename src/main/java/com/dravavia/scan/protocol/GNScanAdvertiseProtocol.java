package com.dravavia.scan.protocol;

import android.bluetooth.le.ScanResult;

import com.dravavia.scan.bean.GNScanResult;

/**
 * Turns a raw advertisement into the result of its intention, or null when it is not one.
 */
public interface GNScanAdvertiseProtocol extends GNBleScanType {
    GNScanResult getResult(ScanResult scanResult);

    /**
     * A record that fails to parse counts as not belonging to this protocol.
     */
    default GNScanResult parse(ScanResult scanResult) {
        try {
            return getResult(scanResult);
        } catch (Exception e) {
            return null;
        }
    }
}
