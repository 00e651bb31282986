/*
 * Base for protocol handlers: each sendEvent posts a JSONObject to the LiveEventBus channel named
 * after getType(), and resetSchema replaces mSchema with one built from getType().schemaType.
 */
package com.dravavia.protocol

import cn.com.dravavia.utils.ObjectTool
import com.dravavia.protocol.schema.GNSchemaHelper
import com.jeremyliao.liveeventbus.LiveEventBus
import org.json.JSONObject

abstract class GNProtocol {
    var mSchema: GNSchemaHelper.GNSchema? = null
        protected set
    val TAG: String = javaClass.simpleName

    abstract fun getType(): ProtocolType

    protected fun sendEvent(data: JSONObject) {
        LiveEventBus.get(getType().name, JSONObject::class.java).post(data)
    }

    protected fun sendEvent(data: ProtocolBean) {
        val key = getType().name
        // The bean is serialized to a string and parsed back, so listeners on this key always
        // receive a JSONObject, just as with the other overload.
        LiveEventBus.get(key, JSONObject::class.java).post(JSONObject(ObjectTool.stringify(data)))
    }

    fun sendEvent(
        type: String,
        mac: String,
        result: JSONObject = JSONObject(),
        message: String = "",
        code: Int = 200
    ) {
        sendEvent(ProtocolBean(type, mac, result, message, code))
    }

    suspend fun resetSchema(subType: String): Boolean {
        // Types without a schema report success and leave mSchema unchanged.
        if (getType().schemaType == GNSchemaHelper.Type.NONE) {
            return true
        }
        // On failure the previous schema is kept
        val schema = GNSchemaHelper.createSchema(getType().schemaType, subType)
        if (schema == null) {
            Log.d(TAG, "resetSchema false")
            return false
        }
        mSchema = schema
        return true
    }
}
