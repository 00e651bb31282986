// Stand-in for the Aliyun LinkVisual media SDK (com.aliyun.iotx:linkvisual-media, not served): a vendor camera
// streaming service. Plain stand-in with the members this project calls.
package com.aliyun.iotx.linkvisual.media.player;

import android.content.Context;
import android.os.SystemClock;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVVodPlayerCompletionListener;

/**
 * Playback of a recording. A path source lasts 60 s; a device recording lasts from its start to its
 * end time (seconds). The position runs on the uptime clock at the playback speed while READY and
 * not paused; at the end the player goes to ENDED and reports completion.
 */
public class LVVodPlayer extends LVBasePlayer {
    private ILVVodPlayerCompletionListener completionListener;
    private long durationMs = 60_000, positionMs, since;
    private float speed = 1f;
    private boolean paused;
    private int recordType;

    public LVVodPlayer(Context context) { super(context); }

    public void setDataSource(String url, boolean encrypted, String key, String iv) { setDataSource(url); }

    public void setDataSourceByLocalRecordTime(String iotId, int startTime, int endTime, long seekTime, int recordType) {
        source = iotId;
        this.recordType = recordType;
        durationMs = Math.max(0, endTime - startTime) * 1000L;
        positionMs = seekTime >= startTime && seekTime <= endTime ? (seekTime - startTime) * 1000L : 0;
    }

    public void setDataSourceByLocalRecordTime(String iotId, int startTime, int endTime, int seekTime, int recordType) {
        setDataSourceByLocalRecordTime(iotId, startTime, endTime, (long) seekTime, recordType);
    }

    public int getRecordType() { return recordType; }

    public void setVodCompletionListener(ILVVodPlayerCompletionListener listener) { completionListener = listener; }

    @Override void onReady() {
        since = SystemClock.uptimeMillis();
        handler.postDelayed(this::checkEnd, 100);
    }

    private void checkEnd() {
        if (state != LVPlayerState.STATE_READY) return;
        if (getCurrentPositionMs() < durationMs) {
            handler.postDelayed(this::checkEnd, 100);
            return;
        }
        state = LVPlayerState.STATE_ENDED;
        if (listener != null) listener.onPlayerStateChange(LVPlayerState.STATE_ENDED);
        if (completionListener != null) completionListener.onCompletion();
    }

    public synchronized long getCurrentPositionMs() {
        if (state == LVPlayerState.STATE_READY && !paused) {
            long now = SystemClock.uptimeMillis();
            positionMs = Math.min(durationMs, positionMs + (long) ((now - since) * speed));
            since = now;
        }
        return positionMs;
    }

    public long getDurationMs() { return durationMs; }

    public synchronized void pause() {
        getCurrentPositionMs();
        paused = true;
    }

    public synchronized void resume() {
        getCurrentPositionMs();
        paused = false;
        since = SystemClock.uptimeMillis();
    }

    public synchronized void seekTo(long ms) {
        getCurrentPositionMs();
        positionMs = Math.max(0, Math.min(durationMs, ms));
    }

    public synchronized void setPlaybackSpeed(float speed) {
        getCurrentPositionMs();
        this.speed = speed;
    }

    public float getPlaybackSpeed() { return speed; }

    /** Shows the next frame (40 ms on) and stays paused. */
    public synchronized void playFrameByFrame() {
        pause();
        positionMs = Math.min(durationMs, positionMs + 40);
    }
}
