/*
 * Provisions queued device ids one at a time. next takes the head of the queue, sends it a config
 * request through GNBeaconModelLayer and schedules a timeout. finish is reached by whichever comes
 * first, the answer or the timeout; it reports to the listener and starts the next id. current
 * holds the single request in flight, and every state change is synchronized on the object.
 */
package com.dravavia.beacon.model

import cn.com.dravavia.utils.HexUtil
import cn.com.dravavia.utils.ThreadHelper
import com.dravavia.beacon.AddDevicesProvisionListener
import com.dravavia.beacon.layer.GNBeaconModelLayer
import com.dravavia.beacon.protocol.GNBeaconCmd
import com.dravavia.beacon.protocol.ProtocolConfigResources
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Adds beacon devices one after another: each gets a config request, and its CONFIG_RESPONSE
 * beacon (or the request's end without one) is its result.
 */
object GNBeaconBatchProvisionModel {

    private class ConfigProtocol(dn: String) : ProtocolConfigResources(dn) {
        override fun getAttrType(): GNBeaconCmd = GNBeaconCmd.CONFIG_RESOURCES

        /** the last three bytes of the device's id */
        override fun getPayload(): ByteArray = HexUtil.hexStr2Bytes(deviceName.takeLast(6))
    }

    private val queue = ConcurrentLinkedQueue<String>()
    private var listener: AddDevicesProvisionListener? = null
    private var current: ConfigProtocol? = null
    private var timeoutId = 0

    @Synchronized
    fun startProvision(dns: List<Any>, listener: AddDevicesProvisionListener) {
        this.listener = listener
        // Ids already waiting in the queue are skipped; the id currently in flight is not checked
        // here.
        dns.map { it.toString() }.filter { it !in queue }.forEach { queue.add(it) }
        if (current == null) next()
    }

    @Synchronized
    fun cancelAddDevice(dns: List<Any>) {
        val names = dns.map { it.toString() }
        queue.removeAll(names.toSet())
        current?.takeIf { it.deviceName in names }?.let {
            GNBeaconModelLayer.cancel(it)
            ThreadHelper.cancel(timeoutId)
            current = null
            next()
        }
    }

    @Synchronized
    private fun next() {
        val dn = queue.poll() ?: return
        val protocol = ConfigProtocol(dn)
        current = protocol
        // The timeout equals the request's own advertising duration and reports failure with null
        // data.
        timeoutId = ThreadHelper.schedule({ finish(protocol, false, null) }, protocol.duration.toLong())
        GNBeaconModelLayer.send(protocol) { ok, json -> finish(protocol, ok, json) }
    }

    @Synchronized
    private fun finish(protocol: ConfigProtocol, ok: Boolean, json: org.json.JSONObject?) {
        // The identity check turns the later of answer and timeout into a no-op, so each device is
        // reported once.
        if (current !== protocol) return
        ThreadHelper.cancel(timeoutId)
        GNBeaconModelLayer.cancel(protocol)
        current = null
        listener?.onResult(protocol.deviceName, ok, json)
        next()
    }
}
