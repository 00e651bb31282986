/*
 * Keeps one scan callback per type and maps each intention to the set of types subscribed to it,
 * forwarding start and stop requests to a GNScanCompatLayer built with this object as its
 * listener. Raw advertisements arrive in onLeScan, are cached, then parsed by each registered
 * protocol in list order, and a protocol's parsed result reaches the callbacks of the types
 * subscribed to its intention. When the last callback goes, this object is scheduled as a Runnable
 * 20 seconds later and run() stops the lower layer. A new startScan cancels that pending task
 * first. Cache queries go to GNScanCacheManager.
 */
package com.dravavia.scan.layer.imp

import android.bluetooth.le.ScanResult

import cn.com.dravavia.utils.ObjectTool
import cn.com.dravavia.utils.ThreadHelper

import com.dravavia.scan.GNScanUtils
import com.dravavia.scan.Log
import com.dravavia.scan.bean.GNScanError
import com.dravavia.scan.bean.GNScanResult
import com.dravavia.scan.callback.GNScanListener
import com.dravavia.scan.layer.GNScanCompatLayer
import com.dravavia.scan.layer.GNScanTransportLayer
import com.dravavia.scan.manager.GNScanCacheManager
import com.dravavia.scan.protocol.GNBleScanCallback
import com.dravavia.scan.protocol.GNScanAdvertiseProtocol

import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

internal class GNScanTransportLayerImp : GNScanTransportLayer, Runnable, GNScanListener {

    private val TAG: String = "GNScanTransportLayerImp"
    /**
     * Registering the same type again replaces its earlier callback.
     */
    private val callbacks: ConcurrentHashMap<String, GNBleScanCallback<GNScanResult>> = ConcurrentHashMap()
    /**
     * Sets are emptied by stopScan, and entries left with empty sets are dropped there or in
     * onLeScan.
     */
    private val intentionType: ConcurrentHashMap<String, CopyOnWriteArraySet<String>> = ConcurrentHashMap()
    /**
     * Task id used to cancel the delayed stop scheduled from stopScan.
     */
    private val delayStopId: Int = System.identityHashCode(this)
    private val nextLayer: GNScanCompatLayer = GNScanCompatLayer(this)
    /**
     * Walked in order by onLeScan, and registerScanProtocol inserts at the front, so the newest
     * protocol is tried first.
     */
    private val protocols: CopyOnWriteArrayList<GNScanAdvertiseProtocol> = CopyOnWriteArrayList()

    override fun startScan(type: String, callback: GNBleScanCallback<GNScanResult>) {
        Log.d(TAG, "startScan:type($type)")
        // Uses the callback's own intention as the only one.
        startScan(type, arrayOf(callback.getIntention()), callback)
    }

    override fun startScan(type: String, intentions: Array<String>, callback: GNBleScanCallback<GNScanResult>) {
        Log.d(TAG, "startScan:type($type),intentions(${ObjectTool.stringify(intentions)})")
        // Cancelling here keeps a scan restarted within the 20 s delay from being shut down by
        // run().
        ThreadHelper.cancel(delayStopId)
        synchronized(this) {
            this.callbacks[type] = callback
            for (intention in intentions) {
                // Reusing an existing set lets one intention fan out to several types, e.g. types
                // a and b both on intention X give X -> {a, b}.
                val key = this.intentionType[intention] ?: CopyOnWriteArraySet()
                key.add(type)
                this.intentionType[intention] = key
            }
            // Asked to start on every registration, even if a scan is already running.
            this.nextLayer.startScan()
            Log.d(TAG, "startScan:type($type),intentions(${ObjectTool.stringify(this.intentionType)})")
        }
    }

    override fun stopScan(type: String) {
        if (type.isNotEmpty()) {
            Log.d(TAG, "stopScan:type($type)")
        }
        // Removing the callback first means onLeScan no longer finds it and it is told onStop only
        // once.
        this.callbacks.remove(type)?.let { callback ->
            callback.onStop()
            this.intentionType[callback.getIntention()]?.remove(type)
        }
        // Sweeps every intention set, since a type may be subscribed under intentions other than
        // its callback's own. ConcurrentHashMap iteration tolerates removal during the loop.
        this.intentionType.let { c ->
            for (i in c.entries) {
                i.value.remove(type)
                if (i.value.isEmpty()) {
                    c.remove(i.key)
                }
            }
        }
        if (type.isNotEmpty()) Log.p(TAG, "has [${GNScanUtils.toSimpleString(this.callbacks.keys)}] callbacks and ${this.intentionType.size} types; delay isActive? ${ThreadHelper.isActive(ObjectTool.getIdentityHashCode(this))}")
        // With no callbacks left, stop the underlying scan after a delay
        if (this.callbacks.isEmpty()) {
            if (ThreadHelper.isDeath(ObjectTool.getIdentityHashCode(this))) {
                Log.d(TAG, "启动回收线程,倒计时20s")
                ThreadHelper.schedule(this, 20 * 1000L)
            }
        }
    }

