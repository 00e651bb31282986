package com.dravavia.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha256 {

    /** The SHA-256 digest of the bytes as 64 lowercase hex characters. */
    public static String getSHA256StrJava(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
            return HexUtil.bytes2HexStr(digest).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
