package com.dravavia.constant;

/**
 * Result of a provisioning step: a code name and a numeric code (200 when it passed).
 */
public class DCErrorCode {
    public String codeName;
    public int code;

    public DCErrorCode(String codeName, int code) {
        this.codeName = codeName;
        this.code = code;
    }
}
