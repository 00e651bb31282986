package cn.com.dravavia.utils

/**
 * Integer/float byte conversions: toByteArray, byteArrayToInt and toFloat are little-endian,
 * the *Big forms big-endian.
 */
object DigitalUtils {

    @JvmStatic
    fun byteArrayToInt(bytes: ByteArray): Int {
        var value = 0
        for (i in bytes.indices.reversed()) value = (value shl 8) or (bytes[i].toInt() and 0xff)
        return value
    }

    @JvmStatic
    fun toByteArray(value: Int, len: Int): ByteArray = ByteArray(len) { i -> if (i < 4) (value shr (8 * i)).toByte() else 0 }

    @JvmStatic
    fun toByteArray(value: Float): ByteArray = toByteArray(java.lang.Float.floatToIntBits(value), 4)

    @JvmStatic
    fun toByteArrayBig(value: Int, len: Int): ByteArray = toByteArray(value, len).reversedArray()

    @JvmStatic
    fun toByteListBig(value: Int, len: Int): List<Byte> = toByteArrayBig(value, len).toList()

    @JvmStatic
    fun toFloat(bytes: ByteArray): Float = java.lang.Float.intBitsToFloat(byteArrayToInt(bytes))
}
