// Stand-in for the Aliyun LinkVisual media SDK (com.aliyun.iotx:linkvisual-media, not served): a vendor camera
// streaming service. Plain stand-in with the members this project calls.
package com.aliyun.iotx.linkvisual.media.liveintercom.bean;

public class LVLiveIntercomError {
    private final int code;
    private final String message;

    public LVLiveIntercomError(int code, String message) { this.code = code; this.message = message; }
    public int getCode() { return code; }
    public String getMessage() { return message; }
}
