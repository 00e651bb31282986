/*
 * Converts between a command map and GATT byte frames, driven by a schema that is loaded per
 * product id. transform picks the action ("Properties" or "Services"), looks up each attribute in
 * the bean, and emits a 2-byte attribute type, optionally followed by the encoded value. Service
 * values can be nested content descriptors, which parseServicesContent walks recursively. reverse
 * reads a 2-byte id from the frame header, finds the matching receive entry, and decodes the body
 * through property or service descriptors and byteToServices. The companion's get keeps one cached
 * instance for the last requested pid and loads the schema on the IO dispatcher when the cache
 * misses.
 */
package com.dravavia.protocol.schema.imp.gatt

import cn.com.dravavia.ble.http.BleHttpHelper
import cn.com.dravavia.ble.ota.listener.NetCallBack
import cn.com.dravavia.utils.ArrayTool
import cn.com.dravavia.utils.DigitalUtils
import cn.com.dravavia.utils.HexUtil
import cn.com.dravavia.utils.NumberHelper
import cn.com.dravavia.utils.ObjectTool
import cn.com.dravavia.utils.ThreadHelper
import cn.com.dravavia.utils.log.GNSmartLog
import com.dravavia.protocol.Log
import com.dravavia.protocol.schema.imp.GNBaseSchema
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.math.pow

/**
 * Built only through get in the companion, which discards any instance whose bean reports it is
 * not initialised.
 */
class GNGattSchema private constructor(private val bean: GNGattSchemaBean) : GNBaseSchema() {

    /**
     * Only the first top-level key of param is treated as the action, so other top-level keys are
     * ignored. Each attribute's bytes are appended in key order, and an unrecognised action adds
     * nothing for its attributes.
     */
    override fun transform(param: Map<String, Any?>, needValue: Boolean): ByteArray {
        val jsonObject = JSONObject(param)
        var services: ByteArray = byteArrayOf()//结果
        val actionSet = jsonObject.keys()
        val action = actionSet.next()
        // If the action's value is not a JSON object, the result is an empty array.
        val optJSONObject = jsonObject.optJSONObject(action) ?: return services
        val attrSet = optJSONObject.keys()
        while (attrSet.hasNext()) {
            val attr = attrSet.next()
            val attrValue = optJSONObject.optString(attr)
            services = ArrayTool.add(
                services,
                when (action) {
                    PROPERTIES -> parseProperties(attr, attrValue, needValue)
                    SERVICES -> parseServices(attr, attrValue, needValue)
                    else -> byteArrayOf()
                }
            )
        }
        return services
    }

    /**
     * 生成属性  默认长度2  因为只有2的属性
     */
    private fun parseProperties(identifier: String, attrValue: String, needValue: Boolean): ByteArray {
        val properties = bean.getProperties(identifier)
        if (properties == null) {
            Log.d(TAG, "property($identifier) is null")
            return byteArrayOf()
        }
        // The schema attrType is written as a 2-byte prefix. When needValue is false, only this
        // prefix is returned.
        var retBytes = DigitalUtils.toByteArray(properties.attrType.toInt(), 2)//先加属性值
        if (needValue) {
            retBytes += ArrayTool.getValue(attrValue, properties.type, properties.valueLength)//再加属性的value,如果需要
        }
        return retBytes
    }

    /**
     * 生成服务
     */
    private fun parseServices(identifier: String, attrValue: String, needValue: Boolean): ByteArray {
        val services = bean.getServices(identifier)
        if (services == null) {
            Log.d(TAG, "services($identifier) is null")
            return byteArrayOf()
        }

        val retBytes = DigitalUtils.toByteArray(services.attrType.toInt(), 2)//先加服务值

        if (!needValue) return retBytes

        // There are three encodings, chosen by the shape of the service content: an array of
        // descriptors (encoded in order and concatenated), a single descriptor object, or a plain
        // value encoded with the service's own type and length.
        val contentBytes = if (services.content != null && services.content.isJsonArray) {
            val content = try {
                JSONArray(services.content.toString())
            } catch (e: JsonSyntaxException) {
                GNSmartLog.e("gson error", e)
                null
            } ?: JSONArray()
            // attrValue must be a JSON array string whose first element is an object of values
            // keyed by identifier, for example [{"mode":"1"}].
            val inputValueObj = JSONArray(attrValue).getJSONObject(0)
            var bytes = byteArrayOf()
            for (i in 0 until content.length()) {
                val result = content.optJSONObject(i)
                bytes = ArrayTool.add(bytes, parseServicesContent(result, inputValueObj))
            }
            bytes//如果是JSON数组
        } else if (services.content != null && services.content.isJsonObject) {
            val content = try {
                JSONObject(services.content.toString())
            } catch (e: JsonSyntaxException) {
                GNSmartLog.e("gson error", e)
                null
            } ?: JSONObject()
            val inputValueObj = JSONArray(attrValue).getJSONObject(0)
            parseServicesContent(content, inputValueObj)//如果是JSON
        } else {
            ArrayTool.getValue(
                attrValue,
                services.type,
                services.valueLength.toInt()
            )//如果是一般数据
        }
        return ArrayTool.add(retBytes, contentBytes)
    }

