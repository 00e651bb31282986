/*
 * Drives one Bluetooth Wi-Fi provisioning session held as process-wide state. start records the
 * listener, marks the session pending, stores the parameters and connects through GnBle; its
 * callback turns connection changes and device replies into Event calls. sendWifiParam writes to
 * the address saved by start, so it has to follow start, while bindDevice writes to whatever mac
 * it is given. stop or release ends the session by dropping the listener and clearing the pending
 * flag, and stop also detaches the callback and disconnects.
 */
package com.dravavia.protocol.bleconfig

import cn.com.dravavia.utils.HexUtil
import com.blankj.utilcode.util.ArrayUtils
import com.dravavia.bluetooth.GnBle
import com.dravavia.bluetooth.callback.ConnectCallback
import com.dravavia.bluetooth.data.ConnectStatus
import com.dravavia.bluetooth.utils.BleUtils
import com.dravavia.protocol.Log
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

object BleConfigSDK {

    private const val TAG = "BleConfig"


    /**
     * Cleared by release; device replies are delivered through this field, so after release they
     * are dropped silently.
     */
    private var event: Event? = null
    private val isPending: AtomicBoolean = AtomicBoolean(false)

    //当前连接的蓝牙地址
    private var mAddress = ""

    fun start(param: BleSmartConfigParamBean, event: Event) {
        Log.d(TAG,"start:$param")
        this@BleConfigSDK.event = event
        isPending.set(true)
        configParam = param
        // The converted form stored here is the key later used by write, clearConnectCallback and
        // disconnected for this session.
        mAddress = BleUtils.macToDn(param.address)
        GnBle.connect(param.toConnectDevice(TAG), object : ConnectCallback {
            override fun onConnected() {
                Log.d(TAG,"连接设备成功")
                // Connection callbacks use the event passed to start, not the field, so after
                // release alone they still reach that listener.
                event.onConnected()
            }

            override fun onConnectError(status: ConnectStatus) {
                Log.d(TAG,"onConnectError")
                event.onError(ConfigError.ERROR_CONNECT_ERROR)
            }

            override fun onDisconnect() {
                Log.d(TAG,"onDisconnect")
                event.onError(ConfigError.ERROR_CONNECT_ERROR)
            }

            override fun onReceiverData(uuid: UUID, data: ByteArray?) {
                Log.d(TAG,"onReceiverData:${HexUtil.bytes2HexStr(data)}")
                if (data == null) return
                if (data.size < 4) return//长度不够
                // Reply layout: byte 1 is the command, byte 3 the value length, and the value
                // starts at byte 4; with data[3] = 2 the value is bytes 4 and 5. A null sub-array
                // ends handling.
                val value = ArrayUtils.subArray(data, 4, data[3] + 4) ?: return//直接返回值
                when (data[1].toInt()) {
                    SET_WIFI_STATUS -> {//设置wifi成功或失败
                        Log.d(TAG,"设置wifiSSID成功")
                        // Status sits in TLV type 0xf0 nested inside type 6; a missing tag gives
                        // null and counts as failure, like any first byte other than 1.
                        val v = BleConfigWifiHelper.getValue(value, byteArrayOf(6, 0xf0.toByte()))
                        if (v == null || v[0] != 1.toByte()) {//不等于1也认为配网失败
                            Log.d(TAG,"配网失败")
                            this@BleConfigSDK.event?.onError(ConfigError.ERROR_SET_WIFI_ERROR)
                        } else {
                            this@BleConfigSDK.event?.onSetWifSuccess();
                        }
                    }
                    CMD_DEVICE_COMPLETE -> {//下发配网结果，是否到达设备，
                        // Here the first byte of the raw value is read directly, with no TLV
                        // parsing.
                        if (value[0].toInt() == 1) {//等于1认为配网成功和是否到达设备
                            Log.d(TAG,"配网成功")
                            this@BleConfigSDK.event?.setNetSuccess()
                        } else {
                            Log.d(TAG,"配网失败")
                            this@BleConfigSDK.event?.onError(ConfigError.ERROR_BINDING_ERROR)
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces configParam, so later reads see this parameter set rather than the one passed to
     * start.
     */
    fun sendWifiParam(param: BleSmartConfigParamBean) {
        Log.d(TAG,"sendWifiParam:${param}")
        configParam = param;
        val data = BleConfigWifiHelper.getWifiData(param)
        GnBle.write(mAddress, data)
    }

    /**
     * The callback is detached before disconnecting, and mAddress is reset last because both calls
     * need it.
     */
    fun stop() {
        Log.d(TAG,"stop")
        release()
        GnBle.clearConnectCallback(TAG, mAddress)
        // A blank address would disconnect every pooled device, so only a session's own link
        // is dropped.
        if (mAddress.isNotEmpty()) GnBle.disconnected(mAddress)
        mAddress = ""
    }

    fun release() {
        event = null
        isPending.set(false)
    }

    /**
     * The frame comes from deviceBind, which keeps only the low 8 bits of code.
     */
    fun bindDevice(mac: String, code: Int) {
        GnBle.write(mac ,BleConfigWifiHelper.deviceBind(code))
    }

    /**
     * The numeric codes 1 to 3 travel with the error to Event.onError.
     */
    enum class ConfigError(val code: Int) {
        ERROR_CONNECT_ERROR(1),//连接错误
        ERROR_SET_WIFI_ERROR(2),//设置wifi失败
        ERROR_BINDING_ERROR(3),//未到达设备
        ;
    }

    /**
     * 设置wifi成功
     */
    const val SET_WIFI_STATUS = 0x0c

    /**
     * 下发配网结果，是否到达设备
     */
    const val CMD_DEVICE_COMPLETE = 0x15

    /**
     * 配网最终确认
     */
    const val CMD_COMPLETE = 0x14
    /**
     * Set by start and sendWifiParam; release and stop leave it as it was.
     */
    var configParam: BleSmartConfigParamBean? = null
        private set
    val address: String
        get() = BleUtils.toDeviceName(mAddress)

    /**
     * True from start until release or stop; an error reported through onError does not clear it.
     */
    fun isPending(): Boolean {
        return isPending.get();
    }

    /**
     * onError can arrive more than once in a session, since connect failure and a later disconnect
     * both report ERROR_CONNECT_ERROR.
     */
    interface Event {
        fun onConnected()
        fun onSetWifSuccess()//设置热点成功
        fun setNetSuccess()//配置网络成功
        fun onError(error: ConfigError)
    }
}
