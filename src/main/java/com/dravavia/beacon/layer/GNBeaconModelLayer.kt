/*
 * Runs request and answer over BLE advertising. send advertises a protocol's frame through
 * GNSendBeacon and, when an answer is expected, parks the callback in waiting. The shared scan,
 * whose parser is registered at object init, hands each parsed beacon to onBeacon. onBeacon
 * reports DEVICES_INFO beacons to every matching discovery and offers each beacon to every waiting
 * protocol; a waiting callback fires once and is then removed. Discoveries end by a scheduled
 * removal, stopDiscovery or stopScan, and stopScan also stops advertising and the scan.
 */
package com.dravavia.beacon.layer

import android.bluetooth.le.ScanResult
import cn.com.dravavia.utils.ObjectTool
import cn.com.dravavia.utils.ThreadHelper
import com.dravavia.beacon.BeaconCallback
import com.dravavia.beacon.GNBlinkScanResult
import com.dravavia.beacon.Log
import com.dravavia.beacon.model.GNSendBeacon
import com.dravavia.beacon.protocol.GNBeaconCmd
import com.dravavia.beacon.protocol.GNBeaconProtocol
import com.dravavia.beacon.protocol.IdentifyDevicesProtocol
import com.dravavia.beacon.protocol.IdentifyGroupProtocol
import com.dravavia.beacon.utils.GNBeaconHelper
import com.dravavia.bluetooth.utils.BleUtils
import com.dravavia.scan.GNScanWrapper
import com.dravavia.scan.bean.GNScanError
import com.dravavia.scan.bean.GNScanResult
import com.dravavia.scan.protocol.GNBleScanCallback
import com.dravavia.scan.protocol.GNScanAdvertiseProtocol
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Beacon exchange with "fast_config" devices: requests go out as advertisements (the protocol's
 * frame as 16-bit service UUIDs), answers come back as their beacons, found by the scan.
 */
object GNBeaconModelLayer {
    private const val TAG = "GNBeaconModelLayer"
    /** a pid that matches any product */
    private const val ANY_PID = 0xFFFF

    /**
     * A null dn means the match is by pid; otherwise pid is ignored and the device id decides.
     */
    private class Discovery(val dn: String?, val pid: Int, val cb: BeaconCallback)

    /**
     * Iteration in onBeacon works on a snapshot, so a scheduled removal during it does not disturb
     * the loop.
     */
    private val discoveries = CopyOnWriteArrayList<Discovery>()
    private val waiting = ConcurrentHashMap<GNBeaconProtocol, BeaconCallback>()

    private val scanProtocol = object : GNScanAdvertiseProtocol {
        override fun getIntention(): String = GNBlinkScanResult.INTENTION
        override fun getResult(scanResult: ScanResult): GNScanResult? = GNBeaconHelper.parseFromBytes(scanResult)
    }

    private val scanCallback = object : GNBleScanCallback<GNBlinkScanResult> {
        override fun getIntention(): String = GNBlinkScanResult.INTENTION
        override fun onLeScan(result: GNBlinkScanResult) = onBeacon(result)
        override fun onStop() {}
        override fun onError(error: GNScanError) {
            Log.d(TAG, "scan error $error")
        }
    }

    /**
     * The parser is registered when the object is first used, before any startScan can run.
     */
    init {
        GNScanWrapper.registerScanProtocol(scanProtocol)
    }

    private fun startScan() {
        GNScanWrapper.startScan(TAG, scanCallback)
    }