    /**
     * Each descriptor carries identifier, valueLength and type. "array" recurses into its content,
     * using the first object under inputVar[identifier]. "arrayBit" packs several small fields
     * into one integer. Any other type encodes inputVar[identifier] directly.
     */
    private fun parseServicesContent(content: JSONObject, inputVar: JSONObject): ByteArray {
        val identifier = content.optString("identifier")
        val valueLength = content.optInt("valueLength")
        val type = content.optString("type")
        Log.d(
            TAG,
            "parseServicesContent:identifier:${identifier},valueLength${valueLength} type$type value$inputVar"
        )
        if (type == "array") {
            var bytes = byteArrayOf()
            val innerContent = content.optJSONArray("content")
            val inputValueObj = inputVar.optJSONArray(identifier)?.optJSONObject(0)

            // If the nested descriptors or the nested input object are missing, this descriptor
            // contributes no bytes.
            if (innerContent == null || inputValueObj == null) return bytes

            for (i in 0 until innerContent.length()) {
                val result = innerContent.optJSONObject(i)
                bytes = ArrayTool.add(bytes, parseServicesContent(result, inputValueObj))
            }
            return bytes
        }
        if (type == "arrayBit") {
            val innerContent = content.optJSONArray("content")
            val inputValueObj = inputVar.optJSONArray(identifier)?.optJSONObject(0)

            if (innerContent == null || inputValueObj == null) return byteArrayOf()

            // Each field is shifted left by the total bit width of the fields before it. For
            // example, a=1 with width 2 and b=5 with width 3 give 1 + (5 shl 2) = 21, which is
            // 0x15.
            var retBytes = 0
            var offset = 0
            for (i in 0 until innerContent.length()) {
                val result = innerContent.optJSONObject(i)
                val identifier = result.optString("identifier")
                val valueLength = result.optInt("valueLength")
                val type = result.optString("type")
                val inputValueStr = inputValueObj.optString(identifier)
                val intValue = inputValueStr.toInt() shl offset
                offset += valueLength
                retBytes += intValue
                Log.d(TAG, "组装arrayBit:$intValue")
            }
            Log.d(TAG, "组装arrayBit:$retBytes")
            // Here valueLength is the outer descriptor's byte count. The loop's own identifier,
            // valueLength and type are scoped inside the loop.
            return DigitalUtils.toByteArray(retBytes, valueLength)//如果是数组位
        } else {
            val inputValueStr = inputVar.optString(identifier)
            return ArrayTool.getValue(inputValueStr, type, valueLength)//如果是一般数据
        }
    }

