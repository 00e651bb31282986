/*
 * Holds the fields of one lock command and turns them into a framed hex packet. A plaintext of
 * serial, data type, encryption type, command and payload is AES-encrypted with the given key and
 * prefixed with the source and target addresses. The result is then wrapped as A9, length, body,
 * checksum, 9A.
 */
package cn.com.dravavia.gnblelib.basic.bleLock.model;

import cn.com.dravavia.gnblelib.utils.Aes128Util;
import cn.com.dravavia.gnblelib.utils.DataUtils;
import cn.com.dravavia.gnblelib.utils.HexUtil;
import cn.com.dravavia.utils.log.GNSmartLog;

public class LockEModel {

    /**
     * opt源地址
     */
    private int fromAddr;
    /**
     * opt目标地址
     */
    private int targetAddr;
    /**
     * 流水号
     */
    private int pkSerialNum;
    /**
     * 数据类型
     */
    private int dataType;
    /**
     * 加密方式
     */
    private int ecodeType;
    /**
     * 命令字
     */
    private int cmd;
    /**
     * 数据内容
     */
    private String dataValue;

    public int getFromAddr() {
        return fromAddr;
    }

    public void setFromAddr(int fromAddr) {
        this.fromAddr = fromAddr;
    }

    public int getTargetAddr() {
        return targetAddr;
    }

    public void setTargetAddr(int targetAddr) {
        this.targetAddr = targetAddr;
    }

    public int getPkSerialNum() {
        return pkSerialNum;
    }

    public void setPkSerialNum(int pkSerialNum) {
        this.pkSerialNum = pkSerialNum;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getEcodeType() {
        return ecodeType;
    }

    public void setEcodeType(int ecodeType) {
        this.ecodeType = ecodeType;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getDataValue() {
        return dataValue;
    }

    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }

    /**
     * 用AES加密数据，并按 A9 长度 数据 校验 9A 的格式组包
     *
     * @param s AES密钥
     * @return 组包后的HEX字符串
     */
    public String getEncryptData(byte[] s) {
        byte[] bytes = null;
        // dataValue must be non-null, and an empty string sends only the four one-byte header
        // fields. pkSerialNum, dataType, ecodeType and cmd must each be 0..255, since %02X writes
        // more than two digits for larger values and shifts every later field.
        if (dataValue.length() == 0) {
            GNSmartLog.e("加密前data--->" + String.format("%02X%02X%02X%02X", pkSerialNum, dataType, ecodeType, cmd));
            bytes = Aes128Util.encryptHex(String.format("%02X%02X%02X%02X", pkSerialNum, dataType, ecodeType, cmd), HexUtil.bytes2HexStr(s));
        } else {
            GNSmartLog.e("加密前data--->" + String.format("%02X%02X%02X%02X%02X%s", pkSerialNum, dataType, ecodeType, cmd, DataUtils.hexString2ByteArray(dataValue).length, dataValue));
            // Types 1, 2 and 3 put the payload straight after cmd. Type 0 and any other value
            // insert a one-byte payload length first, so dataValue "0A0B" gives the length byte
            // 02.
            switch (ecodeType) {
                case 0:
                    bytes = Aes128Util.encryptHex(String.format("%02X%02X%02X%02X%02X%s", pkSerialNum, dataType, ecodeType, cmd, DataUtils.hexString2ByteArray(dataValue).length, dataValue), HexUtil.bytes2HexStr(s));
                    break;
                case 1:
                case 2:
                    bytes = Aes128Util.encryptHex(String.format("%02X%02X%02X%02X%s", pkSerialNum, dataType, ecodeType, cmd, dataValue), HexUtil.bytes2HexStr(s));
                    break;
                case 3:
                    bytes = Aes128Util.encryptHex(String.format("%02X%02X%02X%02X%s", pkSerialNum, dataType, ecodeType, cmd, dataValue), HexUtil.bytes2HexStr(s));
                    break;
                default:
                    bytes = Aes128Util.encryptHex(String.format("%02X%02X%02X%02X%02X%s", pkSerialNum, dataType, ecodeType, cmd, DataUtils.hexString2ByteArray(dataValue).length, dataValue), HexUtil.bytes2HexStr(s));
                    break;
            }
        }

        // The two addresses are not encrypted; each takes one byte ahead of the ciphertext.
        String data = String.format("%02X%02X%s", fromAddr, targetAddr, DataUtils.bytes2HexUp(bytes));
        GNSmartLog.e("串口组包前data--->" + data);
        byte[] dataBytes = DataUtils.hexString2ByteArray(data);
        int totalData = 0;
        // The length byte counts the body plus one. For example, 2 address bytes and 16 cipher
        // bytes give 18, so the length is 19, written 13 in hex; a body over 254 bytes would need
        // more than two hex digits.
        int besideData = dataBytes.length + 1;
        totalData = totalData + besideData;
        for (int i = 0; i < dataBytes.length; i++) {
            byte aByte = dataBytes[i];
            int num;
            // Java bytes are signed, so negative values get 256 added and are summed as 0..255;
            // byte -1 counts as 255.
            if (aByte >= 0) {
                num = aByte;
            } else {
                num = aByte + 256;
            }
            totalData += num;
        }
        GNSmartLog.e("--totalData--" + totalData);

        // The checksum is the low byte of the length plus all body bytes. A total of 2019 gives
        // 2019 % 256 = 227, written E3.
        int crc = totalData % 256;
        GNSmartLog.e("crc--->" + crc);
        return String.format("A9%02X%s%02X9A", besideData, data, crc);
    }
}
