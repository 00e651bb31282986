package cn.com.dravavia.gnblelib.utils;

/**
 * CRC-16/CCITT-FALSE (poly 0x1021, init 0xFFFF).
 */
public class CRC16 {

    public static int CRC16_CCITT(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    /** The CRC as 4 upper-case hex digits (a TSL model code). */
    public static String getCalcCrc(byte[] data) {
        return String.format("%04X", CRC16_CCITT(data, 0, data.length));
    }
}
