package com.dravavia.gatt.model

import cn.com.dravavia.utils.ObjectTool
import cn.com.dravavia.utils.ThreadHelper
import cn.com.dravavia.utils.callback.GNCallback
import com.dravavia.bluetooth.GnBle
import com.dravavia.bluetooth.bean.GNBISScanResult
import com.dravavia.bluetooth.callback.ConnectCallback
import com.dravavia.bluetooth.data.ConnectDevice
import com.dravavia.bluetooth.data.ConnectStatus
import com.dravavia.bluetooth.scan.GNBISScanCallback
import com.dravavia.bluetooth.utils.BleUtils
import com.dravavia.gatt.Log
import com.dravavia.gatt.listener.GnBleResult
import com.dravavia.protocol.GNProtocolManager
import com.dravavia.protocol.ProtocolType
import com.dravavia.protocol.bleconfig.BleConfigSDK
import com.dravavia.protocol.gatt.GNGattProtocol
import com.dravavia.scan.GNScanWrapper
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Adding GATT devices: scan for unbound devices of given pids, connect one, tell it the bind
 * result; and thing-model messages to a connected device.
 */
class GnGattModel {
    private val TAG = "GnGattModel"
    /** devices connected for adding, dropped by disconnect(null) */
    private val adding = CopyOnWriteArraySet<String>()
    /** the add scan's type, which stopScan stops */
    private var scanType = TAG

    fun addBleDevice(tag: String, pids: List<Any?>, cb: (GnBleResult) -> Unit) {
        val wanted = pids.mapNotNull { it?.toString()?.toDoubleOrNull()?.toInt() }.toSet()
        scanType = TAG + tag
        GNScanWrapper.startScan(scanType, object : GNBISScanCallback() {
            override fun onLeScan(result: GNBISScanResult) {
                if (result.pid in wanted && result.canAddDevice) {
                    cb(GnBleResult("addBleDevice", result.mac, ObjectTool.asJson(result)))
                }
            }
        })
    }

    fun stopScan() {
        GNScanWrapper.stopScan(scanType)
    }

    /** A null mac drops every device connected for adding. */
    fun disconnect(mac: String?) {
        if (mac == null) {
            adding.forEach { GnBle.disconnected(it) }
            adding.clear()
        } else {
            adding.remove(BleUtils.macToDn(mac))
            GnBle.disconnected(mac)
        }
    }

    fun connectDeviceWithMac(mac: String, pid: Int, cb: (GnBleResult) -> Unit) {
        val dn = BleUtils.macToDn(mac)
        // by device name: the scan cache that fills in a 0 pid is keyed by it
        val device = ConnectDevice(dn, TAG, pid, true)
        GnBle.connect(device, object : ConnectCallback {
            override fun onConnected() {
                adding.add(dn)
                // messages to the device are coded with its pid's schema, loaded as Jalbetro's connect does
                ThreadHelper.launch(Dispatchers.IO) {
                    (GNProtocolManager.getProtocol(ProtocolType.GATT) as GNGattProtocol).resetSchema(device.pid.toString())
                    cb(GnBleResult("connect", dn, "", 200))
                }
            }

            override fun onConnectError(status: ConnectStatus) {
                cb(GnBleResult("disconnect", dn, "", 100, status.name))
            }

            override fun onDisconnect() {
                adding.remove(dn)
                cb(GnBleResult("disconnect", dn, "", 100))
            }

            override fun onReceiverData(uuid: UUID, data: ByteArray?) {
            }
        })
    }

    /** Sends the final bind confirmation (cmd 0x14) with the app's result to the device. */
    fun notifyAddBleDeviceResult(mac: String, state: Int, cb: (GnBleResult) -> Unit) {
        if (!GnBle.isConnected(mac)) {
            cb(GnBleResult("notifyAddBleDeviceResult", BleUtils.macToDn(mac), "", 100, "device is disconnect"))
            return
        }
        BleConfigSDK.bindDevice(mac, state)
        cb(GnBleResult("notifyAddBleDeviceResult", BleUtils.macToDn(mac), "", 200))
    }

    fun sendMessageWithMac(mac: String, opcode: String, param: HashMap<String, Any>, cb: (Int, String) -> Unit) {
        val protocol = GNProtocolManager.getProtocol(ProtocolType.GATT) as GNGattProtocol
        Log.d(TAG, "sendMessageWithMac $mac $opcode")
        protocol.sendMessageWithMac(mac, opcode, param, GNCallback { body ->
            cb(body.code, (body.result ?: JSONObject()).toString())
        })
    }
}
