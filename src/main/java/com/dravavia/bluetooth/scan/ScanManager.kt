/*
 * Stops a running scan by the tag it was started under.
 */
package com.dravavia.bluetooth.scan

import com.dravavia.scan.GNScanWrapper

object ScanManager {
    fun removeScan(tag: String) = GNScanWrapper.stopScan(tag)
}
