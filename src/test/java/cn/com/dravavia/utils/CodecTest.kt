/*
 * Checks the byte-level helpers against known values: TLV framing, packing of version strings and
 * version frames, hex and integer conversions in both byte orders, schema value coding, and CBC
 * and CCM round trips, including a CCM message with a changed byte.
 */
package cn.com.dravavia.utils

import cn.com.dravavia.ble.ota.utils.VersionUtils as OtaVersionUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CodecTest {
    /**
     * Each Int is cut down to a byte, so 0xFF gives -1.
     */
    private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    @Test
    fun tlvFramesCodeLengthData() {
        // TLV output is the code byte, one length byte, then the data, whether given as arrays or
        // byte lists.
        assertArrayEquals(bytes(1, 2, 0x0A, 0x0B), TLVHelper.get(1, bytes(0x0A, 0x0B)))
        assertEquals(listOf<Byte>(0x21, 1, 7), TLVHelper.get(0x21, listOf<Byte>(7)))
        assertArrayEquals(bytes(9, 1, 5), TLVHelper.get(bytes(9), bytes(5)))
    }

    @Test
    fun versionPacksAndParsesModuleFrames() {
        // 34084909 is the packed form of 1.2.3_0045; the two conversions undo each other.
        assertEquals(34084909, VersionUtils.strVersionToIntVersion("1.2.3_0045"))
        assertEquals("1.2.3_0045", VersionUtils.intVersionToStrVersion(34084909))
        assertEquals("2.0.1_1500", VersionUtils.intVersionToStrVersion(VersionUtils.strVersionToIntVersion("2.0.1_1500")))
        assertEquals("2.0.1_1500", OtaVersionUtils.intVersionToStrVersion(OtaVersionUtils.strVersionToIntVersion("2.0.1_1500")))
        val v = VersionUtils.strVersionToIntVersion("1.0.7_0003")
        // A frame starting 0x0f 0x26, then 1 and module id 5, then the packed version in four
        // big-endian bytes, maps module 5 to 1.0.7_0003.
        val frame = bytes(0x0f, 0x26, 1, 0x05) + NumberHelper.toByteArrayWithBigEndian(v, 4)
        assertEquals(mapOf(5 to "1.0.7_0003"), VersionUtils.parseVersion(frame))
        // Another header, or the right header with nothing after it, gives an empty map.
        assertEquals(emptyMap<Int, String>(), VersionUtils.parseVersion(bytes(0, 0, 1)))
        assertEquals(emptyMap<Int, String>(), VersionUtils.parseVersion(bytes(0x0f, 0x26)))
    }

    @Test
    fun hexAndNumbersRoundTrip() {
        assertEquals("0AFF", HexUtil.bytes2HexStr(bytes(0x0A, 0xFF)))
        assertArrayEquals(bytes(0x0A, 0xFF), NumberHelper.hexToByteArray("0aff"))
        assertEquals(0x0102, NumberHelper.toInt(bytes(1, 2)))
        // The unparsable string falls back to the given default.
        assertEquals(7, NumberHelper.toIntWithSecurity("x7", 7))
        // toByteArray puts the low byte first; toByteListBig puts the high byte first.
        assertArrayEquals(bytes(2, 1), DigitalUtils.toByteArray(0x0102, 2))
        assertEquals(0x0102, DigitalUtils.byteArrayToInt(bytes(2, 1)))
        assertEquals(listOf<Byte>(1, 2), DigitalUtils.toByteListBig(0x0102, 2))
        assertArrayEquals(bytes(2, 3), ArrayTool.subArray(bytes(1, 2, 3, 4), 1, 3))
        // 5 is padded to four bytes, eight hex digits.
        assertEquals("00000005", com.dravavia.utils.HexUtil.getBytes("5", 4))
    }

    @Test
    fun schemaValuesEncodeAndDecode() {
        // 258 is 0x0102, stored low byte first as uint16.
        assertArrayEquals(bytes(2, 1), ArrayTool.getValue("258", "uint16", 2))
        assertEquals(258, ArrayTool.getValue(bytes(2, 1), "uint16"))
        assertEquals(-1, ArrayTool.getValue(bytes(0xFF), "int8"))
        assertEquals(1.5, ArrayTool.getValue(ArrayTool.getValue("1.5", "float", 4), "float"))
        assertEquals("hi", ArrayTool.getValue(ArrayTool.getValue("hi", "text", 0), "text"))
    }

    @Test
    fun cipherRoundTripsAndFailsToEmpty() {
        val key = "00112233445566778899aabbccddeeff"
        val iv = "abcdefghijklmnop"
        val enc = CipherHelper.CBC.encrypt("hello".toByteArray(), key, iv)
        assertEquals(16, enc.size)
        val dec = CipherHelper.CBC.decrypt(enc, HexUtil.hexStr2Bytes(key), iv.toByteArray())
        // The five bytes of hello are padded to one 16-byte block with eleven bytes of value 11,
        // and decrypt returns the block with that padding still on.
        assertArrayEquals("hello".toByteArray() + ByteArray(11) { 11 }, dec)

        val k = HexUtil.hexStr2Bytes(key)
        val nonce = ByteArray(12) { it.toByte() }
        val sealed = CipherHelper.CCM.encrypt(k, nonce, "data".toByteArray(), 4)
        assertArrayEquals("data".toByteArray(), CipherHelper.CCM.decrypt(k, nonce, sealed, 4))
        sealed[0] = (sealed[0] + 1).toByte()
        // The changed byte fails authentication, and decrypt returns an empty array rather than
        // throwing.
        assertEquals(0, CipherHelper.CCM.decrypt(k, nonce, sealed, 4).size)
    }
}
