/*
 * Bridges app requests to the BLE stack and reports the outcomes as JSON. Scan, add-device and
 * connect requests are handed to the scan wrappers or to a single shared GnGattModel, and their
 * results are emitted through GnGattEventHelper. Messages go straight to a caller's callback, with
 * a timer and an atomic flag so that the callback fires once. OTA progress and Bluetooth on/off
 * changes are likewise reshaped into event objects. The firmware-version query registers its reply
 * listener before writing the request, so a fast reply is still caught.
 */
package com.dravavia.gatt

import android.bluetooth.BluetoothAdapter
import android.content.Context

import cn.com.dravavia.ble.model.BleModel
import cn.com.dravavia.ble.ota.bean.FirmwareInfo
import cn.com.dravavia.ble.ota.bean.OTACode
import cn.com.dravavia.ble.ota.utils.VersionUtils
import cn.com.dravavia.gnblelib.utils.LocationUtils
import cn.com.dravavia.utils.ArrayTool
import cn.com.dravavia.utils.DigitalUtils
import cn.com.dravavia.utils.ObjectTool
import cn.com.dravavia.utils.ThreadHelper
import cn.com.dravavia.utils.callback.GNAckManager
import cn.com.dravavia.utils.callback.GNBody
import cn.com.dravavia.utils.callback.GNCallback
import cn.com.dravavia.utils.eventbus.GnEventBus
import cn.com.dravavia.utils.log.GNSmartLog

import com.dravavia.beacon.GNBeaconWrapper
import com.dravavia.bluetooth.GnBle
import com.dravavia.bluetooth.bean.ReceiverBean
import com.dravavia.bluetooth.callback.ConnectCallback
import com.dravavia.bluetooth.data.ConnectDevice
import com.dravavia.bluetooth.data.ConnectStatus
import com.dravavia.bluetooth.utils.BleMessageFactory
import com.dravavia.bluetooth.utils.BleUtils
import com.dravavia.gatt.helper.GnGattEventHelper
import com.dravavia.gatt.listener.GnBleCallback
import com.dravavia.gatt.listener.GnBleResult
import com.dravavia.gatt.model.GnGattModel
import com.dravavia.mesh.protocol.scan.MelsaRelProvisionScanProtocol
import com.dravavia.scan.GNScanWrapper
import com.dravavia.scan.bean.GNScanError
import com.dravavia.scan.bean.GNScanResult
import com.dravavia.scan.protocol.GNBleScanCallback
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

import org.json.JSONArray
import org.json.JSONObject

import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Stateful facade: each instance owns one GnGattModel and, on construction, subscribes to
 * Bluetooth adapter state changes.
 */
@Suppress("unused")
class GnGatt {
    private val TAG = "GnGattModel"
    /**
     * Shared by addBleDevice, stopAddBleDevice, connectDevice, notifyAddBleDeviceResult and
     * sendMessageWithMac, so the add-device flow keeps its state across these calls.
     */
    private val model = GnGattModel()

    init {
        // Subscribes as soon as the object is built, so phone Bluetooth changes are reported even
        // if init(context) is never called.
        GnEventBus.observeForever<Int>("BLUETOOTH_ACTION_STATE_CHANGED") {
            val state = it as Int
            val jsonObject = JSONObject()
            when (state) {
                // On power-off, every device GnBle still lists as connected first gets its own
                // "disconnect" event with code 100, and only then is the phone status event sent.
                BluetoothAdapter.STATE_OFF -> {
                    //通知 app 蓝牙关闭
                    Log.d(TAG, "蓝牙关闭;通知断开连接(通知所有的已连接设备)")
                    jsonObject.put("enable", 0)
                    jsonObject.put("state", 0)
                    val connectDevice = GnBle.getAllConnectDevice()
                    connectDevice.forEach { device ->
                        val result = GnBleResult("disconnect", BleUtils.toDeviceName(device), "", code = 100)
                        GnGattEventHelper.sendGattEvent(result, "BLUETOOTH_ACTION_STATE_CHANGED")
                    }
                }

                BluetoothAdapter.STATE_ON -> {
                    Log.d(TAG, "蓝牙开启;")

                    //通知app 蓝牙开启
                    jsonObject.put("enable", 1)
                    jsonObject.put("state", 1)
                }
            }
            // Intermediate states such as turning on or off leave the object empty, so no
            // phone_ble_status event is sent for them.
            if (jsonObject.length() > 0) {
                val result = GnBleResult("phone_ble_status", "", jsonObject, code = 200)
                GnGattEventHelper.sendGattEvent(result, "BLUETOOTH_ACTION_STATE_CHANGED")
            }
        }
    }

    fun init(context: Context) {
        Log.d(TAG, "蓝牙模块启动完成")
    }

