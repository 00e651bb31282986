/*
 * Shared constants for the player: directory names, snapshot and recording paths, message strings
 * and state codes.
 */
package com.dravavia.WelviZo.utils;

import java.io.File;

public class GlobalPlayerConfig {
    /**
     * The relative directory names end with the platform separator, so a file name can be appended
     * directly.
     */
    public static final String  ENCRYPT_DIR_PATH = "encrypt"+File.separator;

    public static final String SEND_STOP = "stop";
    public static final String SNAP_SHOT_PATH = "/GNSmart/image";//截图
    public static final String RECORD_ING_PATH = "/GNSmart/mp4";//视频路径
    public static final String SEND_RESTORE = "Restore";
    public static final String SEND_PAUSE = "Pause";
    public static final String SEND_PLAY_END = "PlayEnd";
    public static final String SEND_CONNECT = "connect";

    public static final String  CACHE_DIR_PATH = "cache"+File.separator;
    public static final String  DOWNLOAD_DIR_PATH = "download"+File.separator;
    public static final String SENDMPA_TYPE_LIVE = "linkVisual";
    public static final String SENDMPA_TYPE_INTERCOM = "Intercom";
    public static final String SENDMPA_READY = "ready";

    /**
     * Numeric state codes: 200 marks success and 100 marks an error.
     */
    public static int SUCCESS_ONSTATE = 200;
    public static int ERROR_ONSTATE = 100;

}
