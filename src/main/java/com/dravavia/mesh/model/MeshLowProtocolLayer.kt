/*
 * Coordinates a Bluetooth mesh session by keeping one connection layer per device name in
 * proxyLayers (ProvisionConnectLayer while a device is provisioned, ProxyConnectLayer for proxy
 * links) and passing messaging, key, group and node work to MelsaRelProxyLayer. Connecting and
 * provisioning run as background jobs whose ids are kept, so that disconnectProxy, stopProvision
 * and reset can cancel them. The isConnecting flag makes overlapping connect attempts fail fast.
 * Disconnect events from the event bus drop the matching layer and emit a "disconnected" MeshBody.
 * Replies to targeted messages are parsed through parseReceiverData, which also forwards them as
 * events.
 */
package com.dravavia.mesh.model

import cn.com.dravavia.utils.ObjectTool
import cn.com.dravavia.utils.ThreadHelper
import cn.com.dravavia.utils.callback.GNCallback
import cn.com.dravavia.utils.toJson

import com.dravavia.bluetooth.utils.BleUtils
import com.dravavia.mesh.MelsaRel
import com.dravavia.mesh.Log
import com.dravavia.mesh.bean.MeshBody
import com.dravavia.mesh.bean.MeshCode
import com.dravavia.mesh.connect.BasicProxyLayer
import com.dravavia.mesh.connect.ProvisionConnectLayer
import com.dravavia.mesh.connect.ProxyConnectLayer
import com.dravavia.mesh.listener.MeshCallback
import com.dravavia.mesh.listener.MeshConnectListener
import com.dravavia.mesh.listener.MeshMessageCallBack
import com.dravavia.mesh.listener.MeshProvisionConnectListener
import com.dravavia.mesh.listener.MeshResult
import com.dravavia.mesh.listener.OnCompleteListener
import com.dravavia.mesh.protocol.MeshProtocolParseHelper
import com.dravavia.mesh.sdk.MelsaRelNetWorkHelper
import com.dravavia.mesh.sdk.MeshScanHelper
import com.dravavia.mesh.utils.MeshUtils
import com.jeremyliao.liveeventbus.LiveEventBus

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

import qk.sdk.mesh.meshsdk.bean.ExtendedBluetoothDevice

class MeshLowProtocolLayer {

    internal val TAG = "MeshLowProtocolLayer"

    /** 需要管理的代理节点 */
    internal val proxyLayers = ConcurrentHashMap<String, BasicProxyLayer>()
    /**
     * Set to true while connectMeshNetwork is working. A second call made meanwhile is rejected.
     * reset and disconnectProxy clear it.
     */
    internal val isConnecting = AtomicBoolean(false)
    /**
     * Id of the last provisioning job from ThreadHelper.launch, passed to ThreadHelper.cancel. -1
     * means no job has been launched yet.
     */
    private var provisionThreadId = -1
    private var proxyThreadId = -1
    private val nextLayer = MelsaRelProxyLayer

    private var resetMeshId = 0

    init {
        LiveEventBus.get("BLE_DEVICES_DISCONNECT_EVENT", String::class.java).observeForever {
            // 释放资源
            Log.d(
                TAG,
                "mesh proxy by ${getConnectDeviceName()} status is ${isConnected()} "
            )
            // The type must be read before the layer is removed, because getConnectType looks the
            // device up in proxyLayers and would fall back to "connectStatus" once the entry is
            // gone.
            val type = getConnectType(BleUtils.toDeviceName(it))
            // The event is only emitted when a tracked layer existed and no connect is in
            // progress. Disconnects during a connect attempt, or for unknown devices, are ignored.
            if (proxyLayers.remove(BleUtils.toDeviceName(it)) != null && !isConnecting.get()) {

                val data = JSONObject().apply {
                    put("data", "disconnected")
                }
                val sendBody: MeshBody<JSONObject> = MeshBody(data, 200, mac = "", type = type)
                // mac is set after construction so that it carries the device name from the event
                // rather than the empty string.
                sendBody.mac = BleUtils.toDeviceName(it)
                MeshUtils.sendEvent(sendBody, "observeForever")
                MeshProtocolParseHelper.resetMiddleWare()
            }
        }
    }

