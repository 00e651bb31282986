package com.dravavia.utils;

import java.util.Base64;

public class GNBase64 {

    /** Standard Base64 with padding and no line breaks. */
    public static String encodeBase64String(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
