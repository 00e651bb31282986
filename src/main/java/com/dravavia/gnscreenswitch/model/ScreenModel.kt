/*
 * Sends request payloads to a BLE device through GnBle and hands each reply to a one-shot listener
 * keyed by command bytes. sendPayload stores a listener under a key built from 0x0E and the
 * protocol's receive command and type, then writes the request. onReceiverData rebuilds that key
 * from the incoming packet, removes the listener and passes it the raw bytes. Connection changes
 * are posted as JSON on the GN_Screen_SWITCH event bus.
 */
package com.dravavia.gnscreenswitch.model

import cn.com.dravavia.utils.HexUtil
import cn.com.dravavia.utils.callback.GNBody

import com.dravavia.bluetooth.GnBle
import com.dravavia.bluetooth.callback.ConnectCallback
import com.dravavia.bluetooth.data.ConnectDevice
import com.dravavia.bluetooth.data.ConnectStatus
import com.dravavia.gnscreenswitch.Log
import com.jeremyliao.liveeventbus.LiveEventBus

import java.util.HashMap
import java.util.UUID

import org.json.JSONObject

class ScreenModel  : ConnectCallback {


    private val TAG = "ScreenModel"

    /**
     * A listener is removed once its reply arrives, and a second request with the same key
     * replaces the earlier listener.
     */
    private val mNotifyListeners = HashMap<String, OnReceiver>()


    fun interface OnReceiver{
        fun onReceiver(data: ByteArray)
    }

    fun interface Callback<T>{
        fun call(data: GNBody<T>)
    }

    fun <T> sendPayload(address:String,protocol: ProtocolLayer.Protocol<T>, callback: Callback<T>) {
        GnBle.addCallback(TAG,address, this)
        val sendPayload = protocol.getSendPayload()
        // The listener is stored before the write so the reply can find it.
        setAckConfigListener(0x0E, protocol.getReceiverCMD(), protocol.getReceiverType(), OnReceiver { data: ByteArray ->
            Log.d(TAG,"receiver:${protocol::class.java.simpleName}==>${HexUtil.bytes2HexStr(data)}")
            val response = protocol.parseReceiver(data)
            Log.d(TAG,"receiver:response(${response})")
            callback.call(response)
        })
        // The header is 0x10, 0x0D, 0x00, then the payload length as one byte, so a 5-byte payload
        // gives 10 0D 00 05.
        GnBle.writeNoRespEncrypted(
            address, byteArrayOf(0x10.toByte(),0x0D.toByte(),0x00.toByte(),sendPayload.size.toByte()),sendPayload)
    }

    /**
     * Posts code 133; onConnected posts 200 and onDisconnect posts 100, all with type "connect".
     */
    override fun onConnectError(status: ConnectStatus) {
        Log.d(TAG, "onConnectError:$status")
        val jsonObject=JSONObject()
        jsonObject.put("code",133)
        jsonObject.put("type","connect")
        LiveEventBus.get("GN_Screen_SWITCH", JSONObject::class.java).post(jsonObject)
    }

    override fun onConnected() {
        Log.d(TAG, "onConnected")
        val jsonObject=JSONObject()
        jsonObject.put("code",200)
        jsonObject.put("type","connect")
        LiveEventBus.get("GN_Screen_SWITCH", JSONObject::class.java).post(jsonObject)
    }

    override fun onDisconnect() {
        Log.d(TAG, "onDisconnect")
        val jsonObject=JSONObject()
        jsonObject.put("code",100)
        jsonObject.put("type","connect")
        LiveEventBus.get("GN_Screen_SWITCH", JSONObject::class.java).post(jsonObject)
    }


    private val UNEXPECTED_DATA="000F0000"  //开机数据
    override fun onReceiverData(uuid: UUID, data: ByteArray?) {
        Log.d(TAG, "收到数据:${HexUtil.bytes2HexStr(data)}")
        if (data == null){
            return
        }
        // A packet equal to this constant goes to every pending listener, and none are removed.
        if (UNEXPECTED_DATA.equals(HexUtil.bytes2HexStr(data), true)) {
            mNotifyListeners.values.forEach { receiver ->
                receiver.onReceiver(data)
            }
        } else {
            if (data.size < 7) {
                return
            }
            val cmd1 = data[1].toInt()
            val cmd2 = data[6].toInt()
            // Byte 7 is read as the type only when byte 6 is 0x2F, so such packets need at least 8
            // bytes.
            if (cmd2 == 0x2F && data.size < 8) {
                return
            }
            val cmd3 = if (cmd2 == 0x2F) data[7].toInt() else 0
            var remove = mNotifyListeners.remove(getNotifyKey(cmd1, cmd2, cmd3.toByte()))
            remove?.onReceiver(data)
        }
    }



    private fun setAckConfigListener(cmd: Int, respCmd: Int, type: Byte, listener: OnReceiver) {
        mNotifyListeners[getNotifyKey(cmd, respCmd, type)] = listener
    }

    /**
     * For cmd 0x0E, respCmd 0x2F and type 3 the key is "14-47-3". With respCmd 0x20 it is
     * "14-32-0" whatever the type.
     */
    private fun getNotifyKey(cmd: Int, respCmd: Int, type: Byte): String {
        return if (respCmd == 0x2F) "$cmd-$respCmd-$type" else "$cmd-$respCmd-0"
    }

    fun connectDevice(address: String,pid:Int) {
        // When the device is already connected, onConnected is called directly so subscribers
        // still receive code 200.
        if (GnBle.isConnected(address)){
            Log.d(TAG,"设备已经连接好了~")
            onConnected()
            return
        }
        // The fourth and fifth constructor parameters keep their defaults
        GnBle.connect(ConnectDevice(
            address, TAG, pid,
            isEncrypt = true, connectTimeout = 12000L, retryInterval = 3000L, isReconnect = true
        ), this)
    }
}
