package cn.com.dravavia.ble.model

import cn.com.dravavia.utils.ObjectTool
import cn.com.dravavia.utils.callback.GNCallback
import com.dravavia.bluetooth.GnBle
import com.dravavia.bluetooth.utils.BleUtils
import com.dravavia.gatt.GnGattAgent
import com.dravavia.gatt.model.GnGattModel
import com.dravavia.protocol.GNProtocolManager
import com.dravavia.protocol.ProtocolType
import com.dravavia.protocol.bleconfig.GNBleConfigProtocol
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import org.json.JSONObject

/**
 * The older JS BLE API (BleBTAgent) on the GATT model of the stack.
 */
class IBleBtModel private constructor() {
    private val model = GnGattModel()

    companion object {
        private val INSTANCE by lazy { IBleBtModel() }

        @JvmStatic
        fun getInstance() = INSTANCE
    }

    fun addBleDevice(type: String, pids: ReadableArray, cb: BleCallback) =
        model.addBleDevice(type, pids.toArrayList()) { cb.call(it.code, ObjectTool.stringify(it.result)) }

    fun stopScan() = model.stopScan()

    fun disconnect(mac: String) = model.disconnect(mac.ifEmpty { null })

    fun connectDeviceWithMac(mac: String, cb: BleCallback) {
        val pid = GnBle.getConnectDevice(mac)?.pid ?: 0
        model.connectDeviceWithMac(mac, pid) { cb.call(it.code, BleUtils.macToDn(mac)) }
    }

    fun notifyAddBleDeviceResult(mac: String, result: Int, cb: BleCallback) =
        model.notifyAddBleDeviceResult(mac, result) { cb.call(it.code, "") }

    fun isConnected(mac: String) = GnBle.isConnected(mac)

    fun sendMessageWithMac(mac: String, opcode: String, params: ReadableMap, cb: BleCallback) {
        @Suppress("UNCHECKED_CAST")
        model.sendMessageWithMac(mac, opcode, params.toHashMap() as HashMap<String, Any>) { code, data -> cb.call(code, data) }
    }

    fun getDeviceFirmwareVersionWithMac(mac: String, cb: BleCallback) =
        GnGattAgent.getDeviceFirmwareVersionWithMac(mac, GNCallback { cb.call(it.code, (it.result ?: JSONObject()).toString()) })

    fun sendWifiWithMac(mac: String, ssid: String, pwd: String) {
        val protocol = GNProtocolManager.getProtocol(ProtocolType.GATT_CONFIG) as GNBleConfigProtocol
        protocol.setWifiInfo(mac, GnBle.getConnectDevice(mac)?.pid ?: 0, ssid, pwd)
    }
}
