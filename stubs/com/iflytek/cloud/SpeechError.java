// Stand-in for iFlytek MSC speech (com.iflytek.cloud, not served; a speech cloud with native code).
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int code;

    public SpeechError(int code, String description) {
        super(description);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + " (" + code + ")" : getMessage();
    }
}
