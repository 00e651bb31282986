package cn.com.dravavia.ble.model

import cn.com.dravavia.utils.callback.GNCallback
import com.dravavia.protocol.GNProtocolManager
import com.dravavia.protocol.ProtocolType
import com.dravavia.protocol.gatt.GNGattProtocol
import org.json.JSONObject

/** (code, data as text) of a device's answer */
fun interface BleCallback {
    fun call(code: Int, data: String)
}

/**
 * Pass-through ("bubbling") messages, sent with the proxy protocol.
 */
object BleModel {
    fun sendBubblingMessageWith(mac: String, params: HashMap<String, Any>, callback: BleCallback) {
        val protocol = GNProtocolManager.getProtocol(ProtocolType.GATT_PROXY) as GNGattProtocol
        protocol.sendMessageWithMac(mac, "penetrate", params, GNCallback { body ->
            callback.call(body.code, (body.result ?: JSONObject()).toString())
        })
    }
}
