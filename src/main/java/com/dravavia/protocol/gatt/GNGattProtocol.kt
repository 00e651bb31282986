/*
 * Sends schema-encoded property requests to GATT devices over GnBle and turns their replies and
 * pushed event frames into JSON events and callbacks. sendMessageWithMac builds an encrypted
 * request and registers a one-shot reply listener through addAck before it writes the frame.
 * addAck ties a GNAckManager entry to a per-device GnBle callback under one mark string, and
 * removes that callback once the entry resolves. onReceiver handles unsolicited event frames. When
 * the Bluetooth adapter turns off, each connected device gets a disconnect event.
 */
package com.dravavia.protocol.gatt

import android.bluetooth.BluetoothAdapter

import cn.com.dravavia.utils.ArrayTool
import cn.com.dravavia.utils.HexUtil
import cn.com.dravavia.utils.callback.GNAckManager
import cn.com.dravavia.utils.callback.GNBody
import cn.com.dravavia.utils.callback.GNCallback
import cn.com.dravavia.utils.eventbus.GnEventBus

import com.dravavia.bluetooth.GnBle
import com.dravavia.bluetooth.callback.ConnectCallback
import com.dravavia.bluetooth.data.ConnectStatus
import com.dravavia.bluetooth.utils.BleMessageFactory
import com.dravavia.protocol.GNProtocol
import com.dravavia.protocol.Log
import com.dravavia.protocol.ProtocolType

import java.util.UUID

import org.json.JSONObject

open class GNGattProtocol : GNProtocol() {
    private val CMD_EVENT = 0X01.toByte()
    private val CMD_SEND_REQUEST = 0X02.toByte()
    private val CMD_SEND_ACK = 0X03.toByte()
    private val PROPERTIES = "Properties"
    private val SERVICES = "Services"

    init {
        // This observer is registered at construction and never removed. Only STATE_TURNING_OFF is
        // acted on: it emits a disconnect event with code 100 for each device that GnBle lists as
        // connected.
        GnEventBus.observeForever<Int>("BLUETOOTH_ACTION_STATE_CHANGED") {
            if (BluetoothAdapter.STATE_TURNING_OFF == it) {
                Log.d(TAG, "蓝牙关闭;通知断开连接(通知所有的已连接设备)")
                for (it  in GnBle.getAllConnectDevice()) {
                    sendEvent("disconnect", it, org.json.JSONObject(), "蓝牙关闭,断开连接", 100)
                }
            }
        }
    }

    override fun getType(): ProtocolType = ProtocolType.GATT

    open fun sendMessageWithMac(
        target: String,
        opcodeStr: String,
        param: Map<String, Any?>,
        callBack: GNCallback<JSONObject>
    ) {
        // The second transform argument is true only for opcode "D1". If there is no schema, or
        // transform yields null, the callback gets false and the method returns without writing
        // anything.
        val body =
            mSchema?.transform(param, opcodeStr.equals("D1"))
                ?: callBack.callGNCallback(false, target, JSONObject()).run { return }
        // The payload is laid out as the four opcode bytes from formatOpCode, one message id byte
        // from BleMessageFactory, then the encoded body.
        val payload = ArrayTool.add(ArrayTool.add(formatOpCode(opcodeStr), byteArrayOf(BleMessageFactory.getMessageId())), body)
        val request = BleMessageFactory().cmd(CMD_SEND_REQUEST).encrypt().payload(payload).build()
        // The low nibble of the built frame's first byte is compared below with the reply's msgId.
        val messageId = request[0]
        // The listener matches replies by command 0x03 only. A null or invalid reply yields code
        // 100 with "连接错误".
        addAck(target, CMD_SEND_ACK, 10000L) {
            if (it == null || it.isInvalid)
                callBack.callGNCallback(JSONObject(), 100, "连接错误", target)
            else {
                // For "D1", a reply whose msgId equals the request's low nibble counts as plain
                // success. Otherwise the whole reply frame, header included, is decoded by the
                // schema and returned with the mac under code 200.
                if ((messageId.toInt() and 0x0F) == it.msgId && opcodeStr.equals("D1")) {
                    callBack.callGNCallback(true, JSONObject())
                } else {
                    val schema = mSchema
                    if (schema != null) {
                        GNBody(
                            JSONObject().put("data", schema.reverse(it.data!!)).put("mac", target),
                            200,
                            mac = target
                        ).call(callBack)
                    } else
                        callBack.callGNCallback(false, target, JSONObject())
                }
            }
        }
        Log.d(TAG, "--->发送物属性:" + HexUtil.bytes2HexStr(payload))
        write(target, request)
    }

