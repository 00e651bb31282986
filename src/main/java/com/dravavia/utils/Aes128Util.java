package com.dravavia.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (ECB, PKCS5 padding) with a key given as 32 hex characters.
 */
public class Aes128Util {

    /**
     * @return the cipher text of the UTF-8 plain text, or an empty array when the key is unusable
     */
    public static byte[] encryptHex(String plain, String keyText32) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HexUtil.hexStr2Bytes(keyText32), "AES"));
            return cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogUtils.e("Aes128Util encrypt: " + e);
            return new byte[0];
        }
    }

    /** The 8 bits of b, most significant first, e.g. 5 gives "00000101". */
    public static String byteToBit(byte b) {
        StringBuilder sb = new StringBuilder(8);
        for (int i = 7; i >= 0; i--) sb.append((b >> i) & 1);
        return sb.toString();
    }
}
