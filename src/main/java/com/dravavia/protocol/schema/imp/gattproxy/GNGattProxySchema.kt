/*
 * Converts values to and from byte frames using a per-product schema that is fetched over the
 * network and cached in the companion object. `get` looks up the schema metadata and downloads the
 * file on an IO coroutine. It caches the new instance only if it initialized and its pid is still
 * the latest one requested. `transform` encodes one identifier as an attribute-type prefix plus
 * optional value bytes. `reverse` reads the attribute id and length from fixed header offsets and
 * decodes the payload through the matching Properties, Services or Event entry.
 */
package com.dravavia.protocol.schema.imp.gattproxy

import cn.com.dravavia.ble.http.BleHttpHelper
import cn.com.dravavia.ble.ota.listener.NetCallBack
import cn.com.dravavia.utils.ArrayTool
import cn.com.dravavia.utils.DigitalUtils
import cn.com.dravavia.utils.NumberHelper
import cn.com.dravavia.utils.ThreadHelper

import com.dravavia.protocol.Log
import com.dravavia.protocol.schema.imp.GNBaseSchema
import com.dravavia.protocol.schema.imp.gattproxy.GNGattProxySchemaBean.Event
import com.dravavia.protocol.schema.imp.gattproxy.GNGattProxySchemaBean.Param
import com.dravavia.protocol.schema.imp.gattproxy.GNGattProxySchemaBean.Properties
import com.dravavia.protocol.schema.imp.gattproxy.GNGattProxySchemaBean.Services
import com.dravavia.protocol.schema.imp.gattproxy.GNGattProxySchemaBean.Transcoding

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Public construction goes only through the companion's `get`, so every usable instance wraps a
 * bean built from a downloaded schema file.
 */