    /**
     * 将设备上报的字节数据按schema解析为JSONObject
     */
    override fun reverse(data: ByteArray): JSONObject {
        Log.d(TAG, "parseData ${NumberHelper.toHexString(data)}")
        val result = JSONObject()
        // Bytes 0 to 10 form the header, so a frame shorter than 11 bytes yields an empty result.
        if (data.size < 11) {
            Log.e(TAG, "data too short: ${data.size}")
            return result
        }
        if (data[3] == 0x06.toByte()) return result
        // Bytes 9 and 10 hold the id used to pick the receive entry.
        val gattId = DigitalUtils.byteArrayToInt(ArrayTool.subArray(data, 9, 11))//根据属性ID反解析
        // Byte 3 is a length field, and the body ends at that value plus 4. For example, with 20
        // bytes and data[3]=0x0C the end bound is 16. 0xFF takes the rest of the frame, and the
        // bound is clamped into 11..data.size.
        val length =
            (if (data[3] == 0xFF.toByte()) data.size else (data[3].toInt() and 0xFF) + 4)
                .coerceIn(11, data.size)//获取值的长度,如果长度不确定（FF）,取到数据末尾
        val body = ArrayTool.subArray(data, 11, length)//得到 所有的内容
        val receives = bean.getReceives(gattId)
        if (receives == null) {
            Log.e(TAG, "receives($gattId) is null")
            return result
        }
        var index = 0

        // Only a found property advances index by its valueLength. Every other path adds
        // data.size, which is larger than body.size, so the loop stops after that pass.
        while (index < body.size) {
            when (receives.type) {
                PROPERTIES -> {
                    Log.d(TAG, "开始解析属性 ${receives}")
                    val properties = bean.getProperties(receives.identifier)
                    properties?.let {
                        // The slice end is clamped, so a short body gives a shorter slice rather
                        // than reading past the end.
                        val subBytes = ArrayTool.subArray(body, index, (it.valueLength + index).coerceIn(index, body.size))
                        val attrValueRes = ArrayTool.getValue(subBytes, it.type)
                        index += it.valueLength
                        Log.d(
                            TAG,
                            "开始解析属性 ${receives.identifier} --> bytes(${NumberHelper.toHexString(subBytes)}) attrValueRes($attrValueRes)"
                        )
                        // Each pass puts under the same receives.identifier, so a later chunk
                        // replaces an earlier one.
                        result.put(receives.identifier, attrValueRes)
                    } ?: let {
                        Log.d(TAG, "properties(${receives.identifier}) is null")
                        index += data.size
                    }
                }
                SERVICES -> {
                    val servicesContent = JSONObject()
                    bean.getServices(receives.identifier)?.let {
                        // The services object is attached before it is filled. Because it is the
                        // same reference, the values written later appear in result.
                        result.put(receives.identifier, servicesContent)
                        if (it.content != null && it.content.isJsonObject) {//如果内容存在且是JSON格式
                            val content = try {
                                JSONObject(it.content.toString())
                            } catch (e: JsonSyntaxException) {
                                GNSmartLog.e("gson error", e)
                                null
                            } ?: JSONObject()
                            // Descriptor decoding always starts at offset 0 of the body, not at
                            // index.
                            byteToServices(servicesContent, content, body)
                        } else if (it.content != null && it.content.isJsonArray) {//如果内容存在且是JSON数组
                            val content = try {
                                JSONArray(it.content.toString())
                            } catch (e: JsonSyntaxException) {
                                GNSmartLog.e("gson error", e)
                                null
                            } ?: JSONArray()
                            byteToServices(servicesContent, content, body)
                        } else {//如果就是一般类型
                            // A non-numeric valueLength falls back to one byte.
                            val lengthInt = it.valueLength.toIntOrNull() ?: 1
                            val subBytes = ArrayTool.subArray(body, index, (lengthInt + index).coerceIn(index, body.size))
                            val attrValueRes = ArrayTool.getValue(subBytes, it.type)
                            servicesContent.put(receives.identifier, attrValueRes)
                        }
                    } ?: let {
                        Log.d(TAG, "service(${receives.identifier}) is null")
                    }
                    index += data.size
                }
                else -> index += data.size
            }
        }
        return result
    }