    /**
     * 开始查找蓝牙设备 选择性绑定
     *
     * @param tag 蓝牙查找的意向
     */
    fun startFindUnBindDevice(tag: String, onlyBull: Boolean) {
        LocationUtils.updateLocation()

        // Listens for three intentions at once, while the callback itself reports BIS_SCAN_RESULT;
        // each hit is serialized and forwarded as a scan event, and errors and stop are ignored.
        GNScanWrapper.startScan(tag,
            arrayOf(MelsaRelProvisionScanProtocol.intention, "BLUE_LOCK_SCAN_RESULT", "BIS_SCAN_RESULT"),
            object : GNBleScanCallback<GNScanResult> {
                override fun getIntention(): String = "BIS_SCAN_RESULT"

                override fun onError(errorCode: GNScanError) {
                }

                override fun onLeScan(result: GNScanResult) {
                    val json = ObjectTool.asJson(result)
                    GnGattEventHelper.sendScanEvent(json)
                }

                override fun onStop() {
                }
            })
    }

    /**
     * The tag must match the one passed to startFindUnBindDevice; all three scanners are stopped
     * with it, and location updates end as well.
     */
    fun stopScan(tag: String) {
        LocationUtils.unregister()
        GNScanWrapper.stopScan(tag)
        MelsaRelProvisionScanProtocol.stopScan(tag)
        GNBeaconWrapper.stopScan(tag)
    }

    /**
     * 添加蓝牙设备 指定pids 对应的产品pid
     *
     * @param pids 指定的蓝牙扫描指定类型对应的产品pid
     */
    fun addBleDevice(pids: List<Any?>) {
        // Every result of the add flow is forwarded unchanged as an "addBleDevice" event.
        model.addBleDevice("", pids) {
            GnGattEventHelper.sendGattEvent(it, "addBleDevice")
        }
    }

    /**
     * 停止添加蓝牙设备, 断开连接
     */
    fun stopAddBleDevice() {
        model.stopScan()
        model.disconnect(null)
    }

    /**
     * 连接该设备
     *
     * @param pid  与app交互的产品pid
     * @param mac  设备的macAddress
     */
    fun connectDevice(pid: String, mac: String?) {
        // A null mac becomes an empty string, and pid must be a plain integer string, because
        // "12.0" makes toInt throw NumberFormatException.
        model.connectDeviceWithMac(mac.orEmpty(), pid.toInt()) {
            GnGattEventHelper.sendGattEvent(it, "connectDevice")
        }
    }

    /**
     * A blank mac returns silently with no event, and state is truncated, so 1.9 becomes 1.
     */
    fun notifyAddBleDeviceResult(mac: String?, state: Double) {
        if (mac.isNullOrBlank()) {
            return
        }
        model.notifyAddBleDeviceResult(mac, state.toInt()) {
            GnGattEventHelper.sendGattEvent(it, "notifyAddBleDeviceResult")
        }
    }

    /**
     * 断开设备
     *
     * @param mac 设备的mac
     */
    fun disconnectDevice(mac: String?) {
        GnBle.disconnected(mac)
    }

    /**
     * 判断该设备是否处于已连接状态
     *
     * @return true 表示已经连接
     */
    fun isConnected(mac: String?): Boolean {
        // A null mac yields false without querying GnBle.
        return mac?.let { GnBle.isConnected(it) } ?: false
    }

    /**<p>向设备发送透传数据</p>
     *
     * @param mac macAddress
     * @param param 透传数据
     * @param call 回调函数
     */
    fun sendBubblingMessage(mac: String?, param: HashMap<String, Any>, call: GnBleCallback<JSONObject>) {
        Log.e(TAG, "sendMessageWithMac:mac=$mac;param$param")
        // The first map key becomes the "type" of the reply; an empty map throws
        // NoSuchElementException before any callback runs.
        val key = param.keys.iterator().next()
        if (mac.isNullOrEmpty() || key.isEmpty()) {
            callFail(call, mac.orEmpty(), key, JSONObject(), "no param")
            return
        }
        if (!GnBle.isConnected(mac)) {
            callFail(call, mac, key, JSONObject(), "device is disconnect")
            return
        }
        //发送消息：3秒没回包算超时
        val done = AtomicBoolean(false)
        val schedule = ThreadHelper.schedule({
            if (done.compareAndSet(false, true)) {
                Log.d(TAG, "sendMessageWithMac:超时")
                callFail(call, mac, key, JSONObject(), "timeout")
            }
        }, 3000)
        // Cancelling the timer is only an optimisation; if the timer has already fired, the flag
        // still stops a second callback.
        BleModel.sendBubblingMessageWith(mac, param) { code, data ->
            ThreadHelper.cancel(schedule)
            Log.d(TAG, "data:$data")
            if (done.compareAndSet(false, true)) {
                call.call(toGnBleResult(JSONObject(data), mac, key, code, "success"))
            }
        }
    }

