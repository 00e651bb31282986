/*
 * Turns a raw mesh reply map into a result whose code, message and result JSON come from the reply
 * bytes, not from the map's own code. parse reads the map, falls back to a uuid-derived address,
 * and hands the bytes to parseMeshData, which builds a success or failure JSON that fills the
 * MeshResult. getMeshBody then repackages that result for JSON callbacks. Equality, hashing and
 * printing are written by hand so the byte array is compared and shown by content.
 */
package com.dravavia.mesh.listener

import cn.com.dravavia.utils.DigitalUtils
import cn.com.dravavia.utils.NumberHelper

import com.blankj.utilcode.util.ArrayUtils
import com.dravavia.mesh.Log
import com.dravavia.mesh.bean.MeshBody
import com.dravavia.mesh.bean.MeshError
import com.dravavia.mesh.utils.MeshUtils

import org.json.JSONObject

data class MeshResult(
    val code: Int,
    val data: ByteArray,
    val message: String,

    private val element: String?,
    val mac: String?,
    val result: JSONObject
) {
    /**
     * A blank or missing element reads as "0"; parse passes "" when the map has no element_index,
     * so such replies report "0".
     */
    val elementIndex: String get() = if (element.isNullOrBlank()) "0" else element

    /**
     * Logs every construction, including those from both parse overloads.
     */
    init {
        Log.d("收到回调消息", toString())
    }

    companion object {
        fun parse(result: Map<String, *>): MeshResult {
            // The map's code and message are only logged below; the returned code and message come
            // from parseMeshData.
            val code = result["code"] as Int? ?: 100
            val message = result["message"] as String? ?: ""
            val uuid = result["uuid"]?.toString() ?: ""
            // Fall back to the address derived from the uuid when no mac is given
            val mac = (result["mac"] as String? ?: "").ifEmpty { MeshUtils.getAddressIdByUUID(uuid) }
            // Hex strings are decoded to bytes; any other type, or a missing entry, gives an empty
            // array, which parseMeshData treats as failure.
            val data = when (result["data"]) {
                is String -> NumberHelper.hex2ByteArray(result["data"] as String)
                is ByteArray -> result["data"] as ByteArray
                else -> ByteArray(0)
            }
            val elementIndex = result.get("element_index")?.toString() ?: ""
            val elementNumber = result.get("element_number")?.toString() ?: ""

            val param = parseMeshData(data)
            Log.d(
                "收到Mesh回复",
                "code(${code}),message(${message})," +
                        "result(${result}),data(${NumberHelper.toHexString(data)}),elementIndex(${elementIndex})," +
                        "elementNumber(${elementNumber}),uuid(${uuid}),mac(${mac})," +
                        "param($param)"
            )
            // optInt and optString fall back to 0 and "" when a key is absent, so a success reply
            // ends with an empty message and an empty result object.
            val rtCode = param.optInt("code")
            val rtMessage = param.optString("message")
            val rtResult = param.optJSONObject("result") ?: JSONObject()

            return MeshResult(rtCode, data, rtMessage, elementIndex, mac, rtResult)
        }

        /**
         * 解析Mesh回复
         * [code.0] 200:成功 100:失败
         * [code.1] msg
         * [code.2] 具体数据
         */
        private fun parseMeshData(data: ByteArray): JSONObject {
            // Starts as success; only the branches below overwrite the code.
            val result = JSONObject()
            result.put("code", 200)
            val meshData = ArrayUtils.subArray(data, 0, 2)
            val resultData = JSONObject()
            if (data.isEmpty() || meshData == null) {
                result.put("message", MeshError.DEFAULT.message)
                result.put("code", 100)
                resultData.put("code", 100)
                result.put("result", resultData)
            } else {
                // Only a zero value in the first two bytes marks a device-reported failure; any
                // other value leaves code 200 with no message or result.
                val meshCode = DigitalUtils.byteArrayToInt(meshData)
                if (meshCode == 0) {
                    // The reason is byte 4; a shorter failure reply gives reason 0.
                    val reason = data.getOrElse(4) { 0 }
                    val msg = MeshError.getMeshErrorMsg(reason)
                    result.put("message", msg.msg)
                    result.put("code", msg.code)
                    // Masking turns the signed byte into 0..255, e.g. 0xF3 is stored as 243 rather
                    // than -13.
                    resultData.put("code", reason.toInt() and 0xFF)
                    result.put("result", resultData)
                }
            }
            return result
        }

        /**
         * The CallbackMsg code is ignored; the result is always a code-100 failure that carries
         * only its text.
         */
        fun parse(callbackMsg: CallbackMsg): MeshResult {
            return MeshResult(
                100, ByteArray(0), callbackMsg.msg, null, null, JSONObject()
            )
        }
    }

    fun getMeshBody(result: JSONObject? = null): MeshBody<JSONObject> {
        return MeshBody(
            data = result.takeIf { it?.length() != 0 } ?: this.result,
            code = this.code,
            message = message,
            meshAddress = mac ?: ""
        )
    }

    /**
     * Only 200 counts as success; any other code, including the default 100, reads as failed.
     */
    val isSuccess: Boolean
        get() = code == 200

    val isFail: Boolean
        get() = !isSuccess

    /**
     * Written by hand because the generated data-class version would compare the ByteArray by
     * reference; contentEquals compares the bytes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MeshResult) return false

        if (code != other.code) return false
        if (!data.contentEquals(other.data)) return false
        if (message != other.message) return false
        if (element != other.element) return false
        if (mac != other.mac) return false
        if (result != other.result) return false

        return true
    }

    override fun hashCode(): Int {
        var result1 = code
        // contentHashCode keeps hashing consistent with the contentEquals check in equals.
        result1 = 31 * result1 + data.contentHashCode()
        result1 = 31 * result1 + message.hashCode()
        result1 = 31 * result1 + (element?.hashCode() ?: 0)
        result1 = 31 * result1 + (mac?.hashCode() ?: 0)
        result1 = 31 * result1 + result.hashCode()
        return result1
    }

    /**
     * contentToString prints the bytes as a list instead of an array identity.
     */
    override fun toString(): String {
        return "MeshResult(" +
                "code=${code}, " +
                "data=${data.contentToString()}, " +
                "message=${message}, " +
                "element=${element}, " +
                "mac=${mac}, " +
                "result=${result})"
    }
}
