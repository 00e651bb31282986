package cn.com.dravavia.gnblelib.utils;

/**
 * The BLE lib's name for the project's hex helper com.dravavia.utils.HexUtil.
 */
public class HexUtil {
    public static String bytes2HexStr(byte[] bytes) {
        return com.dravavia.utils.HexUtil.bytes2HexStr(bytes);
    }

    public static byte[] hexStr2Bytes(String hex) {
        return com.dravavia.utils.HexUtil.hexStr2Bytes(hex);
    }

    /** The 16-byte key of a lock, from its product key and device name. */
    public static byte[] pkDNCipher(String productKey, String deviceName) {
        return com.dravavia.utils.HexUtil.pkDNCipher(productKey, deviceName);
    }
}
