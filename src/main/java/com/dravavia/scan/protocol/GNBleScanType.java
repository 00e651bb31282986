package com.dravavia.scan.protocol;

/**
 * A scan intention: results, callbacks and advertisement protocols are matched by it.
 */
public interface GNBleScanType {
    String getIntention();
}
