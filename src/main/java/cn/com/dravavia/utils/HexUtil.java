package cn.com.dravavia.utils;

/**
 * Hex conversions of this package; the work is done by com.dravavia.utils.HexUtil.
 */
public class HexUtil {

    private HexUtil() {
    }

    public static String bytes2HexStr(byte[] bytes) {
        return com.dravavia.utils.HexUtil.bytes2HexStr(bytes);
    }

    public static byte[] hexStr2Bytes(String hexString) {
        return com.dravavia.utils.HexUtil.hexStr2Bytes(hexString);
    }
}
