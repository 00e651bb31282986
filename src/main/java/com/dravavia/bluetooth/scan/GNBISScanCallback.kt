/*
 * Base scan callback for results of GNBISScanResult's intention; scan errors and stop are ignored,
 * and subclasses handle each result.
 */
package com.dravavia.bluetooth.scan

import com.dravavia.bluetooth.bean.GNBISScanResult
import com.dravavia.scan.bean.GNScanError
import com.dravavia.scan.protocol.GNBleScanCallback

abstract class GNBISScanCallback : GNBleScanCallback<GNBISScanResult> {

    override fun getIntention(): String = GNBISScanResult.INTENTION

    override fun onError(error: GNScanError) {
    }

    override fun onStop() {
    }
}
