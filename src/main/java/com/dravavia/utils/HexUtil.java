/*
 * Converts between hex strings, byte arrays, ints and longs in big-endian and little-endian order,
 * and builds hex strings and XOR-masked bytes from text and numbers. The little-endian hex writers
 * build big-endian bytes with int2Bytes or long2Bytes, reverse them with changeBytes and render
 * them with bytes2HexStr. The little-endian readers parse with hexStr2Bytes and read the bytes
 * through a little-endian ByteBuffer. There are no fields and every method is static, so calls
 * need no order and share no state.
 */
package com.dravavia.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;

/**
 * Description: 工具类
 */
public class HexUtil {

    /**
     * The private constructor stops instances from being made, since every member is static.
     */
    private HexUtil() {
    }

    /**
     * hexString转bytes
     */
    public static byte[] hexStr2Bytes(String hexString) {
        byte[] bytes;
        // An empty string gives null rather than an empty array, and a null argument throws
        // NullPointerException on length().
        if (hexString.length() < 1)
            return null;
        else {
            // Each pair of characters becomes one byte, high digit first, so "0AFF" gives {0x0A,
            // (byte) 0xFF}. With an odd length the last character is dropped, and a non-hex
            // character makes Integer.parseInt throw NumberFormatException.
            bytes = new byte[hexString.length() / 2];
            for (int i = 0; i < hexString.length() / 2; i++) {
                int high = Integer.parseInt(hexString
                        .substring(i * 2, i * 2 + 1), 16);
                int low = Integer.parseInt(hexString.substring(
                        i * 2 + 1, i * 2 + 2), 16);
                // high * 16 + low ranges from 0 to 255, and the cast turns values above 127 into
                // negative bytes, so 0xFF is stored as -1.
                bytes[i] = (byte) (high * 16 + low);
            }
        }
        return bytes;
    }

