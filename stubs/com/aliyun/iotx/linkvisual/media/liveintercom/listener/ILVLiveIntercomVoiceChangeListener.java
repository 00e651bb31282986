// Stand-in for the Aliyun LinkVisual media SDK (com.aliyun.iotx:linkvisual-media, not served): a vendor camera
// streaming service. Plain stand-in with the members this project calls.
package com.aliyun.iotx.linkvisual.media.liveintercom.listener;

/** Gets each recorded PCM block before it is sent; returns true when the block holds valid audio. */
public interface ILVLiveIntercomVoiceChangeListener {
    boolean onVoiceChange(byte[] pcm, int length);
}
