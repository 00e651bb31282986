// Stand-in for the Aliyun LinkVisual media SDK (com.aliyun.iotx:linkvisual-media, not served): a vendor camera
// streaming service. Plain stand-in with the members this project calls.
package com.aliyun.iotx.linkvisual.media.player.listener;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;

public interface ILVPlayerListener {
    void onVideoSizeChanged(int width, int height);
    void onError(LVPlayerError error);
    void onPlayerStateChange(LVPlayerState state);
    void onRenderedFirstFrame(int elapsedMs);
    void onVideoJitterBufferEmpty();
    void onSeiInfoUpdate(byte[] seiInfo, int size, long timeStamp);
    void onStandardSeiInfoUpdate(byte[] seiInfo, int size, long timeStamp);
}