    /** 重置节点网络 */
    @Synchronized
    fun resetMeshNetwork(
        orderId: String,
        call: MeshCallback<String>
    ) {
        Log.d(TAG, "resetMeshNetwork:$orderId")
        // The runnable is a single shared instance. Rescheduling it while active would overwrite
        // its orderId and callback, so a second reset is dropped while one is running.
        if (ThreadHelper.isActive(ObjectTool.getIdentityHashCode(resetNetworkRunnable))) {
            Log.d(TAG, "reset network is running!")
            return
        }
        resetNetworkRunnable.start(orderId, call)
    }

    private val resetNetworkRunnable = ResetNetworkRunnable()

    /**
     * Holds the orderId and callback between start and run. The callback gets code 200 on success
     * and 100 on failure.
     */
    class ResetNetworkRunnable : Runnable {
        private var call: MeshCallback<String>? = null
        private var orderId = ""
        fun start(orderId: String, call: MeshCallback<String>) {
            this.orderId = orderId
            this.call = call
            ThreadHelper.schedule(this@ResetNetworkRunnable)
        }

        override fun run() {
            MelsaRelNetWorkHelper.resetNetWork(orderId) { success ->
                call?.let { call ->
                    MeshBody(
                        "", if (success) 200 else 100
                    ).also { call.call(success, it) }
                }
                // The callback is cleared after use, so a repeated completion from resetNetWork
                // cannot notify the caller twice.
                call = null
            }
        }
    }

    fun resetSchema(call: MeshCallback<String>) {
        Log.d(TAG, "resetSchema")
        // resetSchemaTask runs on the IO dispatcher, off the caller's thread.
        ThreadHelper.launch(Dispatchers.IO) { resetSchemaTask(call) }
    }

    fun getUnicastAddress(dn: String): Int? {
        // The argument is converted with macToDn before the lookup. The result is null when the
        // layer has no address for that device.
        return nextLayer.getUnicastAddress(BleUtils.macToDn(dn)).also {
            Log.d(
                TAG, "getUnicastAddress:$it"
            )
        }
    }

    fun addMeshDevice(
        orderId: String, mac: String, pid: String, listener: MeshProvisionConnectListener
    ) {
        // 检查是否重复provision
        Log.d(TAG, "addMeshDevice")
        // Takes the first ProvisionConnectLayer in the map, if any. It is used both to block a
        // duplicate provisioning and to hand the previous device over.
        var provisionLayer = proxyLayers.filter { it.value is ProvisionConnectLayer }
            .map { it.value }.firstOrNull() as ProvisionConnectLayer?

        if (provisionLayer?.isProvision() == true) {
            Log.w(TAG, "Warning!!! Repeated provisioning ${provisionLayer?.device?.address} ...")
            return
        }

        provisionThreadId = ThreadHelper.launch {
            // 将前一个设备转移到代理里面
            provisionLayer?.apply {
                // When the provision layer is the only entry, it is rewrapped in place as a
                // ProxyConnectLayer under the same device name. With other layers present,
                // provisioning is stopped and migrateProxyLayers runs on IO instead.
                if (proxyLayers.size == 1) {
                    Log.d(TAG, "provision to proxy")
                    proxyLayers[BleUtils.toDeviceName(device.address)] = ProxyConnectLayer(this)
                } else {
                    stopProvision()
                    withContext(Dispatchers.IO) { migrateProxyLayers() }
                }
            }
            // A cached device is tried first. If it has no uuid, the devices found by the
            // provisioning scan are searched by mac.
            var device: ExtendedBluetoothDevice? = MeshUtils.findDevices(BleUtils.macToDn(mac))
            if (device?.uuid == null) {
                // 获取扫描到的配网设备
                device = MeshScanHelper.getProvisionDevices(mac)
            }
            if (device?.uuid != null) {
                Log.d(TAG, "找到缓存 开始直接连接 不扫描")
                // pid.toInt() throws NumberFormatException for a non-numeric pid inside the
                // launched job. In that case provisionFail is not called.
                provisionLayer = ProvisionConnectLayer(
                    orderId,
                    MelsaRelNetWorkHelper.appKey,
                    MelsaRelNetWorkHelper.networkKey,
                    device!!,
                    pid.toInt(),
                    provisionListener(listener)
                )
                // The new layer is registered before startProvision, so a disconnect event for
                // this device during provisioning can find and remove it.
                proxyLayers[BleUtils.toDeviceName(device!!.address)] = provisionLayer!!
                provisionLayer?.startProvision()
            } else {
                Log.d(TAG, "provision fail,not find device ${device?.toJson()}")
                listener.provisionFail(mac)
            }
        }
    }

