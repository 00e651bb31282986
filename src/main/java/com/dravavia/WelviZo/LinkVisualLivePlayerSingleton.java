/*
 * Holds one shared LVLivePlayer, created on first request and reused until it is released.
 */
package com.dravavia.WelviZo;

import android.content.Context;

import com.aliyun.iotx.linkvisual.media.player.LVLivePlayer;

public class LinkVisualLivePlayerSingleton {
    private static String TAG = "WelviZo" + " " + LinkVisualLivePlayerSingleton.class.getSimpleName();
    private static LVLivePlayer mLinkVisualPlayer;


    /**
     * The context is used only when the player is created; later calls ignore it.
     */
    public static LVLivePlayer getLivePlayerInstance(Context context) {
        if (mLinkVisualPlayer == null) {
            mLinkVisualPlayer = new LVLivePlayer(context);
        }

        return mLinkVisualPlayer;
    }

    public static boolean hasLivePlayerInstance() {
        return mLinkVisualPlayer != null;
    }


    /**
     * Requires an existing player, so check hasLivePlayerInstance first; after this, the next
     * request builds a new player.
     */
    public static void releaseLivePlayerInstance() {
        mLinkVisualPlayer.stop();
        mLinkVisualPlayer.release();
        mLinkVisualPlayer = null;
    }

}
