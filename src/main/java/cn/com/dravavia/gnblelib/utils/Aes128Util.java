package cn.com.dravavia.gnblelib.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/ECB on whole 16-byte blocks; plaintext is padded with zeros to a block.
 */
public class Aes128Util {

    public static byte[] encryptHex(String hexPlain, String hexKey) {
        byte[] plain = DataUtils.hexString2ByteArray(hexPlain);
        byte[] padded = new byte[(plain.length + 15) / 16 * 16];
        System.arraycopy(plain, 0, padded, 0, plain.length);
        return run(Cipher.ENCRYPT_MODE, padded, DataUtils.hexString2ByteArray(hexKey));
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        return run(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] run(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