    fun disConnect() {
        Log.d(TAG, "disConnect")
        // Cancels the tracked jobs and clears the connecting flag before the scan and the shared
        // link are stopped.
        reset()
        MeshScanHelper.stopScan()
        nextLayer.disConnect()
        nextLayer.destroyProvisioningData(null)
    }

    fun subData(deviceName: String, listener: (MeshBody<JSONObject>) -> Unit) {
        Log.d(TAG, "subData:$deviceName")
        // Unknown device names are ignored. The subscription itself goes to nextLayer and is not
        // bound to deviceName.
        val proxyLayer = proxyLayers[deviceName] ?: return
        // 只接收当选代理节点数据
        if (proxyLayer is ProxyConnectLayer && !proxyLayer.isProxy()) {
            Log.d(TAG, "subData -- 非代理节点 无需订阅")
            return
        }
        Log.d(TAG, "subData -- 开始订阅组播")
        nextLayer.subData(this.subDataHandler(listener))
    }

    /**
     * 连接到mesh网络
     * @param address 代理节点的蓝牙Mac地址
     */
    fun connectMeshNetwork(address: String, isProxy: Boolean, listener: MeshConnectListener) {
        Log.d(TAG, "connectMeshNetwork:address($address) isProxy($isProxy) ")
        // Proxy-mode callers get no callback when busy. Only non-proxy callers receive
        // DEVICE_BUSY.
        if (isConnecting.get()) {
            Log.d(TAG, "连接中,请勿重复操作")
            if (!isProxy) listener.connectError(null, MeshCode.DEVICE_BUSY)
            return
        }
        // With fewer than two known nodes (for example 0 or 1), no proxy connect is attempted and
        // NO_MESH_NODE is reported.
        if (nextLayer.getAllNode().size < 2) {
            Log.d(TAG, "节点设备为空,无法连接代理")
            listener.connectError(null, MeshCode.NO_MESH_NODE)
            return
        } else {
            if (isConnected(address)) {
                // An empty address means the shared connection, so the device comes from the first
                // tracked layer.
                val connectDevice = if (address.isEmpty()) getConnectDevice()
                else proxyLayers[BleUtils.toDeviceName(address)]?.connectDevice
                Log.d(TAG, "已连接,请勿重复操作")
                connectDevice?.let {
                    Log.d(TAG, "已连接,通知连接成功")
                    // This early return happens before isConnecting is set, so the flag needs no
                    // reset.
                    listener.onConnected(it)
                    return
                } ?: Log.d(TAG, "已连接,但获取链接设备失败")
            }
        }
        isConnecting.set(true)
        var proxyLayer = proxyLayers[BleUtils.toDeviceName(address)]
        // A missing or disconnected layer is dropped and replaced by a fresh ProxyConnectLayer.
        // The new one is not put into proxyLayers here.
        if (proxyLayer == null || !proxyLayer.isConnected()) {
            proxyLayers.remove(BleUtils.toDeviceName(address))
            proxyLayer = ProxyConnectLayer(
                MelsaRelNetWorkHelper.appKey, MelsaRelNetWorkHelper.networkKey, isProxy
            )
        }

        if (proxyLayer.isConnected()) {
            Log.d(TAG, "已连接,请勿重复操作")
            // On both early successes below, isConnecting is reset before returning, since it was
            // set just above.
            proxyLayer.connectDevice?.let {
                isConnecting.set(false)
                Log.d(TAG, "已连接,通知连接成功")
                listener.onConnected(it)
                return
            }
        }

        // 直连网关的时候,从内存获取
        if (address.isEmpty() && isConnected()) {
            val connectDevice = getConnectDevice()
            connectDevice?.let {
                proxyLayer.device = it
                isConnecting.set(false)
                Log.d(TAG, "已连接,使用配网节点")
                listener.onConnected(it)
                return
            }
        }

        // The job id is kept so that disconnectProxy or reset can cancel this connect attempt.
        proxyThreadId = ThreadHelper.launch {
            connectMeshNetworkTask(address, this@MeshLowProtocolLayer, listener, proxyLayer)
        }
    }