    /**
     * 向设备发送一条消息
     *
     * @param mac    mac
     * @param opcode opcode
     * @param param  参数
     * @param call   回调
     */
    fun sendMessageWithMac(mac: String?, opcode: String?, param: HashMap<String, Any>, call: GnBleCallback<JSONObject>) {
        // Same once-only pattern as sendBubblingMessage, but it goes through the model with an
        // opcode, which must be non-blank, and it waits 2000 ms.
        Log.e(TAG, "sendMessageWithMac:mac=$mac;opcode=$opcode;param$param")
        val key = param.keys.iterator().next()
        if (mac.isNullOrBlank() || opcode.isNullOrBlank() || key.isEmpty()) {
            callFail(call, mac.orEmpty(), key, JSONObject(), "no param")
            return
        }
        if (!GnBle.isConnected(mac)) {
            callFail(call, mac, key, JSONObject(), "设备未连接")
            return
        }
        //发送消息：2秒没回包算超时
        val done = AtomicBoolean(false)
        val schedule = ThreadHelper.schedule({
            if (done.compareAndSet(false, true)) {
                Log.d(TAG, "sendMessageWithMac:超时")
                callFail(call, mac, key, JSONObject(), "timeout")
            }
        }, 2000)
        model.sendMessageWithMac(mac, opcode, param) { code, data ->
            ThreadHelper.cancel(schedule)
            Log.d(TAG, "data:$data")
            if (done.compareAndSet(false, true)) {
                call.call(toGnBleResult(JSONObject(data), mac, key, code, "success"))
            }
        }
    }

    /**
     * 开始蓝牙OTA升级
     *
     * @param firmwareInfo 升级的包信息
     */
    fun startOTA(firmwareInfo: HashMap<String, Any>) {
        // The map is round-tripped through JSON into FirmwareInfo; an empty string or a Gson
        // syntax error falls back to a FirmwareInfo built from empty strings and zeros.
        val json = ObjectTool.stringify(firmwareInfo)
        var info: FirmwareInfo? = null
        if (json.isNotEmpty()) {
            info = try {
                ObjectTool.gson.fromJson<FirmwareInfo>(json, object : TypeToken<FirmwareInfo>() {}.type)
            } catch (e: JsonSyntaxException) {
                GNSmartLog.e("gson error", e)
                null
            }
        }
        val firmwareInfo = info ?: FirmwareInfo("", "", 0, "", 0, 0)
        // Each OTA event becomes an "ota" event shaped as {mac, key, type, result}, where type is
        // "progress", "result" or "status" depending on the code.
        GnBle.startOTA(firmwareInfo) { device, otaCode, p ->
            Log.d(TAG, "startOTA otaEvent->$otaCode")
            val jsonObject = JSONObject()
            jsonObject.put("mac", device.deviceName)
            jsonObject.put("key", "BLE_OTA_MESSAGE")
            val result = JSONObject()
            result.put("version", device.version)
            result.put("type", device.modelType)
            result.put("code", 200)
            result.put("deviceName", device.deviceName)
            when (otaCode) {
                OTACode.UPDATE_PROGRESS -> {
                    Log.d(TAG, "startOTA updating ")
                    jsonObject.put("type", "progress")
                    // The progress argument must be a Double; with two decimals, 0.456 becomes
                    // "0.46", using the default locale's decimal separator.
                    val format = String.format("%.2f", p as Double)
                    result.put("progress", format)
                }

                // Completion is reported as type "result" with code 200 and a nested data object
                // that repeats version and model type.
                OTACode.OTA_COMPLETE -> {
                    Log.d(TAG, "startOTA updateComplete ")
                    val data = JSONObject()
                    data.put("version", device.version)
                    data.put("type", device.modelType)
                    result.put("code", 200)
                    result.put("data", data)
                    result.put("message", otaCode.descriptor)
                    jsonObject.put("type", "result")
                }

                // Failure keeps type "result" but replaces code 200 with the OTA code and adds its
                // descriptor.
                OTACode.OTA_FAIL -> {
                    Log.d(TAG, "startOTA updateException ")
                    jsonObject.put("type", "result")
                    result.put("code", otaCode.code)
                    result.put("message", otaCode.descriptor)
                }

                else -> {
                    jsonObject.put("type", "status")
                    result.put("code", otaCode.code)
                    result.put("message", otaCode.descriptor)
                }
            }
            jsonObject.put("result", result)
            GnGattEventHelper.sendGattEvent(jsonObject, "ota")
        }
    }

