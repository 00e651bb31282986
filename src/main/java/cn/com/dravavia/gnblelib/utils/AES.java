package cn.com.dravavia.gnblelib.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;

/**
 * The gateway link's cipher: AES-128/CBC keyed by the 32-byte session sign (key = its first 16
 * bytes, iv = its last 16), plaintext zero-padded to 16-byte blocks.
 */
public class AES {

    public static byte[] encrypt(byte[] data, byte[] sign) {
        byte[] padded = new byte[Math.max(16, (data.length + 15) / 16 * 16)];
        System.arraycopy(data, 0, padded, 0, data.length);
        return run(Cipher.ENCRYPT_MODE, padded, sign);
    }

    public static byte[] encrypt(String text, byte[] sign) {
        return encrypt(text.getBytes(StandardCharsets.UTF_8), sign);
    }

    /** Decrypts and gives the plaintext as hex. */
    public static String desEncrypt(byte[] data, byte[] sign) {
        return DataUtils.bytes2HexUp(run(Cipher.DECRYPT_MODE, data, sign));
    }

    private static byte[] run(int mode, byte[] data, byte[] sign) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(sign, 0, 16, "AES"), new IvParameterSpec(sign, 16, 16));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
