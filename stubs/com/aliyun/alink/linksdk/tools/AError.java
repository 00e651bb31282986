// Stand-in for the Aliyun IoT link SDK, com.aliyun.alink.linksdk (not served): the vendor's device/cloud channel, answered in process.
package com.aliyun.alink.linksdk.tools;

public class AError {
    private int code;
    private String msg;

    public AError() {
    }

    public AError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
