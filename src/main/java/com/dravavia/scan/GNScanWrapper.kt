/*
 * Gives one entry point for BLE scanning: every call goes to a single GNScanTransportLayerImp that
 * is created on first use and shared by all callers. scanByFilter alone adds logic of its own,
 * wrapping a filter and a plain lambda in a callback that reports the first matching result. The
 * typed startScan and find methods cast to the caller's subtype without checks, so the caller must
 * ask for the subtype the layer actually delivers.
 */
package com.dravavia.scan

import android.bluetooth.le.ScanResult
import com.dravavia.bluetooth.bean.GNBISScanResult
import com.dravavia.scan.bean.GNScanError
import com.dravavia.scan.bean.GNScanResult
import com.dravavia.scan.layer.GNScanTransportLayer
import com.dravavia.scan.layer.imp.GNScanTransportLayerImp
import com.dravavia.scan.protocol.GNBleScanCallback
import com.dravavia.scan.protocol.GNScanAdvertiseProtocol
import com.dravavia.scan.protocol.ScanFilter
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 扫描 API
 */
object GNScanWrapper {

    private const val TAG = "GNScan"

    private val nextLayer: GNScanTransportLayer by lazy { GNScanTransportLayerImp() }

    fun scanByFilter(
        find: ScanFilter<GNBISScanResult>,
        type: String,
        callback: (GNBISScanResult) -> Unit
    ) {

        // Shared by the callback below, it turns true on the first match and then stays true, so
        // callback runs at most once per call of scanByFilter.
        val atomic = AtomicBoolean(false)
        val mCallback = object : GNBleScanCallback<GNBISScanResult> {
            override fun getIntention(): String {
                return "BIS_SCAN_RESULT"
            }

            override fun onLeScan(scanResult: GNBISScanResult) {
                // Locking makes the check and the set one step, so two results arriving on
                // different threads cannot both pass the filter and both reach callback.
                synchronized(atomic) {
                    if (atomic.get().not()) {
                        if (find.effective(scanResult)) {
                            atomic.set(true)
                            callback.invoke(scanResult)
                        }
                    }else {
                        // The scan is stopped not at the match itself but on the next result that
                        // arrives, and it is stopped by type, not by this callback.
                        stopScan(type)
                    }
                }
            }

            override fun onStop() {

            }

            override fun onError(error: GNScanError) {

            }
        }
        startScan(type, mCallback)
    }

    fun <T : GNScanResult> startScan(type: String, callback: GNBleScanCallback<T>) {
        Log.d(TAG, "startScan:type($type)")
        // The cast only changes the static type, so a result of another subtype reaching a
        // callback declared for T fails when the callback receives it, not here.
        @Suppress("UNCHECKED_CAST") nextLayer.startScan(type, callback as GNBleScanCallback<GNScanResult>)
    }

    fun startScan(type: String, intentions: Array<String>, callback: GNBleScanCallback<GNScanResult>) {
        Log.d(TAG, "startScan:type($type)")
        nextLayer.startScan(type, intentions = intentions, callback = callback)
    }

    fun stopScan(type: String) {
        Log.d(TAG, "stopScan:type($type)")
        nextLayer.stopScan(type)
    }
    fun <T : GNScanResult> stopScan(callback: GNBleScanCallback<T>) {
        Log.d(TAG, "delayStopScan")
        nextLayer.stopScan(callback)
    }

    fun canStartThirdScan(): Boolean {
        Log.d(TAG, "startThirdScan")
        return nextLayer.startThirdScan()
    }

    fun isScanning(): Boolean {
        return nextLayer.isScanning("")
    }

    fun isScanning(tag: String): Boolean {
        return nextLayer.isScanning(tag)
    }

    fun registerScanProtocol(protocol: GNScanAdvertiseProtocol) {
        nextLayer.registerScanProtocol(protocol)
        // Right after registration, cache entries for the protocol's intention are cleared through
        // the same layer.
        nextLayer.clearCache("", protocol.intention)
    }

    fun getScanCache(mac: String, intention: String): List<GNScanResult> {
        return nextLayer.getScanCache(mac, intention)
    }

    fun getScanCache(mac: String, vararg intentions: String): List<GNScanResult> {
        return nextLayer.getScanCache(mac, intentions.toList())
    }

    fun getScanCacheWithIntention(intention: String): List<GNScanResult>? {
        return nextLayer.getScanCacheWithIntention(intention)
    }

    fun <T : GNScanResult> findScanCacheWithIntention(intention: String): List<T> {
        // The unchecked list cast does not inspect elements, so a wrong T only fails later, when
        // an element is read as T.
        @Suppress("UNCHECKED_CAST") return getScanCacheWithIntention(intention) as List<T>
    }

    fun <T : GNScanResult> findScanCache(mac: String, intention: String): List<T> {
        @Suppress("UNCHECKED_CAST") return getScanCache(mac, intention) as List<T>
    }

    fun getScanResultCache(address: String): List<ScanResult> {
        return nextLayer.getScanResultCache(address)
    }

    fun clearCache(dn: String, intention: String) {
        nextLayer.clearCache(dn, intention)
    }

    /**
     * to restart the scan process.
     */
    fun restart() {
        Log.d(TAG, "operation restart scan ")
        nextLayer.restart()
    }
}
