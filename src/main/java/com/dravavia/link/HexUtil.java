/*
 * Static helpers convert between hex strings, byte arrays, ints and longs in big- and
 * little-endian order. They also mix a product key with a device random code by XOR. Hex text is
 * read two characters per byte, and several methods return null on empty input rather than
 * throwing.
 */
package com.dravavia.link;

import com.dravavia.utils.DataUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class HexUtil {
    private HexUtil() {

    }

    /**
     * Each character pair becomes high*16+low: "A1" gives 10*16+1=161, stored as byte -95. A
     * trailing odd character is ignored, empty input returns null, and non-hex characters throw
     * NumberFormatException.
     */
    public static byte[] hexStr2Bytes(String src) {
        if (src.length() < 1) {
            return null;
        } else {
            //处理值初始化
            byte[] ret = new byte[src.length() / 2];
            //把数据每两个一组打包成对应byte[]
            for (int i = 0; i < src.length() / 2; i++) {
                ret[i] = (byte) (Integer.parseInt(src.substring(i * 2, i * 2 + 1), 16) * 16 + Integer.parseInt(src.substring(i * 2 + 1, i * 2 + 2), 16));
            }

            return ret;
        }
    }

    /**
     * 将byte[]转为十六进制字符串
     *
     * @param bytes 原始数据二进制字节数组
     * @return 十六进制的数据字符串
     */
    public static String bytes2HexStr(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; ++i) {
                // Masking with 0xFF stops sign extension, so byte -1 gives "ff" rather than
                // "ffffffff"; 0x0A gives "a", padded to "0a".
                String hexString = Integer.toHexString(bytes[i] & 0xFF);
                if (hexString.length() < 2) {
                    result.append(0);
                }
                result.append(hexString);
            }
            return result.toString().toUpperCase();
        } else {
            return null;
        }
    }

    /**
     * 将byte转为十六进制字符串
     *
     * @param bytes 原始数据二进制字节数
     * @return 十六进制的数据字符串
     */
    public static String byte2HexStr(byte bytes) {
        // Pads to two digits, so 5 gives "05" and -1 gives "FF".
        String hexString = Integer.toHexString(bytes & 0xFF);
        hexString = hexString.toUpperCase();
        if (hexString.length() < 2) {
            return 0 + hexString;
        }
        return hexString;
    }

    public static String hexStr2String(String hex) {
        if (hex == null || "".equals(hex)) {
            return null;
        } else {
            // Spaces are removed first so "E4 BD A0" also parses; a bad pair is logged and leaves
            // its byte as 0 before the bytes are decoded as UTF-8.
            hex = hex.replace(" ", "");
            int l = hex.length() / 2;
            byte[] data = new byte[l];
            String rtn = hex;

            for (int i = 0; i < l; ++i) {
                try {
                    data[i] = (byte) (Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16) & 255);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                rtn = new String(data, StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return rtn;
        }
    }


    /**
     * Returns a new reversed copy; the input array is left untouched.
     */
    private static byte[] changeBytes(byte[] bytes) {
        byte[] result = new byte[bytes.length];

        for (int i = 0; i < bytes.length; i++) {
            result[i] = bytes[bytes.length - i - 1];
        }

        return result;
    }

    /**
     * Reverses the big-endian bytes: 1 becomes "01000000" and 0x12345678 becomes "78563412".
     */
    public static String intToLittleEndianHex(int i) {
        byte[] bytes = int2Bytes(i);
        byte[] changeBytes = changeBytes(bytes);
        String s = bytes2HexStr(changeBytes);
        while (s.length() < 8) {
            s = 0 + s;
        }
        return bytes2HexStr(changeBytes);
    }

    /**
     * Reads the first four bytes as little-endian, so "78563412" gives 0x12345678; fewer than four
     * bytes throws BufferUnderflowException.
     */
    public static int littleEndianHex2Int(String s) {
        byte[] bytes = hexStr2Bytes(s);
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * Same as the int version with eight bytes: 1 becomes "0100000000000000".
     */
    public static String longToLittleEndianHex(long l) {
        byte[] bytes = long2Bytes(l);
        byte[] changeBytes = changeBytes(bytes);
        String s = bytes2HexStr(changeBytes);
        while (s.length() < 16) {
            s = 0 + s;
        }
        return s;
    }

    public static Long littleEndianHex2Long(String s) {
        byte[] bytes = hexStr2Bytes(s);

        ByteBuffer buffer = ByteBuffer.wrap(bytes); //big endian by default

        return buffer.order(ByteOrder.LITTLE_ENDIAN).getLong();
    }

    /**
     * Sums digit values times powers of 16, case-insensitively: "1F" gives 1*16+15=31. A non-hex
     * character has no map entry and throws NullPointerException when unboxed.
     */
    public static int covert(String ss) {
        //十六进制因子
        String[] strs = new String[]{"A", "B", "C", "D", "E", "F"};
        //构建一个hashMap，用于16进制码的转换
        Map map = new HashMap();
        for (int i = 0; i <= 9; i++) {
            map.put("" + i, i);
        }
        for (int i = 10; i < 16; i++) {
            map.put(strs[i - 10], i);
        }

        //初始化10进制大小
        int sum = 0;
        //获取字符串长度
        int maxSize = ss.length();
        //创建String类型数组
        String[] chars = new String[maxSize];
        for (int i = 0; i < maxSize; i++) {
            //将ss字符串分割成单个字符
            //并放到chars数组中
            chars[i] = ss.substring(i, i + 1).toUpperCase();
        }
        //循环遍历chars的大小，并将其十进制相加
        for (int i = 0; i < chars.length; i++) {
            //由于chars[i]是String类型，首先要转换为int类型
            sum += (int) map.get(chars[i]) * Math.pow(16, (maxSize - 1 - i));
        }
        //返回十进制的sum
        return sum;
    }

    /**
     * int到byte[] 由高位到低位
     *
     * @param i 需要转换为byte数组的整行值。
     * @return byte数组
     */
    public static byte[] int2Bytes(int i) {
        // Most significant byte first: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
        byte[] result = new byte[4];
        for (int j = 0; j < 4; j++) {
            result[j] = (byte) ((i >> (8 * (4 - j - 1))) & 0xff);
        }
        return result;
    }


    public static int bytes2Int(byte[] bytes) {
        int result = 0;
        for (int i = 0; i < 4; i++) {
            // Masking with 255 keeps negative bytes from sign-extending over the bits already
            // shifted in; only the first four bytes are read, and a shorter array throws.
            result = (result << 8) | (bytes[i] & 255);
        }
        return result;
    }


    /**
     * long到byte[] 由高位到低位
     *
     * @param l 需要转换为byte数组的整行值。
     * @return byte数组
     */
    public static byte[] long2Bytes(long l) {
        byte[] result = new byte[8];
        for (int j = 0; j < 8; j++) {
            result[j] = (byte) ((l >> (8 * (8 - j - 1))) & 0xff);
        }
        return result;
    }

    public static long bytes2Long(byte[] bytes) {
        long result = 0;
        for (int i = 0; i < 8; i++) {
            // Big-endian read of the first eight bytes, masked like bytes2Int.
            result = (result << 8) | (bytes[i] & 255);
        }
        return result;
    }

    /*
     * 字符串转换成十六进制字符串
     */
    public static String string2HexStr(String str) {
        if (str == null || "".equals(str)) {
            return null;
        } else {
            char[] HEX_CHAR_TABLE = "0123456789ABCDEF".toCharArray();
            StringBuilder sb = new StringBuilder("");
            // Uses the platform default charset, then writes each byte as two uppercase digits,
            // e.g. "A" gives "41".
            byte[] bs = str.getBytes();
            byte high;
            int bit;

            for (int i = 0; i < bs.length; ++i) {
                high = bs[i];
                bit = (high & 240) >> 4;
                sb.append(HEX_CHAR_TABLE[bit]);
                bit = high & 15;
                sb.append(HEX_CHAR_TABLE[bit]);
            }


            return sb.toString().trim();
        }
    }

    /*
     **生成随机十六进制字符串
     */
    public static String randomHexString(int len) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < len; i++) {
            // Appends len digits from 0 to F, so len 0 gives an empty string.
            result.append(Integer.toHexString(new Random().nextInt(16)));
        }
        return result.toString().toUpperCase();
    }


    public static void main(String[] args) {
        byte[] bytes = HexUtil.hexStr2Bytes("AABBCCFEFEDDEEFF");
        String s3 = new String(bytes, StandardCharsets.UTF_8);
        String s = HexUtil.hexStr2String("AABBCCFEFEDDEEFF");
        String s2 = bytes2HexStr(bytes);
    }


    /**
     * Takes the first and last eight UTF-8 bytes of pk, XORs the first with the decoded code and
     * the last with the code reversed, and joins them into 16 bytes. A key under eight bytes or a
     * code under eight bytes throws inside the try, so null is returned.
     */
    public static byte[] pkDNCipher(String pk, String deviceRCode) {
        byte[] result = null;
        try {
            byte[] bytes = pk.getBytes("utf-8");

            byte[] bytes2 = new byte[8];
            byte[] bytes3 = new byte[8];

            System.arraycopy(bytes, 0, bytes2, 0, 8);
            System.arraycopy(bytes, bytes.length - 8, bytes3, 0, 8);

            byte[] devRand = DataUtils.hexString2ByteArray(deviceRCode);
            byte[] sokeRand = new byte[devRand.length];
            for (int i = 0; i < devRand.length; i++) {
                sokeRand[i] = devRand[devRand.length - i - 1];
            }
            byte[] bytes4 = xor(bytes2, devRand);
            byte[] bytes5 = xor(bytes3, sokeRand);
            result = DataUtils.byteMergerAll(bytes4, bytes5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses exactly the first eight bytes of each array; extra bytes are ignored and shorter arrays
     * throw.
     */
    public static byte[] xor(byte[] src, byte[] key) {
        byte[] encode = new byte[8];
        for (int i = 0; i < 8; i++) {

            encode[i] = (byte) (src[i] ^ key[i]);
        }

        return encode;
    }

    /**
     * Copies the first length bytes; a length beyond the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[] getByteData(byte[] myByte, int length) {
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = myByte[i];
        }
        return result;
    }
}
