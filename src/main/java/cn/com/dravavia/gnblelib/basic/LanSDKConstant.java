package cn.com.dravavia.gnblelib.basic;

public class LanSDKConstant {
    public static String CONFIRM_RANDOM_URL = "";
    public static String CONFIRM_DEVICE_URL = "";
    public static String BIND_DEVICE_URL = "";
    public static String APP_CONFIG_URL = "";
    /** a format with one %s */
    public static String OTA_DIFFERENTIAL = "";
    public static String ENV = "";

    public static final int LAN_BT_NONE = 0;
    public static final int LAN_BT_SCANNING = 1;
    public static final int LAN_BT_STOPSCAN = 2;
    public static final int LAN_BT_CONNECTING = 3;
    public static final int LAN_BT_CONNECTED = 4;
    public static final int LAN_BT_DISCONNECTED = 5;
}
