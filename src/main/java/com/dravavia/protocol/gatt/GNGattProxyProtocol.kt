/*
 * This variant of the GATT protocol serves proxy links. Requests go out as command 0x0D with a
 * length-prefixed schema payload. Replies are matched through ackMap, keyed by getKey from command
 * 0x0E and the request's message id. onReceiver resolves any pending entry first, then turns
 * command 0x01 or 0x0C frames into properties events.
 */
package com.dravavia.protocol.gatt

import cn.com.dravavia.utils.ArrayTool
import cn.com.dravavia.utils.HexUtil
import cn.com.dravavia.utils.callback.GNBody
import cn.com.dravavia.utils.callback.GNCallback

import com.dravavia.bluetooth.utils.BleMessageFactory
import com.dravavia.bluetooth.utils.BleUtils
import com.dravavia.protocol.Log
import com.dravavia.protocol.ProtocolType

import java.util.UUID

import org.json.JSONObject

class GNGattProxyProtocol : GNGattProtocol() {
    /**
     * The map holds pending reply listeners. An entry leaves it only when a frame with the
     * matching key arrives.
     */
    protected val ackMap = mutableMapOf<String, GNGattProtocol.AckCallBack>()
    override fun getType(): ProtocolType = ProtocolType.GATT_PROXY
    override fun sendMessageWithMac(
        target: String,
        opcodeStr: String,
        param: Map<String, Any?>,
        callBack: GNCallback<JSONObject>
    ) {
        Log.d(TAG, "sendBubblingMessage:mac:${target} param :${param} ")
        // A missing schema gives an empty payload, which is logged but still sent.
        val payload = mSchema?.transform(param, true) ?: byteArrayOf()
        if (payload.isEmpty()) {
            Log.e(TAG, "sendBubblingMessage:  data parse fail schema(${mSchema}) param($param)")
        }
        // The frame is 0x08, then a length byte capped at 255, then the payload. A 300-byte
        // payload still gets 0xFF as its length byte, and all 300 bytes are appended.
        val frame = ArrayTool.add(byteArrayOf(0x08, payload.size.coerceAtMost(255).toByte()), payload)
        val request = BleMessageFactory().cmd(0x0D).encrypt().payload(frame).build()
        // The listener ignores the reply content and always answers with code 200 and an empty
        // JSON body.
        addAck(0x0E, (request[0].toInt() and 0x0F).toByte()) {
            GNBody(JSONObject(), 200, mac = target).call(callBack)
        }
        Log.d(TAG, "--->发送物属性:" + HexUtil.bytes2HexStr(frame))
        write(target, request)
    }

    protected fun addAck(cmd: Byte, messageId: Byte, call: GNGattProtocol.AckCallBack) {
        ackMap[getKey(cmd, messageId)] = call
    }

    /**
     * Frames shorter than 2 bytes are dropped. Byte 1 is the command and the low nibble of byte 0
     * is the message id, so a frame starting 0x35, 0x0E resolves key "14-5".
     */
    override fun onReceiver(mac: String, uuid: UUID, data: ByteArray?) {
        if (data == null || data.size < 2) return
        val cmd = data[1]
        val key = getKey(cmd, (data[0].toInt() and 0x0F).toByte())
        ackMap.remove(key)?.onReceiverData(data)
        when (cmd) {
            0x01.toByte(), 0x0C.toByte() -> {
                // The whole frame goes to reverse. An event is emitted only for a non-empty
                // result, addressed by the device name derived from the mac.
                val props = mSchema?.reverse(data)
                Log.d(TAG, "解析事件 --> $props")
                if (null != props && props.length() > 0) {
                    sendEvent(
                        "properties",
                        BleUtils.toDeviceName(mac),
                        props,
                        "收到事件"
                    )
                }
            }
        }
    }
}
