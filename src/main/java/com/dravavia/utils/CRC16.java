package com.dravavia.utils;

/**
 * CRC-16/CCITT (polynomial 0x1021, initial value 0) over the low bytes of the chars.
 */
public class CRC16 {

    public static char zconfig_checksum_v2(char[] src, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc ^= (src[i] & 0xff) << 8;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return (char) (crc & 0xffff);
    }
}
