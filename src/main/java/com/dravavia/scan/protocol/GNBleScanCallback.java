package com.dravavia.scan.protocol;

import com.dravavia.scan.bean.GNScanError;
import com.dravavia.scan.bean.GNScanResult;

/**
 * Receives the results of one intention from GNScanWrapper.
 */
public interface GNBleScanCallback<T extends GNScanResult> extends GNBleScanType {
    void onLeScan(T result);

    void onStop();

    void onError(GNScanError error);
}