    /**
     * 中断OTA升级
     *
     * @param mac macAddress
     */
    fun cancelOTA(mac: String?) {
        GnBle.cancelOTA()
    }

    /**
     * 从BIS模式切换到GATT模式
     *
     * @param mac       macAddress
     */
    fun switchToGattService(mac: String?, pid: String?, call: GNCallback<JSONObject>) {
        if (mac == null || pid == null) {
            call.callGNCallback(false, JSONObject())
            return
        }
        // Only the connect outcome is reported: success gives true and an error gives false, while
        // a later disconnect or incoming data triggers nothing.
        GnBle.connect(ConnectDevice(mac, "switchToGattService", pid.toDouble().toInt()).apply {
            isGreenWay()
        }, object : ConnectCallback {
            override fun onConnected() {
                call.callGNCallback(true, JSONObject())
            }

            override fun onConnectError(status: ConnectStatus) {
                call.callGNCallback(false, JSONObject())
            }

            override fun onDisconnect() {
            }

            override fun onReceiverData(uuid: UUID, data: ByteArray?) {
            }
        })
    }

    /**
     * 获取设备信息
     *
     * @param mac  mac
     * @param call call
     */
    fun getDeviceFirmwareVersionWithMac(mac: String, call: GNCallback<JSONObject>) {
        // Reply parser: byte 0 is the command echo, and the four bytes starting at index 1 form
        // the integer version, which is turned into a version string; a null or short payload
        // reports failure.
        val future = fun(receiverBeam: ReceiverBean?) {
            val payload = receiverBeam?.payload
            if (payload == null || payload.size < 5) {
                call.callGNCallback(false, mac, JSONObject())
                return
            }
            val cmd = payload[0]
            val readSublist = ArrayTool.subArray(payload, 1, 5)
            val version = DigitalUtils.byteArrayToInt(readSublist)
            val json = JSONObject()
            json.put("type", cmd)
            val jsonArray = JSONArray()
            jsonArray.put(VersionUtils.intVersionToStrVersion(version))
            json.put("version", jsonArray)
            GNBody(json, 200).call(call)
        }
        // The listener for reply command 0x21 is registered before the 0x20 request is written, so
        // a fast reply cannot arrive unheard; the wait lasts up to 10000 ms.
        addAck(mac, 0x21, 10000L, future)
        //获取版本信息
        val body = BleMessageFactory().msgId(0).cmd(0x20.toByte()).payload(byteArrayOf(0)).build()
        GnBle.write(mac, body)
    }

    /**
     * 向设备添加一个回调
     *
     * @param mac     macAddress
     * @param command 用于生成唯一的tag
     * @param timeout 回调执行的时机
     * @param future  回调方法
     */
    private fun addAck(mac: String, command: Byte, timeout: Long, future: (ReceiverBean?) -> Unit) {
        // The tag depends only on the command, so for 0x21 it reads "GnGattModel:AddAck:33"; two
        // concurrent waits for the same command use the same tag.
        val tag = "$TAG:AddAck:$command"
        // GNAckManager receives the timeout and the future; the listener below completes the
        // returned wrapper instead of the raw future.
        val ackFuture = GNAckManager.addAck(tag, timeout, future)
        GnBle.addCallback(tag, mac, object : ConnectCallback {
            override fun onConnected() {
            }

            // Connection loss or a connect error completes the wait with null, which the caller's
            // future treats as failure.
            override fun onConnectError(status: ConnectStatus) {
                ackFuture.invoke(null)
            }

            override fun onDisconnect() {
                ackFuture.invoke(null)
            }

            // Invalid frames and frames for other commands are ignored; only the matching command
            // completes the wait and then removes this listener.
            override fun onReceiverData(uuid: UUID, data: ByteArray?) {
                val receiverBean = ReceiverBean(data)
                if (receiverBean.isInvalid) {
                    return
                }
                if (receiverBean.cmd == command) {
                    ackFuture.invoke(receiverBean)
                    GnBle.removeCallback(tag, mac)
                }
            }
        })
    }

    /**
     * Wraps a payload in the reply envelope; for example, key "k" and code 100 give {type:"k",
     * mac, result, code:100, message}.
     */
    private fun toGnBleResult(data: JSONObject, mac: String, key: String, code: Int, msg: String): JSONObject {
        return JSONObject().put("type", key).put("mac", mac).put("result", data).put("code", code).put("message", msg)
    }

    /**
     * Failures always carry code 100 and the given message, with an empty result object at every
     * call site.
     */
    private fun callFail(call: GnBleCallback<JSONObject>, mac: String, key: String, data: JSONObject, msg: String) {
        call.call(toGnBleResult(data, mac, key, 100, msg))
    }
}
