// Stand-in for the Aliyun IoT living-platform ("FeiYan") SDK, com.aliyun.iot.aep.sdk (not served): a vendor cloud, answered in process.
package com.aliyun.iot.aep.sdk.apiclient.callback;

import java.nio.charset.StandardCharsets;

public class IoTResponseImpl implements IoTResponse {
    private final String id;
    private final int code;
    private final String message;
    private final Object data;

    public IoTResponseImpl(String id, int code, String message, Object data) {
        this.id = id;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getLocalizedMsg() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public byte[] getRawData() {
        return data == null ? null : data.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The API gateway's own answer; there is no gateway here. */
    public Object getExtraResponseData() {
        return null;
    }
}
