/*
 * Shared string keys, such as the one login uses to read the stored auth code; the fields are
 * static and not final.
 */
package com.dravavia.smart.aep.sdk.constants;

public class Constant {

    public static String SPKEY = "callanor";
    public static String ISLOGINED = "islogined";
    public static String CODE = "code";
    public static String ACCESS_TOKEN = "access_token";
    public static String REFRESH_TOKEN = "refresh_token";
    public static String TOKEN_TIME = "tokenTime";
}
