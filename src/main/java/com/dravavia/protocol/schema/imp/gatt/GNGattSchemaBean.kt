/*
 * Holds a protocol schema as a JSON object and answers lookups in its "Properties", "Services" and
 * "Receives" sections, each mapping a key to an entry that Gson turns into the matching nested
 * data class. Every lookup takes the same path: optJSONObject fetches the section, optString
 * fetches the entry as text, and a non-empty entry is parsed. A missing section gives null, a
 * missing key gives an empty string and so null, and malformed JSON is logged and also gives null.
 */
package com.dravavia.protocol.schema.imp.gatt

import cn.com.dravavia.utils.ObjectTool
import cn.com.dravavia.utils.log.GNSmartLog
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

/**
 * Description: 协议 schema 文件的抽象
 */
class GNGattSchemaBean {

    private val mSchema: JSONObject

    constructor(s: String) {
        mSchema = JSONObject(s)
    }

    constructor(s: JSONObject) {
        // Re-parses the text from ObjectTool.stringify, so mSchema is a new JSONObject rather than
        // the argument itself.
        mSchema = JSONObject(ObjectTool.stringify(s))
    }

    fun isInit(): Boolean {
        // An empty object such as {} counts as not initialised, while any top-level key, even an
        // unrelated one, counts as initialised.
        return mSchema.length() > 0
    }

    fun getProperties(identifier: String): Properties? {
        // If the entry is itself a JSON object, optString yields its JSON text, which is what Gson
        // then parses.
        return mSchema.optJSONObject("Properties")?.optString(identifier)?.let {
            var properties: Properties? = null
            // 空字符串不解析
            if (it.isNotEmpty()) {
                try {
                    properties = ObjectTool.gson.fromJson<Properties>(
                        it,
                        object : TypeToken<Properties>() {}.type
                    )
                } catch (e: JsonSyntaxException) {
                    GNSmartLog.e("gson error", e)
                }
            }
            properties
        }
    }

    fun getServices(identifier: String): Services? {
        return mSchema.optJSONObject("Services")?.optString(identifier)?.let {
            var service: Services? = null
            if (it.isNotEmpty()) {
                try {
                    service = ObjectTool.gson.fromJson<Services>(
                        it,
                        object : TypeToken<Services>() {}.type
                    )
                } catch (e: JsonSyntaxException) {
                    GNSmartLog.e("gson error", e)
                }
            }
            service
        }
    }

    fun getReceives(attr: Int, element: Int = 0): Receives? {
        // The key joins attribute and element with a hyphen, for example attr 3 with the default
        // element 0 looks up "3-0".
        return mSchema.optJSONObject("Receives")?.optString("$attr-$element")?.let {
            var receive: Receives? = null
            if (it.isNotEmpty()) {
                try {
                    receive = ObjectTool.gson.fromJson<Receives>(
                        it,
                        object : TypeToken<Receives>() {}.type
                    )
                } catch (e: JsonSyntaxException) {
                    GNSmartLog.e("gson error", e)
                }
            }
            receive
        }
    }

    /**
     * Gatt 设备
     */

    data class Properties(
        val attrType: String,
        val valueLength: Int,
        val type: String
    ) {
        /**
         * Declared in the body, so it is left out of equals, hashCode, toString and copy.
         */
        var identifier: String = ""
    }

    data class Services(
        val attrType: String,
        val valueLength: String,
        val type: String,
        val content: JsonElement?
    ) {
        // valueLength 转为整数，无法解析时为 0
        fun getValueLength(): Int {
            // For example "12" gives 12, while "0x0C" or an empty string gives 0.
            return valueLength.toIntOrNull() ?: 0
        }
    }

    data class Receives(
        val valueLength: Int,
        val type: String,
        val elementId: String,
        val identifier: String,
        val content: JsonElement?
    )

    companion object {
        private const val TAG = "GNGattSchemaBean"
        private const val MAX_INTERVAL = 10 * 60 * 1000
    }
}
