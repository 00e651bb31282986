/*
 * Lists the player commands, each pairing a command name string with a description, and converts
 * between command names and ordinals.
 */
package com.dravavia.WelviZo.bean;

import java.util.HashMap;
import java.util.Map;

//播放指令
public enum PlayerCommon {
    COMMAND_START("startWithDevice", "开始播放"),
    COMMAND_STOP("stop", "停止播放"),
    COMMAND_RELEASE("release", "释放资源"),
    COMMAND_MUTE("mute", "静音"),
    COMMAND_START_INTERCOM("startIntercom","开始语音通话"),
    COMMAND_STOP_INTERCOM("stopIntercom","停止语音播放"),
    COMMAND_VOD_START("startVodWithDevice", "VOD 开始"),
    COMMAND_VOD_PAUSE("pause", "暂停"),
    COMMAND_VOD_RESTORE("restore", "恢复"),
    COMMAND_VOD_NEXT_FRAME("nextFrame", "逐帧播放"),
    COMMAND_VOD_SEEK_TO_DURATION("seekToDuration", "定位时间点"),
    COMMAND_VOD_SPEED("setPlaySpeed", "播放倍数"),
    COMMAND_FULL("isEnableFull", "全屏"),
    COMMAND_HLS_START("startVodWithHLSPath", "hls视频播放"),
    COMMAND_START_FY_DEVICE("startFYDevice", "开始飞燕视频播放"),
    COMMAND_START_FISH_EYE_FY_DEVICE("startFishEyeFYDevice", "开始鱼眼飞燕视频播放"),
    COMMAND_CHANGE_FISH_EYE_MODE("setFishEyePlayMode", "切换鱼眼视频模式"),
    COMMAND_START_INTERCOM_FY_DEVICE("startFYIntercom", "开始飞燕语音播放视频"),
    START_FY_VOD_WITH_IOTID("startFYVodWithIotid", "设置播放地址为已接入生活物联网平台的IPC设备，指定录像时间段的本地录像文件地址"),
    RESTORE_ZOOM("restoreZoom", "重置界面"),
    START_CHANGE_VOICE_TYPE("setVoiceChangeType", "开启变声"),
    START_INTERCOM_WITH_GAIN_LEVEL("startIntercomWithGainLevel", "设置增益效果");
    /**
     * This is the key used by getCommonMap; all 22 names are distinct, so no map entry overwrites
     * another.
     */
    private final String commonName;
    private final String desc;

    PlayerCommon(String commonName, String desc) {
        this.commonName = commonName;
        this.desc = desc;
    }

    /**
     * Returns the constant at that position, or null outside 0 to 21, e.g. 1 gives COMMAND_STOP
     * and 22 gives null.
     */
    public static PlayerCommon get(int ordinal) {
        if (ordinal >= 0 && ordinal < PlayerCommon.values().length) {
            return PlayerCommon.values()[ordinal];
        }
        return null;
    }

    /**
     * Builds a new map from command name to ordinal on each call, e.g. "stop" maps to 1, which get
     * turns back into the constant. Reordering the constants changes these numbers.
     */
    public static Map<String, Integer> getCommonMap() {
        Map<String, Integer> commons = new HashMap<>();
        for (int i = 0; i < PlayerCommon.values().length; i++) {
            commons.put(PlayerCommon.values()[i].commonName, i);
        }
        return commons;
    }

}
