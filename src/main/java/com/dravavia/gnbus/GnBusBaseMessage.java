package com.dravavia.gnbus;

/**
 * A message on GnBus: the code it is posted under and its data.
 */
public class GnBusBaseMessage {
    private final int code;
    private final Object data;

    public GnBusBaseMessage(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