    /** 获取已连接的节点 */
    private fun getConnectDevice() = proxyLayers.values.firstOrNull()?.connectDevice

    /**
     * 断开代理
     */
    fun disconnectProxy(mac: String) {
        Log.d(TAG, "disconnectProxy")
        // An empty mac disconnects the shared nextLayer link. Otherwise only that device's layer
        // is disconnected.
        if (mac.isEmpty()) {
            nextLayer.disConnect()
        } else {
            proxyLayers[BleUtils.toDeviceName(mac)]?.disconnect()
        }
        // Cancelling the job and clearing the flag lets a later connectMeshNetwork start again.
        ThreadHelper.cancel(proxyThreadId)
        isConnecting.set(false)
    }

    /**
     * 停止配网
     */
    fun stopProvision() {
        Log.d(TAG, "user stopProvision")
        // Every ProvisionConnectLayer in the map is stopped, not only the most recent one.
        proxyLayers.entries.forEach {
            if (it.value is ProvisionConnectLayer) (it.value as ProvisionConnectLayer).stopProvision()
        }
        ThreadHelper.cancel(provisionThreadId)
    }

    /**
     * 重置节点,(清网)
     */
    fun resetNode(mac: String, callback: OnCompleteListener) {
        nextLayer.resetNode(mac, callback)
    }

    /**
     * 发送mesh数据
     */
    fun sendMeshMessage(
        deviceName: String,
        elementIndex: Int,
        opcode: String,
        paramHex: String?,
        callback: MeshMessageCallBack,
        retry: Boolean = true,
        timeoutMillis: Long = 5000L,
        msgId: String?
    ) {
        nextLayer.sendTargetDeviceMessage(
            deviceName, elementIndex, opcode, paramHex, callback, retry, timeoutMillis, msgId
        )
    }

    /**
     * 发送mesh数据
     */
    fun sendTargetDeviceMessage(
        deviceName: String,
        elementIndex: Int,
        opcode: String,
        paramHex: String?,
        timeoutMillis: Long,
        callback: MeshCallback<JSONObject>,
        msgId: String? = null
    ) {
        // On failure, the result's own MeshBody is passed through. On success, the reply is
        // parsed, and parseReceiverData also emits it as an event because sendEvent defaults to
        // true. Retry is always on in this overload.
        nextLayer.sendTargetDeviceMessage(
            deviceName, elementIndex, opcode, paramHex, {
                if (it.isFail) {
                    callback.call(it.isSuccess, it.getMeshBody())
                } else {
                    callback.call(
                        it.isSuccess, parseReceiverData(it)
                    )
                }
            }, true, timeoutMillis, msgId
        )
    }

    /**
     * 发送mesh数据
     */
    fun sendTargetDeviceMessage(
        deviceName: String,
        elementIndex: Int,
        opcode: String,
        paramHex: String?,
        callback: MeshCallback<JSONObject>
    ) {
        // Uses a 5000 ms timeout and no msgId.
        sendTargetDeviceMessage(
            deviceName, elementIndex, opcode, paramHex, 5000L, callback
        )
    }