    /**
     * 字节数组转换为16进制字符串
     */
    public static String bytes2HexStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; ++i) {
                // Masking with 0xFF reads the byte as unsigned, so -1 prints as "ff" and not
                // "ffffffff". Single-digit values get a leading zero so every byte takes two
                // characters.
                String strHex = Integer.toHexString(bytes[i] & 0xFF);
                if (strHex.length() < 2) {
                    sb.append(0);
                }
                sb.append(strHex);
            }
            return sb.toString().toUpperCase();
        }
        // Both null and empty input return null, not "".
        return null;
    }

    public static String converAddress(int addr) {
        // Pads to four hex digits and swaps the two byte pairs, so 0x1A2 becomes "01a2" and then
        // "a201", with lowercase digits. Values above 0xFFFF and negative values have more than
        // four digits and return the empty string.
        String addrHex = Integer.toHexString(addr);
        if (addrHex.length() == 3) {
            addrHex = "0" + addrHex;
        } else if (addrHex.length() == 2) {
            addrHex = "00" + addrHex;
        } else if (addrHex.length() == 1) {
            addrHex = "000" + addrHex;
        }
        String addres = "";
        if (addrHex.length() == 4) {
            addres = addrHex.substring(2, 4) + addrHex.substring(0, 2);
        }
        return addres;
    }

    /**
     * 字节转换为16进制字符串
     */
    public static String byte2HexStr(byte bt) {
        // For example, 5 gives "05" and (byte) 0xAB gives "AB".
        String strHex = Integer.toHexString(bt & 0xFF).toUpperCase();
        if (strHex.length() < 2) {
            strHex = "0" + strHex;
        }
        return strHex;
    }

    /**
     * 16进制字符串转文本字符串
     */
    public static String hexStr2String(String hex) {
        if (hex == null || "".equals(hex)) {
            return null;
        }
        // Spaces are removed first, so "41 42" and "4142" both decode to "AB".
        hex = hex.replace(" ", "");
        byte[] baKeyword = new byte[hex.length() / 2];
        for (int i = 0; i < baKeyword.length; i++) {
            try {
                // A pair that fails to parse prints its stack trace and leaves a zero byte in its
                // slot, and the loop goes on to the next pair.
                baKeyword[i] = (byte) (0xff & Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Bytes that are not valid UTF-8 decode to replacement characters rather than
            // throwing.
            hex = new String(baKeyword, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hex;
    }

    // 字节数组高低位转换
    private static byte[] changeBytes(byte[] b) {
        // Returns a reversed copy, which turns a big-endian array into little-endian order and
        // leaves the input unchanged.
        byte[] newarray = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            newarray[i] = b[b.length - i - 1];
        }
        return newarray;
    }

    /**
     * 整形转换成16进制，注意是小端模式
     */
    public static String intToLittleEndianHex(int val) {
        // For example, 1 gives {0,0,0,1}, reversed to {1,0,0,0}, which renders as "01000000". The
        // result is eight characters because four bytes are rendered.
        byte[] bs = int2Bytes(val);
        bs = changeBytes(bs);
        String args = bytes2HexStr(bs);
        while (args.length() < 8) {
            args = "0" + args;
        }
        return bytes2HexStr(bs);
    }

    public static byte[] byteMergerAll(byte[]... values) {
        int length_byte = 0;
        // The total length is summed first so that the output is allocated once. A null element
        // throws NullPointerException here.
        for (int i = 0; i < values.length; i++) {
            length_byte += values[i].length;
        }
        byte[] all_byte = new byte[length_byte];
        int countLength = 0;
        for (int i = 0; i < values.length; i++) {
            byte[] b = values[i];
            // Each array is copied right after the previous one in argument order, so {1,2} and
            // {3} give {1,2,3}.
            System.arraycopy(b, 0, all_byte, countLength, b.length);
            countLength += b.length;
        }
        return all_byte;
    }


    public static int littleEndianHex2Int(String val) {
        // For example, "01000000" gives 1. Only the first four bytes are read, and fewer than
        // eight hex characters make getInt throw BufferUnderflowException.
        return ByteBuffer.wrap(hexStr2Bytes(val)).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * Long转换成16进制，注意是小端模式
     */
    public static String longToLittleEndianHex(long val) {
        // Eight bytes render as exactly sixteen characters, so the padding loop below does not add
        // digits.
        byte[] bs = long2Bytes(val);
        bs = changeBytes(bs);
        String args = bytes2HexStr(bs);
        while (args.length() < 16) {
            args = "0" + args;
        }
        return args;
    }


    /*
     *小端模式16进制转Long
     **/
    public static Long littleEndianHex2Long(String val) {
        // This needs at least sixteen hex characters. Extra bytes are ignored, and the long is
        // boxed on return.
        return ByteBuffer.wrap(hexStr2Bytes(val)).order(ByteOrder.LITTLE_ENDIAN).getLong();
    }

    /**
     * int到byte[] 由高位到低位
     *
     * @return byte[]
     */
    public static byte[] int2Bytes(int i) {
        // Byte 0 holds the top eight bits, so 0x01020304 gives {1,2,3,4}.
        byte[] result = new byte[4];
        for (int j = 0; j < 4; j++) {
            //由高位到低位
            result[j] = (byte) ((i >> ((4 - j - 1) * 8)) & 0xFF);
        }
        return result;
    }

    /**
     * byte[]转int
     *
     * @return int
     */
    public static int bytes2Int(byte[] bytes) {
        // This is the inverse of int2Bytes and reads only the first four bytes. An array shorter
        // than four bytes throws ArrayIndexOutOfBoundsException.
        int value = 0;
        int a;
        //由高位到低位
        for (int i = 0; i < 4; i++) {
            a = 4 - 1 - i;
            int shift = (a) * 8;
            // The 0xFF mask stops a negative byte's sign bits from spreading into the higher bytes
            // of the sum.
            value += (bytes[i] & 0xFF) << shift;//往高位游
        }
        return value;
    }

    /**
     * long转byte[]
     */
    public static byte[] long2Bytes(long i) {
        byte[] result = new byte[8];
        for (int j = 0; j < 8; j++) {
            //由高位到低位
            result[j] = (byte) ((i >> ((8 - j - 1) * 8)) & 0xFF);
        }
        return result;
    }

    /**
     * byte[]转long
     */
    public static long bytes2Long(byte[] bytes) {
        long value = 0;
        int a;
        //由高位到低位
        for (int i = 0; i < 8; i++) {
            a = 8 - 1 - i;
            int shift = (a) * 8;
            // The cast to long comes before the shift so that shifts of up to 56 bits act on 64
            // bits. An int shift would take the count modulo 32.
            value += ((long) bytes[i] & 0xFF) << shift;//往高位游
        }
        return value;
    }


    /**
     * 文本字符串转十六进制字符串
     */
    public static String string2HexStr(String base64Str) {
        if (base64Str == null || "".equals(base64Str)) {
            return null;
        }
        // A nibble from 0 to 15 indexes directly into this uppercase digit table.
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        // getBytes() uses the platform default charset, so non-ASCII text can give different bytes
        // on different devices. "A" gives 0x41, which renders as "41".
        byte[] bs = base64Str.getBytes();
        int bit;

        for (int i = 0; i < bs.length; i++) {
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
        }
        return sb.toString().trim();
    }

    /*
     *调用系统随机生成
     *@param [length]
     *@return java.lang.String
     **/
    public static String randomHexString(int length) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // Each loop adds one hex digit from 0 to 15. A length of zero or less gives "".
            int d = new Random().nextInt(16);
            sb.append(Integer.toHexString(d));
        }
        return sb.toString().toUpperCase();
    }

    /**
     * A manual demo that round-trips a sample string through the converters and prints timings
     * around randomHexString.
     */
    public static void main(String[] args) {
        String hexStr = "AABBCCFEFEDDEEFF";
        byte[] bytes = hexStr2Bytes(hexStr);
        System.out.println("hex string to bytes : " + Arrays.toString(bytes));
        String str = new String(bytes, StandardCharsets.UTF_8);
        System.out.println("bytes to string. str = " + str);
        String str2 = hexStr2String(hexStr);
        System.out.println("hex string to string. str2 = " + str2);
        System.out.println("str.equals(str2) = " + str.equals(str2));
        String hexStr1 = bytes2HexStr(bytes);
        System.out.println("bytes to hex string. hexStr1 = " + hexStr1);
        System.out.println("hexStr.equals(hexStr1) = " + hexStr.equals(hexStr1));
        System.out.println(System.currentTimeMillis());
        System.out.println(randomHexString(16));
        System.out.println(System.currentTimeMillis());
        System.out.println(randomHexString(64));
        System.out.println(System.currentTimeMillis());
    }


    /**
     * 取value的前8字节与后8字节，分别与密钥及其倒序异或后拼接
     *
     * @param value 原始数据
     * @param key   密钥（16进制字符串）
     * @return byte[]
     */
    public static byte[] pkDNCipher(String value, String key) {
        byte[] res = null;
        try {
            // The first eight and the last eight UTF-8 bytes are copied, and they overlap when the
            // text is shorter than sixteen bytes. Text shorter than eight bytes throws inside the
            // try, and the method returns null.
            byte[] source = value.getBytes("utf-8");
            byte[] left = new byte[8];
            byte[] right = new byte[8];
            System.arraycopy(source, 0, left, 0, 8);
            System.arraycopy(source, source.length - 8, right, 0, 8);

            byte[] keys = DataUtils.hexString2ByteArray(key);
            byte[] moveKeys = new byte[keys.length];
            // moveKeys holds the key bytes in reverse order, and it masks the right half.
            for (int i = 0; i < keys.length; i++) {
                moveKeys[i] = keys[keys.length - i - 1];
            }
            // The left half is XORed with the key and the right half with the reversed key. The
            // two results are then passed in that order to DataUtils.byteMergerAll.
            res = DataUtils.byteMergerAll(xor(left, keys), xor(right, moveKeys));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static byte[] xor(byte[] a, byte[] b) {
        // Only indexes 0 to 7 of each input are used, and an input shorter than eight bytes throws
        // ArrayIndexOutOfBoundsException.
        byte[] res = new byte[8];
        for (int i = 0; i < 8; i++) {
            byte low = (byte) (a[i] ^ b[i]);
            res[i] = low;
        }
        return res;
    }


    /**
     * 十进制转十六进制
     *
     * @param value1  数值
     * @param valueL  个数
     * @return String
     */
    public static String getBytes(String value1, int valueL) {
        // The float is truncated toward zero before conversion, so "26.7" becomes 26, which is
        // "1a" in lowercase hex.
        float value = Float.parseFloat(value1);
        int parseInt = (int) value;
        // 转成16进制
        String parseString = Integer.toHexString(parseInt);
        StringBuffer bf = new StringBuffer();
        // valueL 1 pads to two digits, 2 pads to four, and any other value pads to eight. Longer
        // hex is never cut, so 300 with valueL 1 gives "12c".
        if (valueL == 1) {
            if (parseString.length() == 1) {
                bf.append("0");
            }
            bf.append(parseString);
            return bf.toString();
        }
        if (valueL == 2) {
            if (parseString.length() == 1) {
                bf.append("000");
            } else if (parseString.length() == 2) {
                bf.append("00");
            } else if (parseString.length() == 3) {
                bf.append("0");
            }
            bf.append(parseString);

        } else {
            for (int i = 0; i < 8 - parseString.length(); i++) {
                bf.append("0");
            }
            bf.append(parseString);

        }
        return bf.toString();
    }


    public static byte[] intToByteArray(int value) {
        byte[] byteArray = new byte[4];
        // 高位在前,低位在后
        byteArray[0] = (byte) ((value >> 24) & 0xFF);
        byteArray[1] = (byte) ((value >> 16) & 0xFF);
        byteArray[2] = (byte) ((value >> 8) & 0xFF);
        byteArray[3] = (byte) (value & 0xFF);
        return byteArray;
    }

    public static byte[] intToByteArrayToSmall(int value) {
        byte[] byteArray = new byte[4];
        //小端  低位在前,高位在后
        byteArray[0] = (byte) (value & 0xFF);
        byteArray[1] = (byte) ((value >> 8) & 0xFF);
        byteArray[2] = (byte) ((value >> 16) & 0xFF);
        byteArray[3] = (byte) ((value >> 24) & 0xFF);
        return byteArray;
    }


}
