/*
 * Packs an SSID and password into a short char string made of a length char, the bytes mapped
 * through decode_table, and a two-char CRC16 checksum, high char first. bgProtocol first hands the
 * raw values to SendBroadcast.aws_send, then trims the SSID so the string fits in 32 chars, or
 * packs only the password when the SSID holds a non-ASCII byte.
 */
package com.dravavia.link;

import com.dravavia.utils.CRC16;

import java.io.UnsupportedEncodingException;

public class ConfigData {
    // Byte to symbol, as SendBroadcast codes the SSID: printable ASCII (space to '~') becomes 0..0x5E, other
    // bytes stay as they are.
    private char[] decode_table = new char[256];

    {
        // Example: 'A' (0x41) maps to 0x21 and '~' (0x7E) to 0x5E, while 0x0A and 0xC3 keep their
        // own values.
        for (int b = 0; b < 256; b++) {
            decode_table[b] = (char) (b >= 0x20 && b <= 0x7E ? b - 0x20 : b);
        }
    }

    public String bgProtocol(SendBroadcast sendBroadcast,String ssid, String pwd, String ip, int port)
            throws UnsupportedEncodingException {
        // Room for a length char, both UTF-8 byte runs and two checksum chars; data_length starts
        // at the same total, e.g. SSID "ab" and password "12" give 7.
        char[] src = new char[ssid.getBytes("UTF-8").length + 3 + pwd.getBytes("UTF-8").length];
        int src_idx = 0;
        int data_length = ssid.getBytes("UTF-8").length + pwd.getBytes("UTF-8").length + 3;
        sendBroadcast.aws_send(ssid, pwd, ip, port);

        if(data_length <= 32){
            //ssid含非ASCII字节时只发送密码
            boolean isEn = false;
            // A negative byte means a value of 0x80 or above; this scan and the SSID copy below
            // use the platform default charset, not UTF-8.
            for (byte ch : ssid.getBytes()) {
                if (ch < 0) {
                    isEn = true;
                    break;
                }
            }
            if(!isEn){
                src[src_idx++] = (char) (ssid.getBytes("UTF-8").length);
                byte[] val = ssid.getBytes();

                for (byte b : val) {
                    src[src_idx] = this.decode_table[b & 0xFF];
                    src_idx++;
                }
                val = pwd.getBytes("UTF-8");

                for (byte b : val) {
                    src[src_idx] = this.decode_table[b & 0xFF];
                    src_idx++;
                }

                // The checksum runs over all of src, including the two still-zero checksum slots;
                // for "ab"/"12" the result is 7 chars: 2, 0x41, 0x42, 0x11, 0x12, high, low.
                char checksum = CRC16.zconfig_checksum_v2( src,src.length);
                src[src_idx++] = (char) ((checksum & 0xff00) >> 8);
                src[src_idx] = (char) (checksum & 0xff);
            }else{
                src[src_idx++] = 0;
                byte[] val = pwd.getBytes("UTF-8");

                for (byte b : val) {
                    src[src_idx] = this.decode_table[b & 0xFF];
                    src_idx++;
                }
                char checksum = CRC16.zconfig_checksum_v2( src,src.length);
                src[src_idx++] = (char) ((checksum & 0xff00) >> 8);
                src[src_idx] = (char) (checksum & 0xff);
                // Without the SSID the string is the zero length char, the password and the
                // checksum, so data_length shrinks to password length plus 3.
                data_length = src_idx + 1;
            }
        }else {
            // Over 32, the excess is dropped from the front of the SSID when the SSID is long
            // enough to absorb it.
            if(data_length - 32 <= ssid.getBytes("UTF-8").length){
                boolean isEn = false;
                for (byte ch : ssid.getBytes()) {
                    if (ch < 0) {
                        isEn = true;
                        break;
                    }
                }
                if(!isEn){
                    //数组起始将返回剩余的数据长度的值置，壹字节
                    src[src_idx] = (char) ((ssid.getBytes("UTF-8").length) - (data_length - 32));
                    src_idx ++;
                    byte[] val = ssid.getBytes("UTF-8");
                    int idx = 0;
                    for (byte b : val) {
                        idx++;
                        if (idx > (data_length - 32)) {

                            src[src_idx] = this.decode_table[b & 0xFF];
                            src_idx ++;
                        }
                    }
                    val = pwd.getBytes("UTF-8");

                    for (byte b : val) {
                        src[src_idx] = this.decode_table[b & 0xFF];
                        src_idx ++;
                    }
                    char checksum = CRC16.zconfig_checksum_v2( src,src.length);
                    src[src_idx] = (char) ((checksum & 0xff00) >> 8);
                    src_idx ++;
                    src[src_idx] = (char) (checksum & 0xff);
                    data_length = src_idx + 1;
                }else{
                    src[src_idx] = 0;
                    byte[] val = pwd.getBytes("UTF-8");

                    src_idx ++;
                    for (byte b : val) {
                        src[src_idx] = this.decode_table[b & 0xFF];
                        src_idx ++;
                    }
                    char checksum = CRC16.zconfig_checksum_v2( src,src.length);
                    src[src_idx] = (char) ((checksum & 0xff00) >> 8);
                    src_idx ++;
                    src[src_idx] = (char) (checksum & 0xff);
                    data_length = src_idx + 1;
                }
            }
        }
        return new String(src,0,data_length);
    }
}
