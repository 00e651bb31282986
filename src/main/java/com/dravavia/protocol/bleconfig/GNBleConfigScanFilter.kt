/*
 * Filters scan results: a result is kept only if its pid is among the given product ids and, when
 * vCode is non-empty, its code equals vCode.
 */
package com.dravavia.protocol.bleconfig

import com.dravavia.bluetooth.bean.GNBISScanResult
import com.dravavia.scan.protocol.ScanFilter

import java.util.HashMap

class GNBleConfigScanFilter(private val vCode:String, pids: List<Any>) : ScanFilter<GNBISScanResult> {

    private val pIds = HashMap<Int, String>()

    /**
     * Each id is parsed from its string through Double, so "12", 12 and "12.0" all become key 12.
     * Text that cannot be parsed becomes 0, and a later duplicate overwrites the stored string.
     */
    init {
        pIds.clear()
        pids.forEach {
            val db: Double? = it.toString().toDoubleOrNull()
            //转成int
            val res: Int = db?.toInt() ?: 0
            pIds.put(res, it.toString())
        }

    }

    override fun effective(result: GNBISScanResult): Boolean {
        if (!pIds.containsKey(result.pid)) {
            return false;
        }
        // An empty vCode turns the code check off.
        if (vCode.isNotEmpty()) {
            return vCode == result.code
        }

        return true
    }
}
