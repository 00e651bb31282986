// Stand-in for the Aliyun LinkVisual media SDK (com.aliyun.iotx:linkvisual-media, not served): a vendor camera
// streaming service. Plain stand-in with the members this project calls.
package com.aliyun.iotx.linkvisual.media.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.aliyun.iotx.linkvisual.media.player.bean.*;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerExternalRenderListener;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.aliyun.iotx.linkvisual.media.video.beans.Yuv420pFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * What the live and VOD players share. There is no camera or cloud here: start() "connects" to any
 * source, moves through BUFFERING and READY on the main thread and decodes one 640x480 YUV420p
 * frame, which goes to the external render listener when one is set.
 */
public abstract class LVBasePlayer {
    static final int WIDTH = 640, HEIGHT = 480;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected ILVPlayerListener listener;
    protected String source;
    protected volatile LVPlayerState state = LVPlayerState.STATE_IDLE;
    private ILVPlayerExternalRenderListener renderListener;
    private ByteBuffer decoded;
    private Yuv420pFrame locked;
    private boolean muted, recording;
    private int frames;

    public LVBasePlayer(Context context) {}

    public void setTextureView(TextureView view) {}
    public void setPlayerListener(ILVPlayerListener listener) { this.listener = listener; }
    public void setVideoScalingMode(LVVideoScalingMode mode) {}
    public void setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode mode) {}
    public void setDecoderStrategy(LVDecoderStrategy strategy) {}
    public void setDataSource(String url) { source = url; }
    public String getDataSource() { return source; }

    public void setUseExternalRender(boolean use, boolean keepTexture, ILVPlayerExternalRenderListener listener) {
        renderListener = use ? listener : null;
    }

    public void start() {
        if (source == null || source.isEmpty()) {
            post(() -> listener.onError(new LVPlayerError(-1, "no data source")));
            return;
        }
        state = LVPlayerState.STATE_BUFFERING;
        post(() -> listener.onPlayerStateChange(LVPlayerState.STATE_BUFFERING));
        handler.post(() -> {
            if (state != LVPlayerState.STATE_BUFFERING) return;
            state = LVPlayerState.STATE_READY;
            onReady();
            if (listener != null) {
                listener.onPlayerStateChange(LVPlayerState.STATE_READY);
                listener.onVideoSizeChanged(WIDTH, HEIGHT);
            }
            decodeFrame();
            if (listener != null) listener.onRenderedFirstFrame(0);
        });
    }

    void onReady() {}

    /** Writes the next picture into the decoder's buffer unless a frame of it is locked. */
    private synchronized void decodeFrame() {
        if (locked != null) return;
        if (decoded == null) decoded = ByteBuffer.allocateDirect(WIDTH * HEIGHT * 3 / 2);
        byte y = (byte) (16 + frames++ % 200);
        for (int i = 0; i < decoded.capacity(); i++) decoded.put(i, i < WIDTH * HEIGHT ? y : (byte) 128);
        if (renderListener != null) renderListener.onVideoFrameUpdate(WIDTH, HEIGHT, frames * 40L);
    }

    /** The rotation is not applied: the picture is handed out as decoded. */
    public synchronized Yuv420pFrame lockAndGetYuv420pFrame(LVVideoRotationMode mode) {
        if (decoded == null || renderListener == null || locked != null) return null;
        decoded.position(0);
        locked = new Yuv420pFrame(WIDTH, HEIGHT, decoded);
        return locked;
    }

    public synchronized void unlockYuv420pFrame() {
        if (locked != null) locked.recycle();
        locked = null;
    }

    public void stop() {
        if (state == LVPlayerState.STATE_BUFFERING || state == LVPlayerState.STATE_READY) {
            state = LVPlayerState.STATE_ENDED;
            post(() -> listener.onPlayerStateChange(LVPlayerState.STATE_ENDED));
        }
    }

    public void release() {
        state = LVPlayerState.STATE_IDLE;
        listener = null;
        renderListener = null;
        handler.removeCallbacksAndMessages(null);
    }

    public void mute(boolean mute) { muted = mute; }
    public boolean isMute() { return muted; }
    public void audioFocus() {}
    public LVPlayerState getPlayerState() { return state; }

    public Bitmap snapShot() {
        return state == LVPlayerState.STATE_READY ? Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888) : null;
    }

    public LVPlayerCode startRecordingContent(String path) {
        if (state != LVPlayerState.STATE_READY) return LVPlayerCode.LV_PLAYER_ERROR;
        try {
            new FileOutputStream(new File(path)).close();
        } catch (IOException e) {
            return LVPlayerCode.LV_PLAYER_ERROR;
        }
        recording = true;
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    public LVPlayerCode stopRecordingContent() {
        LVPlayerCode code = recording ? LVPlayerCode.LV_PLAYER_SUCCESS : LVPlayerCode.LV_PLAYER_ERROR;
        recording = false;
        return code;
    }

    /** Runs a listener callback on the main thread, with the listener set at that time. */
    protected void post(Runnable callback) {
        handler.post(() -> { if (listener != null) callback.run(); });
    }
}