class GNGattProxySchema private constructor(private val bean: GNGattProxySchemaBean) :
    GNBaseSchema() {
    companion object {
        /**
         * Shared cache for the last loaded schema. It is cleared at the start of each non-cached
         * load, so callers never receive a schema that belongs to a different pid.
         */
        internal var mSchema: GNGattProxySchema? = null
        private const val TAG = "GNGattProxySchema"


        /**
         * Pid of the most recent request. It is compared after the asynchronous load finishes, so
         * a slower earlier load cannot overwrite the cache for a newer pid.
         */
        private var lastPid = ""

        /**
         * 加载GNGattProxySchema
         */
        suspend fun get(pid: String): GNGattProxySchema? {
            // Resumes exactly once on each path: a cache hit, a network error, a successful parse,
            // or any exception while parsing or downloading. A null result means the schema is
            // unavailable or did not initialize.
            return suspendCancellableCoroutine { call ->
                Log.d(TAG, "开始设置schema-->loadingSchema:$pid")
                // The cache is reused only when the cached schema initialized and the pid matches
                // the last request. Any other pid forces a new download.
                if (mSchema != null && mSchema!!.isInit() && pid == lastPid) {
                    Log.d(TAG, "碰到缓存--> pass ")
                    call.resume(mSchema)
                    return@suspendCancellableCoroutine
                }

                lastPid = pid
                mSchema = null
                val fileName = getFileName(pid)
                BleHttpHelper.getSchema(fileName, "", object : NetCallBack {
                    override fun result(path: String?, error: String?) {
                        Log.d(TAG, "开始设置schema-->getNetFile:请求后端完成-->$path,$error")

                        if (error.isNullOrEmpty()) {
                            ThreadHelper.launch(Dispatchers.IO) {
                                try {
                                    val json = JSONObject(path)
                                    val fileurl = json.optString("fileurl")
                                    // When the response has no md5 field, the file name derived
                                    // from the pid is used in its place.
                                    val md5 = json.optString("md5", getFileName(pid))
                                    val file = getSchemaFile(fileurl, md5)
                                    //生成Schema
                                    val schemaBean = GNGattProxySchemaBean.toSchema(file ?: "")
                                    // `takeIf` turns a schema that failed to initialize into null,
                                    // so the caller and the cache both see null rather than an
                                    // unusable instance.
                                    val loaded = GNGattProxySchema(schemaBean).takeIf { it.isInit() }
                                    // Only the load for the most recently requested pid is cached.
                                    if (lastPid == pid) mSchema = loaded
                                    call.resume(loaded)
                                } catch (e: Exception) {
                                    Log.d(TAG, "开始设置schema-->parse failed:$e")
                                    call.resume(null)
                                }
                            }
                        } else {
                            call.resume(null)
                        }
                    }
                })
            }
        }

        private const val PROPERTIES = "Properties"
        private const val SERVICES = "Services"
    }

    internal fun isInit() = bean.isInit()


    /**
     * 将jsonobject 变为需要的byteArray
     * @param param 标识符与值
     * @param needValue 是否需要值 请求属性（不需要值） 一般情况下是true 需要值
     */
    override fun transform(param: Map<String, Any?>, needValue: Boolean): ByteArray {
        // Only the first key of the map is encoded and any others are ignored. For example,
        // {"power": 1} reads identifier "power" and the string "1" from `optString`.
        val jsonObject = JSONObject(param)
        val keys = jsonObject.keys()
        var byteArray = byteArrayOf()
        val identifier = keys.next() ?: return byteArray
        val str = jsonObject.optString(identifier)
        if (str == null) {
            return byteArray
        }
        // The lookup uses the string identifier. An Event entry, or an unknown identifier, falls
        // through to the empty array.
        val schema = bean.getSchema(identifier)
        byteArray = when (schema) {
            is Properties -> {
                parseProperties(schema.transcoding, str, needValue)
            }

            is Services -> {
                parseServices(schema, str, needValue)
            }

            else -> byteArrayOf()
        }
        return byteArray
    }

    /**
     * With `needValue` false, only the attribute-type prefix is returned, which requests the
     * property's current value. Otherwise the value is appended after conversion with the
     * transcoding's valueType and valueLength.
     */
    private fun parseProperties(
        transcoding: Transcoding?, value: String, needValue: Boolean
    ): ByteArray {
        Log.d(TAG, "parseProperties: transcoding :$transcoding value :$value ")
        if (transcoding == null) {
            return byteArrayOf()
        }
        //请求属性
        val bytes = DigitalUtils.toByteArray(transcoding.attrType, 2)
        //对Value进行处理
        //valueType
        val value1 = ArrayTool.getValue(value, transcoding.valueType, transcoding.valueLength)
        val byte = if (needValue) bytes + value1 else bytes
        return byte
    }

    /**
     * Services share the property layout: the attribute-type prefix first, then the input
     * parameters only when `needValue` is set. A service without transcoding encodes to nothing.
     */
    private fun parseServices(
        services: Services, value: String, needValue: Boolean
    ): ByteArray {
        val transcoding = services.transcoding
        if (transcoding != null) {
            //请求属性
            val bytes = DigitalUtils.toByteArray(transcoding.attrType, 2)
            val data = if (needValue) {
                val bytes1 = parseInputData(services, value)
                bytes + bytes1
            } else {
                bytes
            }
            return data
        }
        return byteArrayOf()
    }

    /**
     * The output is the input parameters concatenated in the order `inputData` lists them, so that
     * list order fixes the byte layout. A missing key reads as an empty string through
     * `optString`.
     */
    private fun parseInputData(schema: Services, valueStr: String): ByteArray {
        //解析json 获取值
        var byteArray: ByteArray = byteArrayOf()
        val jsonObject = JSONObject(valueStr)
        schema.inputData.forEach { param ->
            val identifier = param.identifier
            val length = param.length
            val bytes = when (param.type) {
                "struct" -> {
                    //结构体
                    val struct = jsonObject.optJSONObject(identifier)
                    val transcoding = param.dataType.specs
                    parseSpecsStruct(transcoding, struct)
                }

                "array" -> {
                    //数组
                    val array = jsonObject.optJSONArray(identifier)
                    //解析数据结构
                    val array1 = param.dataType.specs
                    parseSpecsArray(array1, array)
                }

                "text" -> {
                    //文本
                    val str = jsonObject.optString(identifier)
                    // Text is encoded with Kotlin's default UTF-8 charset, and the parameter's
                    // length is not applied, so the byte count follows the string.
                    str.toByteArray()
                }

                else -> {
                    val str = jsonObject.optString(identifier)
                    ArrayTool.getValue(str, param.type, length)
                }
            }
            byteArray = ArrayTool.add(byteArray, bytes)
        }
        return byteArray
    }

    /**
     * Element-major layout: each array element emits all of its spec fields before the next
     * element starts. For example, two elements with specs [a, b] produce a0 b0 a1 b1.
     */
    private fun parseSpecsArray(
        specs: JSONArray?, value: JSONArray
    ): ByteArray {
        if (specs == null || specs.length() == 0) {
            return byteArrayOf()
        }
        var byteArray = byteArrayOf()
        for (index in 0 until value.length()) {
            val jsonObject = value.optJSONObject(index)
            for (dIndex in 0 until specs.length()) {
                val spec = specs.optJSONObject(dIndex)
                val byte = parseSpecs(spec, jsonObject)
                byteArray = ArrayTool.add(byteArray, byte)
            }
        }
        return byteArray
    }

    /**
     * Applies one spec to every element of the value array in index order, concatenating the
     * results.
     */
    private fun parseSpecs(
        specs: JSONObject?, value: JSONArray
    ): ByteArray {
        if (specs == null || specs.length() == 0) {
            return byteArrayOf()
        }
        var byteArray = byteArrayOf()

        for (index in 0 until value.length()) {
            val jsonObject = value.optJSONObject(index)
            val byte = parseSpecs(specs, jsonObject)
            byteArray = ArrayTool.add(byteArray, byte)
        }
        return byteArray
    }

    /**
     * Encodes one field. The spec supplies the key, valueLength and dataType.type. "uint8" is used
     * only when the dataType object is absent; a dataType without "type" yields an empty string
     * instead.
     */
    private fun parseSpecs(
        specs: JSONObject?, value: JSONObject
    ): ByteArray {
        if (specs == null || specs.length() == 0) {
            return byteArrayOf()
        }
        val byteArray = byteArrayOf()
        val fixIdentifier = specs.optString("identifier")
        val fixLength = specs.optInt("valueLength")
        val dataType = specs.optJSONObject("dataType")?.optString("type")
        val fixType = dataType ?: "uint8"
        val fixValue = value.optString(fixIdentifier)
        val byte = ArrayTool.getValue(fixValue, fixType, fixLength)
        return ArrayTool.add(byteArray, byte)
    }

    /**
     * Reads the array schema's "item" entry. A struct item is encoded field by field with its
     * specs array; any other item applies its single specs object to each element. A top-level
     * array or other value produces no bytes.
     */
    private fun parseSpecsArray(
        specs: JSONTokener?, value: JSONArray
    ): ByteArray {
        var byteArray = byteArrayOf()
        if (specs == null) {
            return byteArray
        }
        val nextValue = specs.nextValue()
        specs.back()
        val byte = if (nextValue is JSONObject) {
            val transcoding = nextValue.optJSONObject("item") ?: JSONObject()
            if (transcoding.optString("type") == "struct") {
                val specs1 = transcoding.optJSONArray("specs")
                parseSpecsArray(specs1, value)
            } else {
                val specs1 = transcoding.optJSONObject("specs")
                parseSpecs(specs1, value)
            }
        } else if (nextValue is JSONArray) {
            byteArrayOf()
        } else {
            byteArrayOf()
        }
        byteArray = ArrayTool.add(byteArray, byte)
        return byteArray
    }

    /**
     * The specs must parse to a JSON array of field specs, or nothing is encoded. Each field is
     * read from the same struct object in spec order.
     */
    private fun parseSpecsStruct(
        specs: JSONTokener?, value: JSONObject
    ): ByteArray {
        val transcoding = specs?.nextValue()
        if (transcoding !is JSONArray) {
            return byteArrayOf()
        }
        var byteArray = byteArrayOf()
        for (i in 0 until transcoding.length()) {
            val s = transcoding.optJSONObject(i)
            val parseSpecs = parseSpecs(s, value)
            byteArray = ArrayTool.add(byteArray, parseSpecs)
        }
        return byteArray
    }

    /**
     * Frame layout as read here: byte 5 holds the length, bytes 6 to 8 hold the attribute id, and
     * the payload starts at 8.
     */
    override fun reverse(data: ByteArray): JSONObject {
        Log.d(TAG, "parseData ${NumberHelper.toHexString(data)}")
        val subAttr = ArrayTool.subArray(data, 6, 8)
        val identifier = DigitalUtils.byteArrayToInt(subAttr)
        val lengthS = data[5]
        // 0xFF 表示数据一直到末尾
        val endIndex = if (lengthS == 0xFF.toByte()) data.size else lengthS.toUByte()
            .toInt() + 6
        val subAttrData = ArrayTool.subArray(data, 8, endIndex)
        // This lookup uses the numeric id, unlike the string key used by `transform`.
        val bean = bean.getSchema(identifier)
        //解析数据Value
        return when (bean) {
            is Properties -> {
                byteToProperties(bean, subAttrData)
            }

            is Services -> {
                byteToServices(bean, subAttrData)
            }

            is Event -> {
                byteToEvent(bean, subAttrData)
            }

            else -> JSONObject()
        }
    }

    /**
     * The whole payload is decoded as one value of the transcoding's valueType and stored under
     * the property identifier.
     */
    private fun byteToProperties(bean: Properties, bytes: ByteArray): JSONObject {
        Log.d(TAG, "byteToProperties:$bean")
        val jsonObject = JSONObject()
        bean.transcoding ?: return jsonObject
        val dataType = bean.transcoding!!.valueType
        val value = ArrayTool.getValue(bytes, dataType)
        jsonObject.put(bean.identifier, value)
        return jsonObject
    }

    /**
     * The transcoding is only checked for presence. Decoding uses `outputData`, and the result is
     * nested under the service identifier.
     */
    private fun byteToServices(bean: Services, bytes: ByteArray): JSONObject {
        Log.d(TAG, "byteToServices:$bean")
        val output = JSONObject()
        bean.transcoding ?: return output
        //解析返回数据
        val json = parseOutPut(bean.outputData, bytes)
        output.put(bean.identifier, json)
        return output
    }

    /**
     * Events are decoded like service replies: the output parameters are nested under the event
     * identifier, and the transcoding must be present.
     */
    private fun byteToEvent(bean: Event, bytes: ByteArray): JSONObject {
        Log.d(TAG, "byteToEvent:$bean")
        val json = JSONObject()
        bean.transcoding ?: return json
        val output = parseOutPut(bean.outputData, bytes)
        json.put(bean.identifier, output)
        return json
    }

    /**
     * Fields are sliced one after another with a running read index. For example, lengths 2 and 1
     * over four bytes take [0,2) and [2,3), and the last byte is ignored. A zero length stops
     * parsing and returns the fields decoded so far.
     */
    private fun parseOutPut(outputData: List<Param>, bytes: ByteArray): JSONObject {
        val output = JSONObject()
        var readIndex = 0
        outputData.forEach { param ->
            val identifier = param.identifier
            val length = param.length
            if (length == 0) {
                return output
            }
            // A variable-length field takes the rest of the value buffer from readIndex.
            val end = if (GNGattProxySchemaBean.isVariable(length)) bytes.size else readIndex + length
            val filed = ArrayTool.subArray(bytes, readIndex, end)
            readIndex = end
            val value: Any = when (param.dataType.type) {
                "struct" -> {
                    //数据
                    val specs = param.dataType.specs?.nextValue()
                    // The struct specs are taken from the parameter's tokener as the array of
                    // field specs used by `parseBitToStruct`.
                    parseBitToStruct(specs as JSONArray?, filed)
                }

                "array" -> {
                    //数组
                    val nextValue = param.dataType.specs?.nextValue() as JSONObject?
                    val specs = nextValue?.optJSONObject("item")
                    // Only the "item" object of the array schema is passed on. It describes one
                    // element and is repeated until the field bytes run out.
                    parseBitToArray(specs, filed)
                }

                "text" -> {
                    //文本
                    String(filed)
                }

                else -> {
                    val value = ArrayTool.getValue(filed, param.dataType.type)
                    value
                }
            }
            output.put(identifier, value)
        }
        return output
    }

    /**
     * Builds elements until every byte is consumed. A zero valueLength returns early, which also
     * prevents an endless loop, because `byteRead` would never advance.
     */
    private fun parseBitToArray(schema: JSONObject?, bytes: ByteArray): JSONArray {
        val root = JSONArray()
        if (schema == null) {
            return root
        }
        val type = schema.optString("type")
        // A struct item without a specs array decodes to an empty array. A scalar item reads its
        // own dataType and valueLength instead: a two-byte item over six bytes gives three values.
        val specs = schema.optJSONArray("specs") ?: if (type == "struct") return root else JSONArray()
        var byteRead = 0
        while (byteRead < bytes.size) {
            if (type == "struct") {
                val child = JSONObject()
                for (index in 0 until specs.length()) {

                    val struct = specs.optJSONObject(index)
                    val identifier = struct.optString("identifier")
                    val dataType = struct.optJSONObject("dataType")?.optString("type")
                    val fixType = dataType ?: "uint8"
                    val fixLength = struct.optInt("valueLength")
                    if (fixLength == 0) {
                        return root
                    }
                    val byteIndex = byteRead + fixLength
                    val sub = ArrayTool.subArray(bytes, byteRead, byteIndex)
                    byteRead = byteIndex
                    Log.d(TAG, "byteIndex($byteIndex);bytes(${bytes.size});index($index)")
                    val value = ArrayTool.getValue(sub, fixType)
                    child.put(identifier, value)
                }
                root.put(child)
            } else {
                val dataType = schema.optJSONObject("dataType")?.optString("type")
                val fixType = dataType ?: "uint8"
                val fixLength = schema.optInt("valueLength")
                if (fixLength == 0) {
                    return root
                }
                val byteIndex = byteRead + fixLength
                val sub = ArrayTool.subArray(bytes, byteRead, byteIndex)
                byteRead = byteIndex
                val value = ArrayTool.getValue(sub, fixType)
                root.put(value)
            }
        }
        return root
    }

    /**
     * Decodes fields in spec order from a running offset. A zero valueLength stops decoding and
     * returns the fields read so far.
     */
    private fun parseBitToStruct(schema: JSONArray?, bytes: ByteArray): JSONObject {
        val root = JSONObject()
        if (schema == null) {
            return root
        }
        var byteRead = 0
        for (index in 0 until schema.length()) {
            val spec = schema.optJSONObject(index)
            val identifier = spec.optString("identifier")
            val dataType = spec.optJSONObject("dataType")?.optString("type")
            val fixType = dataType ?: "uint8"
            val fixLength = spec.optInt("valueLength")
            if (fixLength == 0) {
                return root
            }
            val byteIndex = byteRead + fixLength
            val sub = ArrayTool.subArray(bytes, byteRead, byteIndex)
            byteRead = byteIndex
            val value = ArrayTool.getValue(sub, fixType)
            root.put(identifier, value)
        }
        return root
    }
}
