/*
 * Converts module versions between the text form major.minor.patch_build and a packed int, with
 * three 7-bit fields at bits 25, 18 and 11 above an 11-bit build number. It also reads a byte
 * packet listing such versions by module id.
 */
package cn.com.dravavia.utils

import cn.com.dravavia.utils.log.GNSmartLog

object VersionUtils {
    private const val TAG = "VersionUtils"

    @JvmStatic
    fun parseVersion(version: ByteArray): Map<Int, String> {

        GNSmartLog.d(TAG, "parseVersion-->" + HexUtil.bytes2HexStr(version))
        var pos = 2
        // The packet needs at least three bytes, the first two matching the marker value; anything
        // else yields an empty map.
        if (version.size <= pos || ArrayTool.toInt(ArrayTool.subArray(version, 0, 2)) != 0x0f26) {
            return emptyMap()
        }
        // This byte counts entries, each a one-byte module id followed by a four-byte packed
        // version, so a count of 2 spans ten bytes; a repeated module id keeps its last value.
        val playload_length = version[pos++].toInt() and 0xff
        var count = 0
        val result = mutableMapOf<Int, String>()

        while (count < playload_length) {
            if (pos >= version.size) break
            val module_id = version[pos++].toInt() and 0xff
            val length = 4
            val module_version = ArrayTool.subArray(version, pos, pos + length)
            pos += length
            result[module_id] = intVersionToStrVersion(ArrayTool.toInt(module_version))
            count++
        }
        return result
    }

    @JvmStatic
    fun strVersionToIntVersion(strVersion: String?): Int {
        if (strVersion == null) return 0
        // For "1.2.3_b45", the build becomes 45 once non-digits are stripped, and the whole packs
        // to 34084909; a non-numeric part throws.
        val version = strVersion.replace(" ", "").split("_")
        val verNumber = version[0].split(".")
        val part1 = if (verNumber.isNotEmpty()) verNumber[0].toInt() and 0x7f else 0//最大127就不考虑负数了
        val part2 = if (verNumber.size > 1) verNumber[1].toInt() and 0x7f else 0//最大127就不考虑负数了
        val part3 = if (verNumber.size > 2) verNumber[2].toInt() and 0x7f else 0//最大127就不考虑负数了
        val buildNumber = if (version.size > 1) {
            val str = version[1]
            val buildVerStr = str.replace(Regex("[^0-9]"), "")
            buildVerStr.toInt()
        } else {
            0
        }

        // The build is added unmasked, so it must stay within 0..2047 to come back unchanged.
        return (part1 shl 25) +
                (part2 shl 18) +
                (part3 shl 11) +
                buildNumber
    }

    @JvmStatic
    fun intVersionToStrVersion(intVersion: Int): String {
        // The build is the low 11 bits (0..2047), zero-padded to four digits, so 34084909 becomes
        // "1.2.3_0045".
        val buildNumber = intVersion and 0x7ff
        return "%d".format((intVersion shr 25) and 0x7f) + "." +
                "%d".format((intVersion shr 18) and 0x7f) + "." +
                "%d".format((intVersion shr 11) and 0x7f) + "_" +
                "%04d".format(buildNumber)
    }
}
