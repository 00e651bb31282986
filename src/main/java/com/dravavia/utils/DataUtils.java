package com.dravavia.utils;

public class DataUtils {

    /** Hex text (pairs of digits) to bytes; an empty string gives an empty array. */
    public static byte[] hexString2ByteArray(String hex) {
        byte[] bytes = HexUtil.hexStr2Bytes(hex);
        return bytes == null ? new byte[0] : bytes;
    }

    public static byte[] byteMergerAll(byte[]... values) {
        return HexUtil.byteMergerAll(values);
    }
}
