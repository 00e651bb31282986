// Stand-in for the Aliyun LinkVisual media SDK (com.aliyun.iotx:linkvisual-media, not served): a vendor camera
// streaming service. Plain stand-in with the members this project calls.
package com.aliyun.iotx.linkvisual.media.liveintercom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.iotx.linkvisual.media.audio.AudioParams;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomError;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomMode;
import com.aliyun.iotx.linkvisual.media.liveintercom.listener.ILVLiveIntercomListener;
import com.aliyun.iotx.linkvisual.media.liveintercom.listener.ILVLiveIntercomVoiceChangeListener;

/**
 * Two-way talk with a device. There is no device or microphone here: start() reports the talk
 * ready and the recorder started on the main thread; every 20 ms a block of silence (no microphone)
 * goes through the external voice change, when it is on, and is counted as sent.
 */
public class LVLiveIntercom {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final byte[] block;
    private ILVLiveIntercomListener listener;
    private ILVLiveIntercomVoiceChangeListener voiceChange;
    private boolean started, muted;
    private int gainLevel = -1, sent;

    public LVLiveIntercom(Context context, AudioParams params) {
        block = new byte[params.sampleRate / 50 * 2 * params.channels];
    }

    public void setLiveIntercomMode(LVLiveIntercomMode mode) {}
    public void setLiveIntercomListener(ILVLiveIntercomListener listener) { this.listener = listener; }
    public void setGainLevel(int level) { gainLevel = level; }
    public int getGainLevel() { return gainLevel; }
    public void mute(boolean mute) { muted = mute; }
    public boolean isMute() { return muted; }
    /** Recorded blocks sent to the device (a voice change returning false drops its block). */
    public int getSentBlocks() { return sent; }

    public void setUseExternalVoiceChange(boolean use, ILVLiveIntercomVoiceChangeListener listener) {
        voiceChange = use ? listener : null;
    }

    /** Talk to a device by its iotId. */
    public void start(String iotId) { start(iotId, null, null); }

    /** Talk over a URL with its decryption iv and key. */
    public void start(String url, String iv, String key) {
        if (url == null || url.isEmpty()) {
            handler.post(() -> { if (listener != null) listener.onError(new LVLiveIntercomError(-1, "no data source")); });
            return;
        }
        started = true;
        handler.post(() -> {
            if (listener == null || !started) return;
            listener.onTalkReady();
            listener.onRecorderStart();
            handler.post(this::record);
        });
    }

    private void record() {
        if (!started) return;
        if (!muted && (voiceChange == null || voiceChange.onVoiceChange(block, block.length))) sent++;
        handler.postDelayed(this::record, 20);
    }

    public void stop() {
        if (!started) return;
        started = false;
        handler.removeCallbacksAndMessages(null);
        if (listener != null) listener.onRecorderEnd();
    }

    public void release() {
        stop();
        listener = null;
        voiceChange = null;
    }
}
