// Stand-in for the Aliyun LinkVisual media SDK (com.aliyun.iotx:linkvisual-media, not served): a vendor camera
// streaming service. Plain stand-in with the members this project calls.
package com.aliyun.iotx.linkvisual.media.player.listener;

public interface ILVPlayerExternalRenderListener {
    void onVideoFrameUpdate(int width, int height, long timestamp);
    void onAudioHeader(int sampleRate, int channels, int bitWidth);
    boolean onAudioData(byte[] data, int length, long timestamp);
}
