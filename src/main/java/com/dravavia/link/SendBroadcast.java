/*
 * Turns an SSID and an optional password into a buffer of small numeric values, then on a
 * background thread passes them to UdpSend over and over, each with its own port number, until
 * told to stop. In aws_send, an ASCII SSID is encoded as offsets from space; any other SSID has
 * its UTF-8 bytes packed into 6-bit values by returnBit. The password is AES-encrypted with the
 * key, or with a SHA-256 value derived from it, and packed the same way. A header, a checksum and
 * position tags are then added. set_stop_broad_flag ends the loop from another thread.
 */
package com.dravavia.link;

import android.text.TextUtils;

import com.dravavia.utils.Aes128Util;
import com.dravavia.utils.Sha256;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class SendBroadcast {
    private final String TAG = "FYSDK_SendBroadcast";
    /**
     * Reset to 50000 at the start of every round and incremented after each value is sent, so the
     * values in a round go out on consecutive port numbers.
     */
    private int port = 50000;
    /**
     * Marker sent three times at the start of every round.
     */
    private static int START_FRAME = 0x4e0; // 1248
    /**
     * Base of the group marker; the group index 1, 2, ... is added to it.
     */
    private static int GROUP_FRAME = 0x3e0; // 992
    /**
     * returnBit overwrites these static fields on every call, so all instances share them.
     */
    static List<String> strings;
    static StringBuffer stringBuffer, stringBufferaaa;
    /**
     * Volatile so the sending thread sees a value written by another thread; aws_send never resets
     * it, so it must be false before a send starts.
     */
    private volatile boolean stop_broadcast = false;
    /**
     * Delay in milliseconds after each value is sent.
     */
    private int aws_interval = 20;

    public void set_stop_broad_flag(boolean flag){
        stop_broadcast = flag;
    }

    /**
     * Returns true at the first char outside printable ASCII; an empty string gives false.
     */
    private boolean isContainChinese(String str) {
        char[] chars = str.toCharArray();
        int i = 0;
        boolean isChinese = false;
        for (i = 0; i < chars.length; i++) {
            // Any char outside printable ASCII (space to '~') needs the UTF-8 bit encoding.
            if ((chars[i] < 0x20) || (chars[i] > 0x7e)) {
                isChinese = true;
                break;
            }
        }
        return isChinese;
    }


    /**
     * Spreads the first len chars into 8 bits each, least significant first, then packs them 6
     * bits per output value and writes a 0 after the last one. For example, len 3 gives 24 bits
     * and ll = (24+5)/6 = 4. buf holds 264 bits, so len can be at most 33.
     */
    static private char encode_chinese(char[] input,char len, char[] encode_str) {
        char buf[] = new char[264];
        char ll = (char)((len * 8 + 5) / 6);
        char i,j;

        for (i = 0; i < len; i++)
        {
            for (j = 0; j < 8; j++)
                buf[i * 8 + j] = (char)((input[i] >> j) & 0x01);
        }

        encode_str[ll] = 0;
        for (i = 0; i < ll; i++)
        {
            encode_str[i] = 0;
            for (j = 0; j < 6; j++)
                encode_str[i] |= (buf[i * 6 + j] << j);
        }
        return ll;
    }

    /**
     * The 16-bit sum wraps, and only its low 12 bits survive: bits 6-11 move up by two, so each
     * byte carries six sum bits. For example, a sum of 0x0FFF becomes 0x3F3F.
     */
    static private char zconfig_checksum(char[] chk_buf,char  chk_len){
        char chk_sum= 0 ;
        char  chk_i=0;

        for (chk_i = 0; chk_i < chk_len; chk_i++)
            chk_sum += chk_buf[chk_i];

        //      Spread the bits of the sum and fill the check byte
        chk_sum = (char) ((chk_sum & 0x003F) | ((chk_sum & 0x0FC0) << 2));

        //      低8位不能为0
        if ((chk_sum & 0xff) == 0)
            chk_sum |= 0x0001;

        //      高8位不能为0
        if ((chk_sum & 0xff00) == 0)
            chk_sum |= 0x0100;
        return (char)   chk_sum;
    }

    /**
     * Each call starts its own thread. The thread builds str_buf once, sends rounds until
     * stop_broadcast is set, then closes the socket. encrypt_type 2 derives the AES key from key;
     * any other value uses key as it is.
     */
    public void aws_send(String ssid, final String pwd, final String key, final int encrypt_type){
        new Thread(() -> {
            UdpSend udpSend = new UdpSend();
            char   str_len = 0,pwd_len,total_len,k;
            // Sized for at most 50 encoded SSID values.
            char[]  fp_code = new char[50];
            char[] str_buf;
            char[] config_data = ssid.toCharArray();
            char[] pwd_code = new char[0];

            // SSID编码
            boolean isChinese = isContainChinese(ssid);
            if(!isChinese){
                str_len = (char) config_data.length;
                for (char i = 0; i < str_len; i++) {
                    // Moves printable ASCII down to 0..94, so 'A' (0x41) becomes 0x21.
                    fp_code[i] = (char) (config_data[i] - 0x20);
                }
            }else {
                try {
                    // Six bits per value, so 3 UTF-8 bytes (24 bits) give 4 values.
                    str_len = (char)returnBit(ssid.getBytes("UTF-8")).length;
                    for (char i = 0; i < str_len; i++) {
                        fp_code[i] = (char)(returnBit(ssid.getBytes("UTF-8")))[i];
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            int start_frame = START_FRAME;
            String code = null;
            if(encrypt_type == 2)   {
                // 密钥为 key + "," + 16个0字节 的SHA256前32位
                byte [] keys = key.getBytes();
                byte [] xx = ",".getBytes();
                byte [] zz = new byte[16];
                for (int tt = 0 ; tt < 16;tt++){
                    zz[tt] = 0;
                }
                keys = byteMerger(keys,xx);
                keys = byteMerger(keys,zz);
                // The first 32 characters of the digest string become the key passed to
                // Aes128Util.
                code = Sha256.getSHA256StrJava(keys).substring(0,32);
            }else {
                code = key ;
            }
            // A null or empty password leaves pwd_code empty, so pwd_len is 0.
            if (!TextUtils.isEmpty(pwd)){
                pwd_code = returnBit(Aes128Util.encryptHex(pwd,code));
            }
            pwd_len = (char) pwd_code.length;
            // Layout is total length, type flag, SSID length, password length, then the SSID
            // values, the password values and 2 checksum slots. For example, SSID "ab" with no
            // password gives 2+4+0+2 = 8.
            total_len = (char) (str_len + 4 + pwd_len + 2);

            str_buf = new char[total_len];
            str_buf[0] = total_len;
            str_buf[1] = (char) 0xF; // SSID类型标志
            // 0x2F marks the 6-bit form of the SSID; 0xF marks the ASCII-offset form.
            if(isChinese)   str_buf[1] = (char) 0x2F;
            str_buf[2] = str_len;
            str_buf[3] = pwd_len;
            int cnt = 4;
            for (k = 0; k < str_len; k++) {
                str_buf[cnt++] = fp_code[k];
            }
            for (int n = 0; n < pwd_len; n++) {
                str_buf[cnt++] = pwd_code[n];
            }
            // The checksum covers every slot except the last two, which it fills.
            char checksum_result = zconfig_checksum(str_buf,(char) (total_len - 2));

            str_buf[cnt] = (char) ((checksum_result & 0xff00) >> 8);
            str_buf[cnt + 1] = (char) (checksum_result & 0x007f);

            for (int p = 0; p < total_len; p++) {
                // The tag is (p % 8 + 2) << 7, so slots 0..7 get 256, 384, ..., 1152 and the
                // pattern repeats; for example, value 8 in slot 0 becomes 264.
                char faaa = (char) (((p % 8) + 2) << 7);
                str_buf[p] += faaa;
            }
            //发送广播
            while (!stop_broadcast){
                try {
                    port = 50000;
                    // start_frame equals START_FRAME, so each round opens with three identical
                    // markers.
                    udpSend.sendConfigData(start_frame,port++);
                    Thread.sleep(aws_interval);
                    udpSend.sendConfigData(START_FRAME,port++);
                    Thread.sleep(aws_interval);
                    udpSend.sendConfigData(START_FRAME,port++);
                    Thread.sleep(aws_interval);
                    int s = 1;
                    for (int i = 0; i < total_len; i++) {
                        udpSend.sendConfigData(str_buf[i],port++);
                        Thread.sleep(aws_interval);
                        // After slots 7, 15, ... the marker GROUP_FRAME + s is sent twice; after
                        // slot 7 it is 993.
                        if(i % 8 == 7) {
                            udpSend.sendConfigData(GROUP_FRAME + s,port++);
                            Thread.sleep(aws_interval);
                            udpSend.sendConfigData(GROUP_FRAME + s,port++);
                            Thread.sleep(aws_interval);
                            s = s + 1;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            udpSend.get_socket().close();
        }).start();
    }

    // 对字符串比特化
    public  char[] returnBit(byte[] bytes) {
        // Reverses the bit string Aes128Util gives for each byte, cuts the result into 6-bit
        // pieces, and reverses each piece back before parsing it, so the output values hold the
        // input bits least significant first.
        stringBuffer = new StringBuffer();
        stringBufferaaa = new StringBuffer();
        String str1= HexUtil.bytes2HexStr(bytes);
        byte[] bytes1 = HexUtil.hexStr2Bytes(str1);

        for (int i = 0; i < bytes1.length; i++) {
                stringBufferaaa.append(Aes128Util.byteToBit(bytes1[i]));
                stringBuffer.append(new StringBuffer(Aes128Util.byteToBit(bytes1[i])).reverse());
        }
        // 6位分割
        strings = getStrList(stringBuffer.toString(), 6);

        // One value per full 6 bits, plus one for a remainder above 1 bit; for example, 8 bits
        // give 2 values.
        byte[] aa = new byte[stringBuffer.length()%6 > 1? (int) (stringBuffer.length()/6 + 1):stringBuffer.length()/6 ];
        int i = 0;
        for (; i < strings.size(); i++) {
            StringBuffer stringBuffer = new StringBuffer(strings.get(i));
            aa[i] =bit2byte(stringBuffer.reverse().toString());
        }
        // The values are at most 63, so widening them to char keeps them unchanged.
        String aaa = openFileToString(aa);
        char[] code2 = aaa.toCharArray();
        return code2;
    }

    public static String toUnicode(String ch) {
        String[] str = new String[ch.length()];
        String string = "";

        for(int i = 0; i < ch.length(); ++i) {
            str[i] = Integer.toHexString(ch.charAt(i) & '\uffff');
            string = string + "\\u" + str[i];
        }

        return string;
    }

    public static char[] unicode2Chars(String unicodeStr) {
        String[] chinaCodes = unicodeStr.split("\\\\u");
        char[] chars = new char[chinaCodes.length - 1];

        for(int i = 1; i < chinaCodes.length; ++i) {
            chars[i - 1] = (char)Integer.parseInt(chinaCodes[i], 16);
        }

        return chars;
    }

    //将字符串按步长分割成多个字符串
    public static List<String> getStrList(String inputString, int length) {
        List<String> list = new ArrayList<String>();
        // Stopping at length-1 drops a final 1-char remainder, which matches the array sizing in
        // returnBit; empty input gives an empty list.
        for (int index = 0; index < inputString.length() - 1; index = index + length) {
            if (index < inputString.length() - length) {
                String childStr = inputString.substring(index, index + length);
                list.add(childStr);
            }
            else{
                String childStr = inputString.substring(index);
                list.add(childStr);
            }

        }
        return list;
    }

    // 对二进制字符串进行相应的位运算变为字节(byte)
    public static byte bit2byte(String bString) {
        // Reads binary with the most significant digit first, so "101" gives 5; Byte.parseByte
        // throws on any char other than a digit.
        byte result = 0;

        for (int i = bString.length() - 1, j = 0; i >= 0; i--, j++) {
            result += (Byte.parseByte(bString.charAt(i) + "") * Math.pow(2,
                    j));

        }

        return result;

    }

    public static byte[] parseHexStr2Byte(String hexStr){
        // Two hex digits per byte, high digit first, so "1f" gives 31; a trailing odd digit is
        // ignored.
        if(hexStr.length()<1)	return null;
        byte[] result = new byte[hexStr.length()/2];
        for(int i=0;i<hexStr.length()/2;i++){
            int high = Integer.parseInt(hexStr.substring(i*2, i*2+1), 16);
            int low = Integer.parseInt(hexStr.substring(i*2+1, i*2+2),16);
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }

    public static char[] getChars(byte[] bytes) {
        Charset cs = Charset.forName("UTF-8");
        ByteBuffer bb = ByteBuffer.allocate(bytes.length);
        bb.put(bytes);
        // flip sets the limit to the written length so that decoding starts at 0.
        bb.flip();
        CharBuffer cb = cs.decode(bb);
        return cb.toString().toCharArray();
    }


    public  String openFileToString(byte[] bytes) {
        String smsg = "";
        // Negative bytes sign-extend, so -1 becomes U+FFFF.
        for (int i = 0; i < bytes.length; i++) {
            char canshu = (char) bytes[i];
            smsg += canshu;
        }
        return smsg;
    }

    public static byte[] byteMerger(byte[] bt1, byte[] bt2){
        byte[] bt3 = new byte[bt1.length+bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

}
