package cn.com.dravavia.ble.ota.model

import cn.com.dravavia.ble.ota.OtaLog
import cn.com.dravavia.ble.ota.bean.FirmwareInfo
import cn.com.dravavia.ble.ota.bean.OTACode
import cn.com.dravavia.ble.ota.bean.OTADevice
import cn.com.dravavia.ble.ota.bean.OTAEvent
import cn.com.dravavia.ble.ota.utils.VersionUtils
import cn.com.dravavia.utils.ThreadHelper
import cn.com.dravavia.utils.callback.GNCallback
import com.dravavia.bluetooth.GnBle
import com.dravavia.bluetooth.callback.ConnectCallback
import com.dravavia.bluetooth.data.ConnectDevice
import com.dravavia.bluetooth.data.ConnectStatus
import com.dravavia.bluetooth.utils.BleUtils
import com.dravavia.protocol.ProtocolType
import com.dravavia.protocol.gatt.GNGattFileProtocol
import com.jeremyliao.liveeventbus.LiveEventBus
import androidx.lifecycle.Observer
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import java.util.UUID

/**
 * One device's firmware update: download (startOtaFlow), connect, then the firmware goes over
 * the GATT file protocol, whose progress and result become OTA events.
 */
class OTAManagerImpl(
    internal val mFirmwareInfo: FirmwareInfo,
    private val callback: (OTADevice, OTACode, Any?) -> Unit
) {
    internal val TAG = "OTAManagerImpl"
    internal var otaBin: ByteArray = ByteArray(0)
    @Volatile
    private var done = false
    private val device = OTADevice(
        BleUtils.macToDn(mFirmwareInfo.mac), VersionUtils.intVersionToStrVersion(mFirmwareInfo.version), mFirmwareInfo.modelType
    )

    private val progress = Observer<JSONObject> { json ->
        if (json.optString("mac") == mFirmwareInfo.mac && json.optString("type") == "progress") {
            emit(OTACode.UPDATE_PROGRESS, json.optJSONObject("result")?.optDouble("progress") ?: 0.0)
        }
    }

    private fun emit(code: OTACode, data: Any?) {
        if (done) return
        if (code == OTACode.OTA_COMPLETE || code == OTACode.OTA_FAIL || code == OTACode.OTA_CANCEL) {
            done = true
            LiveEventBus.get(ProtocolType.GATT_FILE.name, JSONObject::class.java).removeObserver(progress)
        }
        callback(device, code, data)
    }

    fun start() {
        ThreadHelper.launch(Dispatchers.IO) {
            startOtaFlow { event, data ->
                OtaLog.d(TAG, "$event $data")
                when (event) {
                    OTAEvent.DOWN_FILE_FAIL -> emit(OTACode.OTA_FAIL, data)
                    else -> emit(OTACode.valueOf(event.name), data)
                }
            }
        }
    }

    /** Connects to the device and sends it the firmware once connected. */
    internal fun startPhysicalConnect() {
        val mac = mFirmwareInfo.mac
        LiveEventBus.get(ProtocolType.GATT_FILE.name, JSONObject::class.java).observeForever(progress)
        GnBle.connect(ConnectDevice(mac, TAG), object : ConnectCallback {
            override fun onConnected() {
                GNGattFileProtocol.sendFile(mac, otaBin, 0xffff, GNCallback { body ->
                    emit(if (body.code == 200) OTACode.OTA_COMPLETE else OTACode.OTA_FAIL, body.result)
                })
            }

            override fun onConnectError(status: ConnectStatus) = emit(OTACode.OTA_FAIL, status.name)

            override fun onDisconnect() = emit(OTACode.OTA_FAIL, "disconnect")

            override fun onReceiverData(uuid: UUID, data: ByteArray?) = GNGattFileProtocol.onReceiver(mac, uuid, data)
        })
    }

    fun cancel() {
        emit(OTACode.OTA_CANCEL, null)
        GnBle.clearConnectCallback(TAG, mFirmwareInfo.mac)
    }
}
