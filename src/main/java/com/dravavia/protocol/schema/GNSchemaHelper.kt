/*
 * Picks a schema by transport type. Each schema encodes a parameter map into bytes and decodes
 * bytes back into JSON. createSchema passes subType on to the suspending factory for that type.
 */
package com.dravavia.protocol.schema

import com.dravavia.protocol.schema.imp.gatt.GNGattSchema
import com.dravavia.protocol.schema.imp.gattproxy.GNGattProxySchema
import org.json.JSONObject

object GNSchemaHelper {
    enum class Type {
        NONE,
        MESH,
        GATT,
        GATT_PROXY;
    }


    interface GNSchema {
        /**
         * needValue is handed unchanged to each implementation, which decides its effect.
         */
        fun transform(param: Map<String, Any?>, needValue: Boolean): ByteArray
        fun reverse(data: ByteArray): JSONObject
    }

    // Only GATT and GATT_PROXY have a schema; other types yield null
    suspend fun createSchema(type: Type, subType:String = ""): GNSchema? {
        return when (type) {
            Type.GATT -> GNGattSchema.get(subType)
            Type.GATT_PROXY -> GNGattProxySchema.get(subType)
            else -> null
        }
    }
}
