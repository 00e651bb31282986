package com.dravavia.beacon.protocol;

/**
 * The 4-bit command of a beacon frame (high nibble of its command byte).
 */
public enum GNBeaconCmd {
    UNSUPPORTED_ATTRIBUTE(0x0),
    DEVICES_INFO(0x1),
    IDENTIFY_DEVICES(0x2),
    CONFIG_RESOURCES(0x3),
    CONFIG_RESPONSE(0x4),
    NO_CALLBACK(0xF);

    private final int cmd;

    GNBeaconCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getCmd() {
        return cmd;
    }

    public static GNBeaconCmd findCmd(int cmd) {
        for (GNBeaconCmd c : values()) {
            if (c.cmd == cmd) return c;
        }
        return UNSUPPORTED_ATTRIBUTE;
    }
}
