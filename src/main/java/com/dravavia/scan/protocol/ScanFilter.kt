/*
 * Predicate deciding, through effective, whether a scan result is accepted.
 */
package com.dravavia.scan.protocol

import com.dravavia.scan.bean.GNScanResult

interface ScanFilter<T : GNScanResult>{
    fun effective(result: T): Boolean
}
