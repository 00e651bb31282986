/*
 * Maps a speed index to a playback rate multiplier.
 */
package com.dravavia.WelviZo.utils;

//常用工具
public class SpeedValue {

    /**
     * Indexes 0 to 8 give the rate 2 to the power of (index minus 4), e.g. 2 gives 0.25 and 7
     * gives 8. Any other index gives normal speed, 1.0.
     */
    public static float getSpeedValue(int index) {
        float value;
        switch (index) {
            case 0:
                value = 0.0625f;
                break;
            case 1:
                value = 0.125f;
                break;
            case 2:
                value = 0.25f;
                break;
            case 3:
                value = 0.5f;
                break;
            case 4:
                value = 1.0f;
                break;
            case 5:
                value = 2.0f;
                break;
            case 6:
                value = 4.0f;
                break;
            case 7:
                value = 8.0f;
                break;
            case 8:
                value = 16.0f;
                break;
            default:
                value = 1.0f;
                break;
        }
        return value;
    }
}