    /**
     * 发送mesh数据
     */
    fun sendTargetDeviceMessage(
        deviceName: String,
        elementIndex: Int,
        opcode: String,
        params: List<Pair<String, String>>?,
        callback: MeshCallback<JSONObject>
    ) {
        // The same success/failure mapping as above, but the timeout and retry are left to
        // nextLayer's defaults for the list-parameter form.
        nextLayer.sendTargetDeviceMessage(
            deviceName, elementIndex, opcode, params, callback = {
                if (it.isFail) {
                    callback.call(it.isSuccess, it.getMeshBody())
                } else {
                    callback.call(it.isSuccess, parseReceiverData(it))
                }
            })
    }

    fun sendGroupMessage(address: Int, opcode: String, sendHexAttr: String, sendCount: Int) {
        nextLayer.sendGroupMessage(address, opcode, sendHexAttr, sendCount)
    }

    /** 设置添加网络key */
    fun createNetworkKey(networkKey: String, appKey: String?, call: (Boolean) -> Unit) {
        nextLayer.createNetworkKey(networkKey, appKey, call)
    }

    fun setCurrentNetWorkKey(networkKey: String) {
        nextLayer.setCurrentNetWorkKey(networkKey)
    }

    fun deleteMeshDevice(
        orderId: String, mac: String, elementNumber: String, callback: OnCompleteListener
    ) {
        nextLayer.deleteMeshDevice(orderId, mac, elementNumber, callback)
    }

    fun isConnected(mac: String? = ""): Boolean {
        Log.d(TAG, "isConnected:mac($mac)")
        // A null or empty mac asks about the shared link. A device with no tracked layer counts as
        // not connected.
        return if (mac.isNullOrEmpty()) nextLayer.isConnected()
        else proxyLayers[BleUtils.toDeviceName(mac)]?.isConnected() ?: false
    }

    fun removeGroup(address: String) {
        nextLayer.removeGroup(address)
    }

    fun resetMeshDevice(address: String, callback: GNCallback<Boolean>) {
        nextLayer.resetMeshDevice(address, callback)
    }

    /**
     * 接收到的返回值解析
     */
    internal fun parseReceiverData(
        meshResult: MeshResult, sendEvent: Boolean = true
    ): MeshBody<JSONObject> {
        Log.d(TAG, "toParseData: data:$meshResult")
        val data = meshResult.data
        val mac = meshResult.mac
        // A null mac yields an empty device name, so the emitted body has an empty mac.
        val name = mac?.let { BleUtils.toDeviceName(it) } ?: ""
        val meshBody = MeshProtocolParseHelper.parseReceiver(data, meshResult.elementIndex)
        val event: String? = MelsaRel.getMeshEventName()
        val dn = BleUtils.toDeviceName(name)
        // Every parsed reply is tagged with code 200 and type "propertie", together with the
        // current mesh event name, which may be null.
        val sendBody = MeshBody(
            meshBody, 200, mac = dn, type = "propertie", eventName = event
        )
        Log.d(TAG, "sendReData 发送数据到RN=>" + MelsaRel.getMeshEventName() + " body=$sendBody")
        if (sendEvent) MeshUtils.sendEvent(sendBody, "parseData")
        return sendBody
    }

    /**
     * Cancels both tracked jobs. It does not disconnect any layer itself.
     */
    private fun reset() {
        isConnecting.set(false)
        ThreadHelper.cancel(provisionThreadId)
        ThreadHelper.cancel(proxyThreadId)
    }

    /** 获取连接的名字 */
    fun getConnectDeviceName(): String = BleUtils.toDeviceName(getConnectDevice()?.address ?: "")

    fun generateTid(): String {
        return nextLayer.generateTid()
    }

    /** 获取链接的方式 */
    fun getConnectType(deviceName: String): String {
        // Devices with no layer, and ProvisionConnectLayer entries, report "connectStatus". Only a
        // ProxyConnectLayer that is not the elected proxy reports "directStatus".
        val basicProxyLayer = proxyLayers[deviceName] ?: return "connectStatus"

        return if (basicProxyLayer is ProxyConnectLayer) {
            if (basicProxyLayer.isProxy()) "connectStatus" else "directStatus"
        } else {
            "connectStatus"
        }
    }

}