    override fun <T : GNScanResult> stopScan(callback: GNBleScanCallback<T>) {
        Log.d(TAG, "stopScan")
        // Every type registered with this callback is stopped.
        for (i in this.callbacks.entries) {
            // The same callback registered under several types stops each of them, and
            // ConcurrentHashMap allows the removal done by stopScan while iterating.
            if (i.value == callback) {
                stopScan(i.key)
            }
        }

    }

    override fun startThirdScan(): Boolean {
        Log.d(TAG, "startThirdScan")
        return this.nextLayer.startThirdScan()
    }

    override fun isScanning(type: String): Boolean {
        Log.d(TAG, "isScanning:type($type)")
        // An empty type only asks whether the lower layer is scanning. Otherwise the type must
        // also have a live callback.
        return this.nextLayer.isScanning() && (type.isEmpty() || this.callbacks.containsKey(type))
    }

    override fun getScanCache(mac: String, intention: String): List<GNScanResult> {
        val results: MutableList<GNScanResult> = ArrayList()
        if (intention.isNotEmpty()) {
            // A named intention yields at most one result. An empty one queries the intention of
            // every registered protocol instead.
            val result = GNScanCacheManager.getCache(mac, intention) ?: return results
            results.add(result)
        } else {
            for (protocol in this.protocols) {
                val result = GNScanCacheManager.getCache(mac, protocol.intention) ?: continue
                results.add(result)
            }
        }
        return results
    }

    override fun getScanCache(mac: String, intention: List<String>): List<GNScanResult> {
        val results: MutableList<GNScanResult> = ArrayList()
        for (clazz in intention) {
            val result = GNScanCacheManager.getCache(mac, clazz) ?: continue
            results.add(result)
        }
        return results
    }

    override fun getScanCacheWithIntention(intention: String): List<GNScanResult> {
        return GNScanCacheManager.getScanCacheWithIntention(intention)
    }

    override fun registerScanProtocol(protocol: GNScanAdvertiseProtocol) {
        // Keeps one parser per intention.
        this.protocols.removeIf {
            it.intention == protocol.intention
        }
        this.protocols.add(0, protocol)
    }

    override fun clearCache(dn: String, intention: String) {
        GNScanCacheManager.clearCache(dn, intention)
    }

    override fun restart() {
        this.nextLayer.restart()
    }

    override fun getScanResultCache(address: String): List<ScanResult> {
        return if (address.isEmpty()) {
            GNScanCacheManager.getScanRequest()
        } else {
            GNScanCacheManager.getScanRequestByAddress(address)
        }
    }

    /**
     * Runs when the delay scheduled in stopScan expires.
     */
    override fun run() {
        Log.d(TAG, "run")
        this.nextLayer.stopScan()
    }

    /**
     * Called by the lower layer. Callbacks are cleared, but intentionType keeps its sets, which
     * onLeScan prunes later once their types have no callback.
     */
    override fun onStop() {
        Log.d(TAG, "onStop")
        for (callback in this.callbacks.values) {
            callback.onStop()
        }
        this.callbacks.clear()
    }

    override fun onScanFailed(error: GNScanError) {
        Log.d(TAG, "onScanFailed")
        for (callback in this.callbacks.values) {
            callback.onError(error)
        }
    }

    override fun onLeScan(scanResult: ScanResult) {
        // Work moves off the caller's thread, and each raw result is cached before any callback
        // sees it.
        ThreadHelper.runIO {
            GNScanCacheManager.putCache(scanResult)
            if (this.callbacks.isEmpty()) {
                // With no listeners left, takes the stop path with an empty type, which skips
                // logging and may schedule the delayed stop.
                this.stopScan("")
            } else {
                for (protocol in this.protocols) {
                    val key: MutableSet<String> = this.intentionType[protocol.intention] ?: continue
                    if (key.isEmpty()) {
                        this.intentionType.remove(protocol.intention)
                    } else {
                        // A null parse means the advertisement is not this protocol's, so the next
                        // protocol is tried.
                        val scanResult2 = protocol.parse(scanResult) ?: continue
                        val iterator: MutableIterator<String> = key.iterator()
                        while (iterator.hasNext()) {
                            val next = iterator.next()
                            val c = this.callbacks[next]
                            if (c == null) {
                                // Types whose callback is gone are dropped lazily here. The
                                // CopyOnWriteArraySet iterator is a snapshot, so removing during
                                // the loop is allowed.
                                key.remove(next)
                            } else {
                                c.onLeScan(scanResult2)
                            }
                        }
                        // An intercepting result is not passed on to later protocols
                        if (scanResult2.intercept()) {
                            break
                        }
                    }
                }
            }
        }
    }
}
