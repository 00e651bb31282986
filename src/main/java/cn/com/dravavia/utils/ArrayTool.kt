package cn.com.dravavia.utils

import java.nio.charset.StandardCharsets

/**
 * Byte-array helpers; getValue encodes and decodes schema-typed values (integers are
 * little-endian, as DigitalUtils.toByteArray writes them).
 */
object ArrayTool {

    /** Bytes from start (inclusive) to end (exclusive), both clamped to the array. */
    @JvmName("subArrayOf")
    fun ByteArray.subArray(start: Int, end: Int): ByteArray {
        val from = start.coerceIn(0, size)
        return copyOfRange(from, end.coerceIn(from, size))
    }

    fun subArray(array: ByteArray, start: Int, end: Int): ByteArray = array.subArray(start, end)

    @JvmName("addTo")
    fun ByteArray.add(other: ByteArray): ByteArray = this + other

    fun add(array: ByteArray, other: ByteArray): ByteArray = array + other

    /** Big-endian unsigned value of up to 4 bytes. */
    fun toInt(bytes: ByteArray): Int = bytes.fold(0) { acc, b -> (acc shl 8) or (b.toInt() and 0xff) }

    /**
     * Encodes a value given as text: "text"/"txt"/"string" as UTF-8, "float" as 4 bytes, "bool"
     * as 1 byte, other types as an integer of `length` bytes (or the type's own width).
     */
    fun getValue(value: String, type: String, length: Int): ByteArray {
        return when (type) {
            "text", "txt", "string" -> value.toByteArray(StandardCharsets.UTF_8)
            "float" -> DigitalUtils.toByteArray(value.toFloatOrNull() ?: 0f)
            "bool" -> byteArrayOf(if (value == "true" || (value.toDoubleOrNull() ?: 0.0) != 0.0) 1 else 0)
            else -> {
                val size = if (length > 0) length else typeLength(type)
                DigitalUtils.toByteArray(value.toDoubleOrNull()?.toLong()?.toInt() ?: 0, size)
            }
        }
    }

    /** Decodes bytes of a schema type into a JSON value (String, Double, Boolean or Int). */
    fun getValue(bytes: ByteArray, type: String): Any {
        return when (type) {
            "text", "txt", "string" -> String(bytes, StandardCharsets.UTF_8)
            "float" -> DigitalUtils.toFloat(bytes).toDouble()
            "bool" -> bytes.any { it.toInt() != 0 }
            "int8", "int16", "int32" -> {
                val value = DigitalUtils.byteArrayToInt(bytes)
                val bits = bytes.size.coerceAtMost(4) * 8
                if (bits in 1..31) (value shl (32 - bits)) shr (32 - bits) else value
            }
            else -> DigitalUtils.byteArrayToInt(bytes)
        }
    }

    private fun typeLength(type: String) = when (type) {
        "int16", "uint16" -> 2
        "int32", "uint32", "int", "float" -> 4
        else -> 1
    }
}