    /**
     * Only command 0x01 frames are handled. Their full data, header included, is decoded by the
     * schema and emitted as a properties event with code 200. Invalid frames, or a missing schema,
     * are dropped silently.
     */
    open fun onReceiver(mac: String, uuid: UUID, data: ByteArray?) {
        ReceiverBean(data).also {
            if (it.isInvalid) return
        }.run {
            when (cmd) {
                CMD_EVENT -> mSchema?.reverse(this.data!!)?.let {
                    sendEvent(
                        "properties",
                        mac,
                        JSONObject().put("data", it).put("mac", mac),
                        "收到事件",
                        200
                    )
                }
            }
        }
    }

    /**
     * The key joins the command byte in decimal and the low nibble of the message id. For example,
     * cmd 0x0E with id 0x25 gives "14-5".
     */
    protected fun getKey(cmd: Byte, messageId: Byte): String {
        return "$cmd-${messageId.toInt() and 0x0F}"
    }

    /**
     * A two-argument call such as write(a, b) resolves to this overload rather than to the one
     * with default parameters.
     */
    fun write(address: String, request: ByteArray) {
        GnBle.write(address, request)
    }

    fun write(address: String, data: ByteArray, needResponse: Boolean = false,startIndex :Int = 0) {
        GnBle.write(address, data,needResponse,startIndex)
    }

    fun writeNoResp(address: String, request: ByteArray) {
        GnBle.writeNoResp(address, request)
    }

    /**
     * opCode is parsed as hex, so a non-hex string throws NumberFormatException. For example, "D1"
     * gives 0x41, 0xD1, 0x12, 0x07.
     */
    private fun formatOpCode(opCode: String): ByteArray {
        return byteArrayOf('A'.code.toByte(), opCode.toInt(16).toByte(), 0x12, 0x07)
    }

    fun addAck(
        mac: String,
        cmd: Byte,
        timeout: Long,
        call: (data: ReceiverBean?) -> Unit
    ) {
        // The mark keys both the ack entry and the GnBle callback, so this same string is what
        // removes the callback later.
        val mark = "${TAG}:AddAck:${cmd}:${System.currentTimeMillis()}"
        // When the entry resolves, the caller's lambda runs first and the device callback is
        // removed afterwards.
        val future = GNAckManager.addAck(mark, timeout) { data: ReceiverBean? ->
            call(data)
            GnBle.removeCallback(mark, mac)
        }
        GnBle.addCallback(mark, mac, object : ConnectCallback {
            override fun onConnected() {

            }

            override fun onDisconnect() {
                future.invoke(null)
            }

            // Frames that are invalid or carry another command are ignored, and the listener stays
            // registered for later frames.
            override fun onReceiverData(uuid: UUID, data: ByteArray?) {
                ReceiverBean(data).also {
                    if (it.isInvalid) return
                }.run {
                    if (cmd == this.cmd) {
                        future.invoke(this)
                        GnBle.removeCallback(mark, mac)
                    }
                }
            }

            override fun onConnectError(status: ConnectStatus) {
                future.invoke(null)
            }
        })
    }

    /**
     * This is a raw-frame listener, used by subclasses that keep their own table of pending
     * replies keyed by getKey.
     */
    fun interface AckCallBack {
        fun onReceiverData(payload: ByteArray)
    }

}