    /**
     * 按单个属性描述(identifier/valueLength/type)解析字节,
     * 解析出来的结果put至result
     */
    private fun byteToServices(result: JSONObject, properties: JSONObject, bytes: ByteArray) {
        GNSmartLog.d(
            TAG,
            "byteToServices: result${result} properties${properties} bytes${HexUtil.bytes2HexStr(bytes)}"
        )
        val identifier = properties.getString("identifier")
        val valueLength = properties.getString("valueLength").toInt()
        val type = properties.getString("type")
        if (type == "arrayBit") {
            val subResult = JSONObject()
            // The first valueLength bytes are read as one integer holding all packed fields.
            var retBytes = DigitalUtils.byteArrayToInt(ArrayTool.subArray(bytes, 0, valueLength.coerceIn(0, bytes.size)))
            val innerContent = properties.optJSONArray("content") ?: JSONArray()

            var offset = 0
            for (i in 0 until innerContent.length()) {
                val result = innerContent.optJSONObject(i)
                val identifier = result.optString("identifier")
                val valueLength = result.optInt("valueLength")
                val type = result.optString("type")
                // The mask for a field of width w is 2^w - 1. For 0x15 with widths 2 and 3, field
                // a = 21 and 3 = 1, and field b = (21 shr 2) and 7 = 5.
                val mark = 2.0.pow(valueLength.toDouble()).toInt() - 1
                val intValue = mark and (retBytes shr offset)
                offset += valueLength
                subResult.put(identifier, intValue)
            }
            result.put(identifier, subResult)
        } else if (type == "array") {
            val subResult = JSONObject()
            // Nested descriptors are decoded from the same bytes into a sub-object stored under
            // this identifier.
            byteToServices(subResult, properties.getJSONArray("content"), bytes)
            result.put(identifier, subResult)
        } else {
            val subBytes = ArrayTool.subArray(bytes, 0, valueLength.coerceIn(0, bytes.size))
            val attrValueRes = ArrayTool.getValue(subBytes, type)
            result.put(identifier, attrValueRes)
        }
    }

    /**
     * 依次解析数组中的每个属性描述,按valueLength偏移字节,
     * 解析出来的结果put至result
     */
    private fun byteToServices(result: JSONObject, services: JSONArray, bytes: ByteArray) {
        var offset = 0
        for (j in 0 until services.length()) {
            val properties = services.getJSONObject(j)
            val valueLength = properties.getString("valueLength").toInt()
            val subBytes = ArrayTool.subArray(bytes, offset.coerceIn(0, bytes.size), bytes.size)
            byteToServices(result, properties, subBytes)
            offset += valueLength
        }
    }

    /**
     * Delegates to the bean. get uses this both to accept a cached instance and to accept a new
     * one.
     */
    fun isInit(): Boolean = bean.isInit()

    companion object {
        private const val TAG = "GNGattSchema"
        private const val PROPERTIES = "Properties"
        private const val SERVICES = "Services"
        // Shared cache holding at most one schema. It is cleared as soon as a load for a different
        // pid begins.
        internal var mSchema: GNGattSchema? = null
        // The pid of the most recent request. A finished load is compared against it, so a stale
        // load does not overwrite the cache.
        private var lastPid = ""

        // Resumes straight away on a cache hit for the same pid. Otherwise it fetches metadata
        // through BleHttpHelper and resumes with null when the callback's message is non-empty.
        suspend fun get(pid: String) = suspendCancellableCoroutine<GNGattSchema?> {
            Log.d(TAG, "开始设置schema-->loadingSchema:$pid")
            if ((mSchema?.isInit() == true) && lastPid == pid) {
                Log.d(TAG, "碰到缓存--> pass ")
                it.resume(mSchema)
                return@suspendCancellableCoroutine
            }
            lastPid = pid
            mSchema = null
            BleHttpHelper.getSchema(GNBaseSchema.getFileName(pid), "", object : NetCallBack {
                override fun result(response: String?, message: String?) {
                    Log.d(TAG, "开始设置schema-->getNetFile:请求后端完成-->$response,$message")
                    if (!message.isNullOrEmpty()) {
                        it.resume(null)
                        return
                    }
                    ThreadHelper.launch(Dispatchers.IO) {
                        val loaded = try {
                            // A null response throws here and is caught below, so the caller
                            // receives null.
                            val optJSONObject = JSONObject(response!!)
                            val url = optJSONObject.optString("fileurl")
                            // The md5 falls back to the file name built from the pid when the
                            // response has no md5 field.
                            val md5Code = optJSONObject.optString("md5", GNBaseSchema.getFileName(pid))
                            val schemaJsonStr = GNBaseSchema.getSchemaFile(url, md5Code) ?: ""
                            val schemaBean = GNGattSchemaBean(schemaJsonStr)
                            GNGattSchema(schemaBean).takeIf { s -> s.isInit() }
                        } catch (e: Exception) {
                            GNSmartLog.e("schema load error", e)
                            null
                        }
                        // Only the load for the most recently requested pid is cached.
                        if (lastPid == pid) mSchema = loaded
                        // The caller is resumed with the loaded value, or null, even when a newer
                        // request has made it stale and it was not cached.
                        it.resume(loaded)
                    }
                }
            })
        }
    }
}
