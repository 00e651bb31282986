/*
 * Maps each ProtocolType to one shared handler instance: three are created lazily on first
 * request, the file protocol is an object, and MESH yields null.
 */
package com.dravavia.protocol

import com.dravavia.protocol.bleconfig.GNBleConfigProtocol
import com.dravavia.protocol.gatt.GNGattFileProtocol
import com.dravavia.protocol.gatt.GNGattProtocol
import com.dravavia.protocol.gatt.GNGattProxyProtocol

object GNProtocolManager {
    private const val TAG = "GNProtocolManager"

    private val GATT_PROXY_PROTOCOL by lazy { GNGattProxyProtocol() }
    private val GATT_PROTOCOL by lazy { GNGattProtocol() }
    private val GATT_CONFIG_PROTOCOL by lazy { GNBleConfigProtocol() }

    // Only direct subclasses of GNProtocol are accepted as T
    inline fun <reified T : GNProtocol?> getProtocolAsType(type: ProtocolType): T? {
        // If T passes this check but is not the class stored for type, the reified cast throws
        // ClassCastException instead of returning null.
        return if (T::class.java.superclass != GNProtocol::class.java) {
            null
        } else getProtocol(type) as T?
    }

    fun getProtocol(type: ProtocolType): GNProtocol? {
        Log.d(TAG, "获取协议")
        return when (type) {
            ProtocolType.GATT -> GATT_PROTOCOL
            ProtocolType.GATT_PROXY -> GATT_PROXY_PROTOCOL
            ProtocolType.MESH -> null
            ProtocolType.GATT_CONFIG -> GATT_CONFIG_PROTOCOL
            ProtocolType.GATT_FILE -> GNGattFileProtocol
        }
    }
}
