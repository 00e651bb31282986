package cn.com.dravavia.utils

/**
 * Number and hex conversions (big-endian).
 */
object NumberHelper {

    fun toHexString(byteArray: ByteArray): String = HexUtil.bytes2HexStr(byteArray) ?: ""

    fun toInt(bytes: ByteArray): Int = ArrayTool.toInt(bytes)

    /** The decimal (or 0x hex) string as an Int, or default when it does not parse. */
    fun toIntWithSecurity(str: String, default: Int): Int {
        val s = str.trim()
        return if (s.startsWith("0x", true)) s.substring(2).toIntOrNull(16) ?: default else s.toIntOrNull() ?: default
    }

    fun toByteArrayWithBigEndian(value: Int, size: Int): ByteArray = DigitalUtils.toByteArrayBig(value, size)

    fun hexToByteArray(hex: String): ByteArray = HexUtil.hexStr2Bytes(hex) ?: ByteArray(0)

    fun hex2ByteArray(hex: String): ByteArray = hexToByteArray(hex)
}
