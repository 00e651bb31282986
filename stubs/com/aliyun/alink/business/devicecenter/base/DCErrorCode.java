// Stand-in for the Aliyun device center, com.aliyun.alink.business.devicecenter (not served): Wi-Fi device provisioning. There is no device radio here, so no device ever answers.
package com.aliyun.alink.business.devicecenter.base;

public class DCErrorCode {
    public String codeName;
    public int code;
    public String msg;

    public DCErrorCode(String codeName, int code) {
        this.codeName = codeName;
        this.code = code;
        this.msg = codeName;
    }

    @Override
    public String toString() {
        return codeName + "(" + code + ")";
    }
}
