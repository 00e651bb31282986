// Stand-in for BleLib (cn.com.heaton.blelibrary, not served): its CRC helpers (CRC-16/CCITT-FALSE).
package cn.com.heaton.blelibrary.ble.utils;

public class CrcUtils {
    public static class CRC16 {
        public static int CRC16_CCITT(byte[] data, int offset, int length) {
            int crc = 0xFFFF;
            for (int i = offset; i < offset + length; i++) {
                crc ^= (data[i] & 0xFF) << 8;
                for (int j = 0; j < 8; j++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            return crc & 0xFFFF;
        }
    }
}
