/*
 * Names the fisheye playback layouts.
 */
package com.dravavia.WelviZo.utils;

public enum PlayMode {
    Origin("鱼眼默认视频播放器"),
    UpAndDown("鱼眼上下分屏视频播放器"),
    LeftAndRight("鱼眼左右分屏视频播放器"),
    VR("鱼眼VR视频播放器");

    PlayMode(String modeName) {
    }

    /**
     * An index of 4 or above falls back to Origin, e.g. 7 gives Origin and 2 gives LeftAndRight.
     */
    public static PlayMode getMode(int index) {
        if (index >= PlayMode.values().length) {
            return Origin;
        } else {
            return PlayMode.values()[index];
        }
    }
}
