/*
 * Tags lock scan types and results with the BLUE_LOCK_SCAN_RESULT intention through a default
 * getIntention.
 */
package cn.com.dravavia.gnblelib.modules.lock

import com.dravavia.scan.protocol.GNBleScanType

interface GNLockScanType : GNBleScanType {

    override fun getIntention(): String  = INTENTION

    companion object {
        const val INTENTION = "BLUE_LOCK_SCAN_RESULT"
    }
}
