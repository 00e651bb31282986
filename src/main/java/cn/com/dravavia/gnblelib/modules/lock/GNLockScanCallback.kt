/*
 * Base lock scan callback that ignores errors and stops, leaving the other callback methods to
 * subclasses.
 */
package cn.com.dravavia.gnblelib.modules.lock

import com.dravavia.scan.bean.GNScanError
import com.dravavia.scan.protocol.GNBleScanCallback

abstract class GNLockScanCallback: GNBleScanCallback<GNLockScanResult>, GNLockScanType {

    override fun onError(errorCode: GNScanError) {
    }

    override fun onStop() {
    }
}