    private fun onBeacon(beacon: GNBlinkScanResult) {
        // A beacon that is not a bull beacon is dropped before both discovery matching and answer
        // matching.
        if (!beacon.isBullBeacon) return
        if (beacon.attrType == GNBeaconCmd.DEVICES_INFO) {
            val info = beacon.getDevicesInfo()
            if (info != null) {
                // Hex text "1A2B" becomes 6699. Text that is not hex gives null, and among pid
                // discoveries only ANY_PID ones then match.
                val pid = info.productId.toLongOrNull(16)
                discoveries.forEach { d ->
                    val match = if (d.dn != null) {
                        // A device-bound discovery matches when the normalized dn equals either
                        // the beacon's mac or the id carried inside the info.
                        BleUtils.toDeviceName(d.dn).let { it == beacon.mac || it == info.deviceName }
                    } else d.pid == ANY_PID || pid == d.pid.toLong()
                    if (match) d.cb.invoke(true, ObjectTool.asJson(info).put("dn", beacon.mac).put("rssi", beacon.rssi))
                }
            }
        }
        for ((protocol, cb) in waiting) {
            val (used, json) = protocol.parseReceiver(beacon)
            // Only the caller whose remove returns non-null invokes the callback. A request is
            // therefore answered once, even with concurrent beacons, and not at all after cancel.
            if (used && waiting.remove(protocol) != null) cb.invoke(true, json)
        }
    }

    private fun addDiscovery(d: Discovery, duration: Int) {
        discoveries.add(d)
        startScan()
        // With a duration of 0 or less the discovery stays until stopDiscovery or stopScan; expiry
        // removes only the entry and leaves the scan running.
        if (duration > 0) ThreadHelper.schedule({ discoveries.remove(d) }, duration.toLong())
    }

    /** Reports the DEVICES_INFO beacons of one device, for duration ms (0: until stopDiscovery). */
    fun discovery(dn: String, duration: Int, degree: Int, cb: BeaconCallback) =
        addDiscovery(Discovery(dn, ANY_PID, cb), duration)

    /** Reports the DEVICES_INFO beacons of one product's devices (0xFFFF: every product). */
    fun discovery(pid: Int, duration: Int, degree: Int, cb: BeaconCallback) =
        addDiscovery(Discovery(null, pid, cb), duration)

    fun identifyDevice(dn: String, duration: Int, degree: Int, cb: BeaconCallback?) =
        send(IdentifyDevicesProtocol(dn, duration, degree), cb)

    fun identifyGroup(duration: Int, degree: Int, errRange: Int, runtime: Int, pid: Int, cb: BeaconCallback?) =
        send(IdentifyGroupProtocol("", duration, degree, errRange, runtime, pid), cb)

    /**
     * Advertises the protocol's request for its duration; a protocol that expects an answer
     * waits for the matching beacon, the others are done once sent.
     */
    fun send(protocol: GNBeaconProtocol, cb: BeaconCallback?) {
        Log.d(TAG, "send ${protocol.TAG} to ${protocol.deviceName}")
        val sent = GNSendBeacon.send(protocol.getAdvertisingData(), protocol.duration)
        // A request that could not be advertised, or that expects no answer, completes at once
        // with the send result and null data.
        if (!sent || protocol.getResponseAttrType() == GNBeaconCmd.NO_CALLBACK) {
            cb?.invoke(sent, null)
            return
        }
        if (cb != null) waiting[protocol] = cb
        startScan()
    }

    /** Forgets a request still waiting for its answer, without calling it. */
    fun cancel(protocol: GNBeaconProtocol) {
        waiting.remove(protocol)
    }

    fun stopDiscovery(cmd: GNBeaconCmd) {
        if (cmd == GNBeaconCmd.DEVICES_INFO) discoveries.clear()
        // Waiting requests of that command type are dropped without their callbacks being called.
        waiting.keys.removeIf { it.getAttrType() == cmd }
    }

    fun cancelAddDevice(dns: List<Any>) {
        val names = dns.map { BleUtils.toDeviceName(it.toString()) }.toSet()
        // Both the given ids and each protocol's deviceName pass through BleUtils.toDeviceName
        // before comparing; dropped requests get no callback.
        waiting.keys.removeIf { BleUtils.toDeviceName(it.deviceName) in names }
    }

    fun stopScan() {
        discoveries.clear()
        waiting.clear()
        // Both kinds of listener are cleared before the advertiser and this tag's scan are
        // stopped.
        GNSendBeacon.stop()
        GNScanWrapper.stopScan(TAG)
    }
}
