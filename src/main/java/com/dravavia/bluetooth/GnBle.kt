package com.dravavia.bluetooth

import android.app.Application
import cn.com.dravavia.ble.ota.bean.FirmwareInfo
import cn.com.dravavia.ble.ota.bean.OTACode
import cn.com.dravavia.ble.ota.bean.OTADevice
import cn.com.dravavia.ble.ota.model.OTAManagerImpl
import cn.com.dravavia.gnblelib.modules.lock.GNLockScanAdvertiseProtocol
import com.dravavia.bluetooth.callback.ConnectCallback
import com.dravavia.bluetooth.callback.GattConnectCallback
import com.dravavia.bluetooth.data.ConnectDevice
import com.dravavia.bluetooth.manager.GattManager
import com.dravavia.bluetooth.receiver.BlueReceiver
import com.dravavia.bluetooth.scan.GNBISScanProtocol
import com.dravavia.bluetooth.utils.BleLog
import com.dravavia.gatt.GnGattAgent
import com.dravavia.scan.GNScanWrapper

/**
 * The BLE facade: options, the GATT links of GattManager, and OTA.
 */
object GnBle {
    private const val TAG = "GnBle"

    data class BleOption(
        val openLog: Boolean = false,
        val otaLog: Boolean = true,
        val retryTimes: Int = 3,
        val checkCache: Boolean = true,
        val connectScanTimeOut: Long = 30000L,
        val connectGattTimeOut: Long = 10_000L,
        val bleEventName: String = "BleBtModel",
        val bleEventKey: String = "BleBtModel"
    )

    private var option = BleOption()
    private var ota: OTAManagerImpl? = null

    /** How long a one-shot device answer is waited for. */
    val eventTimeout: Long = 10_000L

    fun init(app: Application, option: BleOption) {
        this.option = option
        BleLog.log(TAG, "init $option")
        // The advertisement parsers of the BLE stack (the last registered parses first, so the
        // lock's 20-byte record is taken before the general one); mesh registers its own.
        GNScanWrapper.registerScanProtocol(GNBISScanProtocol())
        GNScanWrapper.registerScanProtocol(GNLockScanAdvertiseProtocol())
        // Registers itself for the adapter's state and ACL events.
        BlueReceiver(app)
        GnGattAgent.init(app)
    }

    fun getOption(): BleOption = option

    fun connect(device: ConnectDevice, callback: ConnectCallback) = GattManager.connect(device, callback)

    fun connect(device: ConnectDevice, callback: GattConnectCallback) =
        GattManager.connect(device, callback.forDevice(device.mac))

    fun write(address: String, data: ByteArray) = GattManager.write(address, data)

    fun write(address: String, data: ByteArray, needResponse: Boolean, startIndex: Int) =
        GattManager.write(address, data, needResponse, startIndex)

    fun writeNoResp(address: String, data: ByteArray) = GattManager.writeNoResp(address, data)

    /**
     * Sends header + payload as one frame on the device's secured channel; the header's length
     * byte (byte 3) is set to the payload's size.
     */
    fun writeNoRespEncrypted(address: String, header: ByteArray, payload: ByteArray) {
        val frame = header.copyOf()
        if (frame.size > 3) frame[3] = payload.size.toByte()
        GattManager.writeNoResp(address, frame + payload)
    }

    fun isConnected(address: String): Boolean = GattManager.isConnected(address)

    fun disconnected(address: String?) = GattManager.disconnected(address)

    fun addCallback(tag: String, address: String, callback: ConnectCallback) =
        GattManager.addCallback(tag, address, callback)

    fun removeCallback(tag: String, address: String) = GattManager.clearConnectCallback(tag, address)

    fun clearConnectCallback(tag: String, address: String) = GattManager.clearConnectCallback(tag, address)

    fun clearMessageQueue(address: String) = GattManager.clearMessageQueue(address)

    fun getConnectDevice(address: String): ConnectDevice? = GattManager.getConnectDevice(address)

    fun getAllConnectDevice(): List<String> = GattManager.getAllConnectDevice()

    /** Downloads the firmware and sends it to the device over the GATT file protocol. */
    fun startOTA(info: FirmwareInfo, callback: (OTADevice, OTACode, Any?) -> Unit) {
        ota?.cancel()
        ota = OTAManagerImpl(info, callback).also { it.start() }
    }

    fun cancelOTA() {
        ota?.cancel()
        ota = null
    }
}
