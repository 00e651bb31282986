/*
 * Hosts the LinkVisual live player, VOD player and voice intercom inside a React Native view, and
 * reports their progress to JavaScript as "onStateChange" events through setWritableMap and
 * onStateJSModule. setValue must run first: it creates mLivePlayer and binds it to the zoomable
 * texture view, and the other live start methods return early while mLivePlayer is null. The live
 * and VOD players share that one texture view, so the live start methods release the VOD player
 * before they play. The fisheye path instead pulls YUV frames from the live player into a GL
 * surface and corrects them in native code before drawing. The flags mIsLivePlaying and
 * mIsVodPlayering decide which player snapshot, recording, pause, seek and speed act on, and
 * timeId holds the one position ticker that HLS playback runs.
 */
package com.dravavia.WelviZo.view;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dravavia.utils.HexUtil;
import cn.com.dravavia.utils.ThreadHelper;
import cn.com.dravavia.utils.log.GNSmartLog;

import com.aliyun.iotx.linkvisual.media.audio.AudioParams;
import com.aliyun.iotx.linkvisual.media.liveintercom.LVLiveIntercom;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomError;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomMode;
import com.aliyun.iotx.linkvisual.media.liveintercom.listener.ILVLiveIntercomListener;
import com.aliyun.iotx.linkvisual.media.player.LVLivePlayer;
import com.aliyun.iotx.linkvisual.media.player.LVVodPlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVDecoderStrategy;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamType;
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoRotationMode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoScalingMode;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerExternalRenderListener;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.aliyun.iotx.linkvisual.media.video.beans.Yuv420pFrame;
import com.aliyun.iotx.linkvisual.media.video.views.ZoomableTextureView;
import com.blankj.utilcode.util.ImageUtils;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.dravavia.WelviZo.JniTools;
import com.dravavia.WelviZo.SoundTouch;
import com.dravavia.WelviZo.render.GNGLSurfaceView;
import com.dravavia.WelviZo.utils.FileUtils;
import com.dravavia.WelviZo.utils.GlobalPlayerConfig;
import com.dravavia.WelviZo.utils.GnLiveLog;
import com.dravavia.WelviZo.utils.PlayMode;
import com.dravavia.WelviZo.utils.SpeedValue;

import java.io.File;

import javax.annotation.Nullable;

/**
 * Each instance is a separate player screen on the JS side: events carry this view's id, and each
 * instance owns its own players, intercom and SoundTouch.
 */
public class GNLivePlayView extends ViewGroup {

    private static String TAG = GNLivePlayView.class.getSimpleName();
    /**
     * Gives the players and intercom their application context and gives setIsEnableFull the
     * current activity for orientation changes.
     */
    private ReactContext mReactContext;

    //直播播放
    private ZoomableTextureView playerView = null;

    /**
     * Created in initView but attached only by replaceFishEyeView, so it exists even when no
     * fisheye stream has started; layoutViewFinder sizes it on every layout.
     */
    private GNGLSurfaceView gnglSurfaceView = null;//主要用于全景回调

    /**
     * Created by setValue and recreated by startPlay on its later calls; livePlayerRelease sets it
     * back to null.
     */
    private LVLivePlayer mLivePlayer = null;
    /**
     * Set true right after start() rather than on READY; cleared by STATE_ENDED, stopPlay and
     * livePlayerRelease.
     */
    private boolean mIsLivePlaying = false;
    /**
     * Makes startRecordingMp4 act as a toggle: false starts a recording, true stops it through
     * stopRecordMp4.
     */
    private boolean isRecordingMp4 = false;
    /**
     * The MP4 target kept between starting and stopping a recording so that stopRecordMp4 can pass
     * its path to the system album; set back to null after each stop.
     */
    private File file = null;

    //对讲
    private boolean mIsLiveIntercoming = false;
    /**
     * Shared by startInterCom, startFYIntercom, stopInterCom and setVoiceChangeType; setValue
     * creates it when absent, and startFYIntercom replaces it with a fresh instance on each call.
     */
    private LVLiveIntercom mLiveIntercomV2;

    //点播
    private LVVodPlayer mVodPlayer = null;
    /**
     * Unlike the live flag, this turns true only when a VOD listener sees STATE_READY, so pause,
     * resume, seek and speed changes do nothing until the first READY arrives.
     */
    private boolean mIsVodPlayering = false;

    /**
     * Empty until the first startPlay stores its url; after that it stays non-empty, so each later
     * startPlay takes the branch that rebuilds the live player.
     */
    private String playUrl = "";
    //定时器id
    private int timeId = -1;

    /**
     * Pitch shifter used only when setVoiceChangeType(1) routes outgoing intercom PCM through it;
     * set up once in the constructor and cleared in release.
     */
    private SoundTouch mSoundTouch = null;//音频变性


    /**
     * preWidth and preHeight hold the last frame size given to JniTools.initLib, so the native
     * library is set up again only when the stream's resolution changes.
     */
    private int preWidth = 0;

    private int preHeight = 0;

    /**
     * Read by the GL frame provider on every frame; Origin skips the native correction, and
     * UpAndDown selects the 270° rotation instead of the 180° one.
     */
    private PlayMode currentPlayMode = PlayMode.Origin;

    /**
     * Builds both children without attaching them; removeAddPlayerView and replaceFishEyeView
     * attach them when a stream needs them. The GL view takes mReactContext, so the constructor
     * assigns that field before it calls this.
     */
    private void initView(ReactContext context) {
        setBackgroundColor(0xFF000000);
        playerView = new ZoomableTextureView(context);
        gnglSurfaceView = new GNGLSurfaceView(mReactContext);
    }

    //确保播放view位于第一个子view
    private void removeAddPlayerView() {
        // Nothing is done when the player view is already the first child, so repeated start calls
        // do not add it twice.
        if (getChildCount() > 0 && getChildAt(0) == playerView) {
            return;
        }
        // Inserting at index 0 puts the texture view first in drawing order, under any other
        // children, including a fisheye GL view appended later.
        addView(playerView, 0);
        invalidate();
    }

    private void replaceFishEyeView() {
        // Unlike the player view, the fisheye view is appended after the existing children. The
        // early return applies whenever it is already attached.
        if (indexOfChild(gnglSurfaceView) >= 0) {
            return;
        }
        addView(gnglSurfaceView);
        invalidate();
    }

    /**
     * The whole child layout is delegated to layoutViewFinder, which fills this view's bounds with
     * both player surfaces.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutViewFinder(l, t, r, b);
    }

    /**
     * Strips every child from the given view except its texture view and GL surface, so the
     * players keep drawing while anything else is removed. The index argument plays no part in the
     * loop.
     */
    public void removeViewChild(GNLivePlayView view, int index) {
        int childCount = view.getChildCount();
        // Going from the last child down means removing a child does not shift the indexes of the
        // children still to be visited.
        for (int i = childCount - 1; i >= 0; i--) {
            try {
                View child = view.getChildAt(i);
                if (view.playerView != child && view.gnglSurfaceView != child) {
                    // The bound is this view's current child count, checked again on each pass
                    // because removals shrink it.
                    if (i < this.getChildCount()) {
                        view.removeView(child);
                    }
                }
            } catch (IllegalViewOperationException e) {
                // A React view-operation failure ends the loop, which leaves the remaining
                // children in place rather than retrying them.
                break;
            }
        }
    }

    /**
     * Builds both player surfaces and sets up the SoundTouch processor once, so a voice change can
     * be switched on later without reconfiguring it.
     */
    public GNLivePlayView(ReactContext reactContext) {
        super(reactContext);
        this.mReactContext = reactContext;
        initView(reactContext);
        mSoundTouch = new SoundTouch();
        // 8000 Hz and one channel match the mono 8 kHz audio format used when each intercom is
        // created, so the PCM passed in setVoiceChangeType is read at its real rate.
        mSoundTouch.setSampleRate(8000);
        mSoundTouch.setChannels(1);
        // 设置变速算法的参数
        mSoundTouch.setSetting(2, 0);
        mSoundTouch.setSetting(0, 0);
        mSoundTouch.setSetting(3, 40);
        mSoundTouch.setSetting(4, 16);
        mSoundTouch.setSetting(5, 8);
        // Rate and tempo changes stay at zero while the pitch moves down five semitones, so only
        // the voice pitch is altered when the change is enabled.
        mSoundTouch.setRateChange(0);
        mSoundTouch.setTempoChange(0);
        float pitch = -5.0f;
        mSoundTouch.setPitchSemiTones(pitch);
    }

    /**
     * 主播播放器
     *
     * @param iotId
     * @param url
     * @param enableHls
     * @param productKey
     * @param deviceName
     */
    public void startPlay(String iotId, @Nullable String url, boolean enableHls, String productKey, String deviceName) {
        // Depends on setValue having created mLivePlayer; before that the call does nothing and
        // sends no event to JS.
        if (mLivePlayer == null) {
            return;
        }
        // The VOD player is released first so that only the live player draws into the shared
        // texture view and any position ticker is cancelled.
        vodPlayerRelease();
        GnLiveLog.INSTANCE.d(TAG, "startPlay url= " + url);
        // The running live stream is stopped before its source is changed below.
        if (mIsLivePlaying) {
            mLivePlayer.stop();
        }

        //添加播放view
        removeAddPlayerView();
        // The first call keeps the player from setValue and only stores url. Each later call
        // releases that player and builds a new one bound to the same texture view; for example,
        // the second call releases the player, finds mLivePlayer null and creates a fresh
        // instance.
        if (playUrl != null && playUrl.length() > 0) {
            livePlayerRelease();

            // livePlayerRelease has just set the field to null, so a new player is created here
            // whenever this branch runs.
            if (mLivePlayer == null) {
                mLivePlayer = new LVLivePlayer(mReactContext.getApplicationContext());
                GnLiveLog.INSTANCE.e(TAG, "mLivePlayer=" + mLivePlayer);
                mLivePlayer.setTextureView(playerView);
            }
        } else {
            playUrl = url;
        }

        // "connect" is sent before the listener is set, so JS receives it even if the player's
        // later state callbacks fail to arrive.
        setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "connect");
        // Each call replaces the listener. Player errors pass on the SDK's own code and message,
        // READY is sent as "ready", and ENDED clears mIsLivePlaying before "stop" is reported.
        mLivePlayer.setPlayerListener(new ILVPlayerListener() {
            @Override
            public void onVideoSizeChanged(int i, int i1) {

            }

            //播放器错误处理
            @Override
            public void onError(LVPlayerError lvPlayerError) {
                setWritableMap(lvPlayerError.getCode(), "linkVisual", lvPlayerError.getMessage());
            }

            @Override
            public void onPlayerStateChange(LVPlayerState lvPlayerState) {
                if (lvPlayerState == LVPlayerState.STATE_READY) {
                    setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "ready");
                } else if (lvPlayerState == LVPlayerState.STATE_ENDED) {
                    mIsLivePlaying = false;
                    setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "stop");
                }
            }

            @Override
            public void onRenderedFirstFrame(int i) {
            }

            @Override
            public void onVideoJitterBufferEmpty() {

            }

            @Override
            public void onSeiInfoUpdate(byte[] bytes, int i, long l) {

            }

            @Override
            public void onStandardSeiInfoUpdate(byte[] bytes, int i, long l) {

            }
        });
        mLivePlayer.setVideoScalingMode(LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FIT);
        // Switches off external rendering that a fisheye session may have left on, so frames reach
        // the texture view again.
        mLivePlayer.setUseExternalRender(false, false, null);
        mLivePlayer.setDataSource(url);
        // Keeps the last decoded frame on screen after the stream stops instead of clearing the
        // view.
        mLivePlayer.setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode.LV_ALWAYS_KEEP_LAST_FRAME);
        mLivePlayer.start();
        // The flag is set as soon as start() returns, without waiting for READY, which lets
        // stopPlay, snapshot and recording act on the stream at once.
        mIsLivePlaying = true;
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        // Stops whichever players are running, without releasing them, so they can be started
        // again, and cancels the HLS position ticker. "stop" is reported even when nothing was
        // playing.
        GnLiveLog.INSTANCE.d(TAG, "stopPlay ");
        if (mLivePlayer != null && mIsLivePlaying) {
            mLivePlayer.stop();
            mIsLivePlaying = false;
        }

        if (mVodPlayer != null && mIsVodPlayering) {
            mVodPlayer.stop();
            mIsVodPlayering = false;
        }
        ThreadHelper.cancel(timeId);
        setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "stop");
    }


    /**
     * true selects FIT scaling and false selects FILL; the call does nothing before setValue has
     * created the live player.
     */
    private void scalingModeSwitchChecked(boolean isChecked) {
        if (mLivePlayer == null) {
            return;
        }

        if (isChecked) {
            mLivePlayer.setVideoScalingMode(LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FIT);
        } else {
            mLivePlayer.setVideoScalingMode(LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FILL);
        }
    }

    /**
     * 设置全屏
     *
     * @param isEnableFull
     */
    public void setIsEnableFull(boolean isEnableFull) {
        // Landscape for full screen and portrait otherwise; the request goes through the React
        // context's current activity.
        if (isEnableFull) {
            mReactContext.getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            mReactContext.getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 截图
     */
    public WritableMap startSnapshot() {
        // The VOD player is checked after the live one, so when both flags are set the VOD frame
        // is the one captured. The bitmap is saved to the album as PNG, and the saved file's
        // absolute path is returned as "result".
        Bitmap bitmap = null;
        if (mLivePlayer != null && mIsLivePlaying) {
            bitmap = mLivePlayer.snapShot();
        }
        if (mVodPlayer != null && mIsVodPlayering) {
            bitmap = mVodPlayer.snapShot();
        }
        WritableMap writableMap = new WritableNativeMap();
        if (bitmap != null) {
            File snapshotFile = ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.PNG);
            if (snapshotFile != null) {
                writableMap.putInt("code", GlobalPlayerConfig.SUCCESS_ONSTATE);
                writableMap.putString("result", snapshotFile.getAbsolutePath());
            }
        } else {
            // No active player, or a player that returned no bitmap, gives the error code with an
            // empty result.
            writableMap.putInt("code", GlobalPlayerConfig.ERROR_ONSTATE);
            writableMap.putString("result", "");
        }
        return writableMap;
    }

    /**
     * 播放开始录制
     * 开始录制 再次点击 停止录制
     */
    public WritableMap startRecordingMp4() {
        // The first call starts a recording and the next call stops it. The file name carries the
        // current millisecond time, so successive recordings do not collide.
        WritableMap writableMap = new WritableNativeMap();
        if (!isRecordingMp4) {
            String recodeUri = null;
            String filename = "recording_" + System.currentTimeMillis();
            File mp4Dir;
            // Before Android 10 the file goes straight into the public DCIM folder; from Android
            // 10 on it is written under the app cache and copied to the album when the recording
            // stops.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                mp4Dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            } else {
                mp4Dir = new File(getContext().getCacheDir().getAbsolutePath() + "/GNSmart/mp4");
            }
            // mkdirs also creates any missing parent folders, for example both GNSmart and mp4
            // under the cache directory.
            if (!mp4Dir.exists() && !mp4Dir.isDirectory()) {
                mp4Dir.mkdirs();
            }
            try {
                // createTempFile adds a unique number before ".mp4" and creates an empty file;
                // that file is deleted right away so that only its unique path is kept and the
                // player writes the recording to that path.
                file = File.createTempFile(filename, ".mp4", mp4Dir);
                if (file.exists()) {
                    file.delete();
                }

                // A recording starts only on a player whose flag shows it is active;
                // isRecordingMp4 turns true only when one of them returns success.
                if (mLivePlayer != null && mIsLivePlaying) {
                    if (LVPlayerCode.LV_PLAYER_SUCCESS == mLivePlayer.startRecordingContent(file.getAbsolutePath())) {
                        isRecordingMp4 = true;
                    }
                }

                if (mVodPlayer != null && mIsVodPlayering) {
                    if (LVPlayerCode.LV_PLAYER_SUCCESS == mVodPlayer.startRecordingContent(file.getAbsolutePath())) {
                        isRecordingMp4 = true;
                    }
                }
                // The prepared path is returned with the success code whether or not a player
                // accepted the recording.
                recodeUri = file.getPath();
                writableMap.putInt("code", GlobalPlayerConfig.SUCCESS_ONSTATE);
                writableMap.putString("result", recodeUri);
            } catch (Exception e) {
                writableMap.putInt("code", GlobalPlayerConfig.ERROR_ONSTATE);
                writableMap.putString("result", "");
                e.printStackTrace();
            }

        } else {
            // Called while recording, this ends the recording through stopRecordMp4.
            stopRecordMp4();
        }
        return writableMap;
    }

    /**
     * 停止录制
     */
    public WritableMap stopRecordMp4() {
        // Stops recording on each active player. On success the file is copied to the system album
        // and the success code is set; a failure sets the error code. With no active player the
        // returned map stays empty.
        WritableMap writableMap = new WritableNativeMap();
        if (mLivePlayer != null && mIsLivePlaying) {
            LVPlayerCode result = mLivePlayer.stopRecordingContent();
            if (LVPlayerCode.LV_PLAYER_SUCCESS == result) {
                writableMap.putInt("code", GlobalPlayerConfig.SUCCESS_ONSTATE);
                FileUtils.saveVideoToSystemAlbum(file.getPath(), getContext());
                GnLiveLog.INSTANCE.d(TAG, "直播停止录屏成功");
            } else {
                writableMap.putInt("code", GlobalPlayerConfig.ERROR_ONSTATE);
                GnLiveLog.INSTANCE.d(TAG, "直播停止录屏失败");
            }
        }

        if (mVodPlayer != null && mIsVodPlayering) {
            LVPlayerCode result = mVodPlayer.stopRecordingContent();
            if (LVPlayerCode.LV_PLAYER_SUCCESS == result) {
                writableMap.putInt("code", GlobalPlayerConfig.SUCCESS_ONSTATE);
                FileUtils.saveVideoToSystemAlbum(file.getPath(), getContext());
                GnLiveLog.INSTANCE.d(TAG, "点播停止录屏成功");
            } else {
                writableMap.putInt("code", GlobalPlayerConfig.ERROR_ONSTATE);
                GnLiveLog.INSTANCE.d(TAG, "点播停止录屏失败");
            }
        }
        // Cleared whatever the result, so the next startRecordingMp4 starts a new file instead of
        // trying to stop again.
        file = null;
        isRecordingMp4 = false;
        return writableMap;
    }


    /**
     * 播放停止静音
     * 播放开始静音
     */
    public void mute(boolean isMute) {
        // Applied to every player that exists, whether or not it is playing, so the choice still
        // holds when a player starts later.
        if (mLivePlayer != null) {
            mLivePlayer.mute(isMute);
        }
        if (mVodPlayer != null) {
            mVodPlayer.mute(isMute);
        }
    }

    /**
     * Releases the live player, the intercom and the VOD player in that order, cancelling the
     * position ticker on the way, and then clears SoundTouch's buffered samples.
     */
    public void release() {
        GnLiveLog.INSTANCE.d(TAG, "release ");
        livePlayerRelease();
        liveIntercomRelease();
        vodPlayerRelease();
        if (mSoundTouch != null) {
            mSoundTouch.clear();
        }

    }

    /**
     * 语音对讲
     *
     * @param ticketId
     */
    public void startInterCom(@Nullable String ticketId, boolean encryptType, String extKeyA, String extKeyB) {
        // Sets up the intercom once and reuses it on later calls, stopping a session that is still
        // running before it starts a new one.
        GnLiveLog.INSTANCE.d(TAG, "startInterCom url= " + ticketId);
        if (mLiveIntercomV2 == null) {
            mLiveIntercomV2 = new LVLiveIntercom(mReactContext.getApplicationContext(), AudioParams.AUDIOPARAM_MONO_8K_G711A);
            mLiveIntercomV2.setLiveIntercomMode(LVLiveIntercomMode.DoubleTalkWithLive);
        }

        // The flag is true only between onRecorderStart and an end or error, so an intercom that
        // has not started yet is not stopped here.
        if (mIsLiveIntercoming) {
            stopInterCom();
        }

        // Each call replaces the listener. onRecorderStart sets the talking flag, and both the end
        // and error callbacks clear it through the handle methods after sending the matching
        // event.
        mLiveIntercomV2.setLiveIntercomListener(new ILVLiveIntercomListener() {
            @Override
            public void onTalkReady() {
                setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "Intercom", "ready");
                GnLiveLog.INSTANCE.d(TAG, "可以开始说话了");
            }

            @Override
            public void onRecorderStart() {
                GnLiveLog.INSTANCE.d(TAG, "语音对讲已开启");
                mIsLiveIntercoming = true;
            }

            @Override
            public void onRecorderEnd() {
                setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "Intercom", "stop");
                handleLiveIntercomEnd();
            }

            @Override
            public void onError(LVLiveIntercomError lvLiveIntercomError) {
                GnLiveLog.INSTANCE.d(TAG, "code:" + lvLiveIntercomError.getCode() + " msg:" + lvLiveIntercomError.getMessage());
                setWritableMap(lvLiveIntercomError.getCode(), "Intercom", lvLiveIntercomError.getMessage());
                handleLiveIntercomError(lvLiveIntercomError);
            }

            @Override
            public void onRecorderVolume(int i) {

            }
        });
        // Both key strings are Base64-decoded without padding, and the raw bytes are passed on as
        // hex strings through HexUtil.
        mLiveIntercomV2.start(ticketId,
                HexUtil.bytes2HexStr(Base64.decode(extKeyA, Base64.NO_PADDING)),
                HexUtil.bytes2HexStr(Base64.decode(extKeyB, Base64.NO_PADDING))
        );
    }

    /**
     * 设置变声
     *
     * @param voiceType
     */
    public void setVoiceChangeType(int voiceType) {
        // Needs mLiveIntercomV2, which exists after setValue or startInterCom. Type 1 turns on
        // external voice change so each outgoing PCM buffer goes through the callback below; any
        // other type turns it off.
        GnLiveLog.INSTANCE.d(TAG, "setVoiceChangeType");
        //设置使用外部变声的模块。
        mLiveIntercomV2.setUseExternalVoiceChange(voiceType == 1, (pcmBuffer, len) -> {
            if (voiceType == 1) {
                // 输入待转换的音频PCM数据，注意len的单位为byte，所以对于short类型采样的数据，len应该是实际采样个数*2
                mSoundTouch.putSamples(pcmBuffer, len / 2); // 注意这里的单位为采样点个数，即short类型的数据个数
                // 获取转换后的音频PCM数据
                int receivedLen = mSoundTouch.receivedSamples(pcmBuffer, len / 2); // 注意这里的单位为采样点个数，即short类型的数据个数
                // 若返回值大于0，则转换后的音频数据存储到了pcmBuffer上。长度为receivedLen*2个byte
                return receivedLen > 0;
            } else {
                return true; // 若返回true，则表示已输入有效的音频数据
            }
        });
    }

    /**
     * 停止语音对讲
     */
    public void stopInterCom() {
        // Only stops the session; the intercom object is kept, so startInterCom can reuse it.
        GnLiveLog.INSTANCE.d(TAG, "stopInterCom ");
        if (mLiveIntercomV2 == null) {
            return;
        }
        mLiveIntercomV2.stop();
        mIsLiveIntercoming = false;
    }

    /**
     * 第一次进页面播放
     */
    public void setValue(@Nullable String url) {
        // The zoom and edge listeners only log: taps are not consumed, because the handlers return
        // false.
        playerView.setOnZoomableTextureListener(new ZoomableTextureView.OnZoomableTextureListener() {
            @Override
            public void onScaleChanged(ZoomableTextureView zoomableTextureView, float v) {
                GnLiveLog.INSTANCE.d(TAG, "onScaleChanged= " + v);
            }

            @Override
            public boolean onDoubleTap(ZoomableTextureView zoomableTextureView, MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onLongPress(ZoomableTextureView zoomableTextureView, MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapConfirmed(ZoomableTextureView zoomableTextureView, MotionEvent motionEvent) {
                return false;
            }
        });

        playerView.setOnViewEdgeListener(new ZoomableTextureView.OnViewEdgeListener() {
            @Override
            public void onViewEdgeFirstTouched() {
                GnLiveLog.INSTANCE.e(TAG, "first edge");
            }

            @Override
            public void onBottomEdge(ZoomableTextureView zoomableTextureView, float v) {
                GnLiveLog.INSTANCE.e(TAG, "bottom\t" + v);
            }

            @Override
            public void onTopEdge(ZoomableTextureView zoomableTextureView, float v) {
                GnLiveLog.INSTANCE.e(TAG, "top\t" + v);
            }

            @Override
            public void onRightEdge(ZoomableTextureView zoomableTextureView, float v) {
                GnLiveLog.INSTANCE.e(TAG, "right\t" + v);
            }

            @Override
            public void onLeftEdge(ZoomableTextureView zoomableTextureView, float v) {
                GnLiveLog.INSTANCE.e(TAG, "left\t" + v);
            }
        });

        // A new live player is built on each call and bound to the texture view with FIT scaling,
        // ready for startPlay or the FY start methods.
        mLivePlayer = new LVLivePlayer(mReactContext.getApplicationContext());
        GnLiveLog.INSTANCE.e(TAG, "mLivePlayer=" + mLivePlayer);
        mLivePlayer.setTextureView(playerView);
        mLivePlayer.setVideoScalingMode(LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FIT);

        // Playback starts here only when a url is given; otherwise the player is only prepared.
        if (url != null && url.length() > 0) {
        removeAddPlayerView();
        mLivePlayer.setDataSource(url);
        mLivePlayer.setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode.LV_ALWAYS_KEEP_LAST_FRAME);
        mLivePlayer.start();
        }

        // Unlike startPlay's listener, this one also reports IDLE as "connect".
        mLivePlayer.setPlayerListener(new ILVPlayerListener() {
            @Override
            public void onVideoSizeChanged(int i, int i1) {

            }

            //播放器错误处理
            @Override
            public void onError(LVPlayerError lvPlayerError) {
                setWritableMap(lvPlayerError.getCode(), "linkVisual", lvPlayerError.getMessage());
            }

            @Override
            public void onPlayerStateChange(LVPlayerState lvPlayerState) {
                GnLiveLog.INSTANCE.d(TAG, "play state= " + lvPlayerState);
                if (lvPlayerState == LVPlayerState.STATE_IDLE) {
                    setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "connect");
                } else if (lvPlayerState == LVPlayerState.STATE_READY) {
                    setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "ready");
                } else if (lvPlayerState == LVPlayerState.STATE_ENDED) {
                    mIsLivePlaying = false;
                    setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "stop");
                }
            }

            @Override
            public void onRenderedFirstFrame(int i) {
            }

            @Override
            public void onVideoJitterBufferEmpty() {

            }

            @Override
            public void onSeiInfoUpdate(byte[] bytes, int i, long l) {

            }

            @Override
            public void onStandardSeiInfoUpdate(byte[] bytes, int i, long l) {

            }
        });
        // Creates the intercom here once, so setVoiceChangeType can be called before any talk
        // session starts.
        if (mLiveIntercomV2 == null) {
            mLiveIntercomV2 = new LVLiveIntercom(mReactContext.getApplicationContext(), AudioParams.AUDIOPARAM_MONO_8K_G711A);
            mLiveIntercomV2.setLiveIntercomMode(LVLiveIntercomMode.DoubleTalkWithLive);
        }
    }

    /**
     * 对讲关闭
     */
    public void handleLiveIntercomEnd() {
        // Called from onRecorderEnd; clearing the flag means the next start call does not try to
        // stop a session that has already ended.
        GnLiveLog.INSTANCE.d(TAG, "语音对讲已关闭");
        mIsLiveIntercoming = false;
    }

    /**
     * 对讲异常
     *
     * @param lvLiveIntercomError
     */
    public void handleLiveIntercomError(LVLiveIntercomError lvLiveIntercomError) {
        // Called from onError after the error event has been sent to JS, so a failed session
        // counts as stopped.
        GnLiveLog.INSTANCE.d(TAG, "对讲异常:\n" + lvLiveIntercomError.getMessage());
        mIsLiveIntercoming = false;
    }

    /**
     * Each call releases any earlier VOD player and builds a new one bound to the shared texture
     * view. With an empty videoId the player is built but never started, and no event is sent.
     */
    public void startVodWithDevice(String videoId, Boolean encrypt, String extKeyA, String extKeyB) {
        //添加播放view
        removeAddPlayerView();
        if (mIsVodPlayering || mVodPlayer != null) {
            vodPlayerRelease();
        }

        if (mVodPlayer == null) {
            mVodPlayer = new LVVodPlayer(mReactContext.getApplicationContext());
            mVodPlayer.setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode.LV_ALWAYS_KEEP_LAST_FRAME);
            mVodPlayer.setTextureView(playerView);
        }
        if (videoId != null && videoId.length() > 0) {
            // The keys are passed in B-then-A order, the reverse of this method's own parameters.
            mVodPlayer.setDataSource(videoId, encrypt, extKeyB, extKeyA);

            mVodPlayer.setPlayerListener(new ILVPlayerListener() {
                @Override
                public void onVideoSizeChanged(int i, int i1) {

                }

                //播放器错误处理
                @Override
                public void onError(LVPlayerError lvPlayerError) {

                    // An error clears the VOD flag, so pause, seek and speed calls are ignored
                    // until READY comes again.
                    mIsVodPlayering = false;
                    setWritableMap(lvPlayerError.getCode(), "linkVisual", lvPlayerError.getMessage());
                }

                @Override
                public void onPlayerStateChange(LVPlayerState lvPlayerState) {
                    if (lvPlayerState == LVPlayerState.STATE_IDLE) {
                        setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "connect");
                    } else if (lvPlayerState == LVPlayerState.STATE_READY) {
                        // READY is the only place the VOD flag turns true in this session.
                        mIsVodPlayering = true;
                        setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "ready");
                    } else if (lvPlayerState == LVPlayerState.STATE_ENDED) {
                        mIsVodPlayering = false;
                        setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "stop");
                    }

                }

                @Override
                public void onRenderedFirstFrame(int i) {

                }

                @Override
                public void onVideoJitterBufferEmpty() {

                }

                @Override
                public void onSeiInfoUpdate(byte[] bytes, int i, long l) {

                }

                @Override
                public void onStandardSeiInfoUpdate(byte[] bytes, int i, long l) {

                }
            });
            mVodPlayer.setVideoScalingMode(LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FIT);
            mVodPlayer.setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode.LV_ALWAYS_KEEP_LAST_FRAME);
            mVodPlayer.start();
        }
    }

    /**
     * Plays an HLS address and, when initTime is positive, seeks to initTime seconds on the first
     * READY; for example, initTime 30 seeks to 30000 ms. An empty address returns once the player
     * is built, without starting it.
     */
    public void startHlsWithDevice(String vodUrl, int initTime) {
        //添加播放view
        removeAddPlayerView();
        if (mIsVodPlayering || mVodPlayer != null) {
            vodPlayerRelease();
        }

        if (mVodPlayer == null) {
            mVodPlayer = new LVVodPlayer(mReactContext.getApplicationContext());
            mVodPlayer.setTextureView(playerView);
            mVodPlayer.setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode.LV_ALWAYS_KEEP_LAST_FRAME);
        }
        if (TextUtils.isEmpty(vodUrl)) {
            GnLiveLog.INSTANCE.d(TAG, "地址为空");
            return;
        }
        // The listener is set after the data source and before start(), so the first state changes
        // reach it.
        mVodPlayer.setDataSource(vodUrl);

        mVodPlayer.setPlayerListener(new ILVPlayerListener() {
            // Only the first READY seeks to initTime; later ones (after a seek or rebuffering) keep
            // the position.
            private boolean seekPending = initTime > 0;

            @Override
            public void onVideoSizeChanged(int i, int i1) {

            }

            //播放器错误处理
            @Override
            public void onError(LVPlayerError lvPlayerError) {
                mIsVodPlayering = false;
                setWritableMap(lvPlayerError.getCode(), "linkVisual", lvPlayerError.getMessage());
            }

            @Override
            public void onPlayerStateChange(LVPlayerState lvPlayerState) {
                GnLiveLog.INSTANCE.d(TAG, "onPlayerStateChange--->" + lvPlayerState);
                if (lvPlayerState == LVPlayerState.STATE_IDLE) {
                    setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "connect");
                } else if (lvPlayerState == LVPlayerState.STATE_READY) {
                    mIsVodPlayering = true;
                    if (seekPending) {
                        seekPending = false;
                        // Seconds become milliseconds as a long, so a large initTime does not
                        // overflow int arithmetic.
                        mVodPlayer.seekTo(initTime * 1000L);
                    }
                    // The ticker reports the current position in whole seconds every 1000 ms,
                    // starting 100 ms after READY. It replaces the previous ticker and is
                    // cancelled on STATE_ENDED, on stopPlay and when the VOD player is released.
                    ThreadHelper.cancel(timeId);
                    timeId = ThreadHelper.scheduleAtFixedRate(() -> {
                        WritableMap writableMap = new WritableNativeMap();
                        // The literal 200 code and the "currentTime" result set these ticks apart
                        // from state events; "data" holds whole seconds, for example 12300 ms
                        // gives "13" because getCurrentPosition rounds up.
                        writableMap.putInt("code", 200);
                        writableMap.putString("result", "currentTime");
                        writableMap.putString("type", "linkVisual");
                        writableMap.putString("data", getCurrentPosition() + "");
                        GnLiveLog.INSTANCE.d(TAG, "STATE_READY:" + writableMap);
                        onStateJSModule("onStateChange", writableMap);
                    }, 100L, 1000L);
                    // "ready" is sent after the ticker is scheduled, so JS can expect position
                    // updates to follow.
                    setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "ready");
                } else if (lvPlayerState == LVPlayerState.STATE_ENDED) {
                    mIsVodPlayering = false;
                    setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "stop");
                    // The ticker is cancelled once playback ends, so no positions are sent for a
                    // finished stream.
                    ThreadHelper.cancel(timeId);
                }
            }

            @Override
            public void onRenderedFirstFrame(int i) {

            }

            @Override
            public void onVideoJitterBufferEmpty() {

            }

            @Override
            public void onSeiInfoUpdate(byte[] bytes, int i, long l) {

            }

            @Override
            public void onStandardSeiInfoUpdate(byte[] bytes, int i, long l) {

            }
        });
        mVodPlayer.start();
    }

    /**
     * 回放暂停
     */
    public void vodPause() {
        // Pauses only a VOD player that reached READY, but "Pause" is reported to JS whenever a
        // VOD player exists.
        if (mVodPlayer == null) {
            return;
        }

        if (mIsVodPlayering) {
            mVodPlayer.pause();
        }
        setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "Pause");
    }

    /**
     * The counterpart of vodPause: it resumes only a READY player and reports "Restore" whenever a
     * VOD player exists.
     */
    public void vodRestore() {
        if (mVodPlayer == null) {
            return;
        }

        if (mIsVodPlayering) {
            mVodPlayer.resume();
        }
        setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "Restore");
    }

    /**
     * progress is in seconds and is turned into milliseconds; for example 45 seeks to 45000 ms.
     * Nothing happens before READY.
     */
    public void vodSeekToDuration(int progress) {

        if (mVodPlayer == null) {
            return;
        }
        if (mIsVodPlayering) {
            mVodPlayer.seekTo(progress * 1000L);
        }
    }

    /**
     * speedType is turned into a playback rate by SpeedValue and applied only to a VOD player that
     * has reached READY.
     */
    public void changeSpeed(int speedType) {
        if (mVodPlayer == null) {
            return;
        }
        if (mIsVodPlayering) {
            mVodPlayer.setPlaybackSpeed(SpeedValue.getSpeedValue(speedType));
        }
    }

    // 按当前尺寸布局播放视图
    private void layoutViewFinder(int left, int top, int right, int bottom) {
        //宽度
        final float width = right - left;

        //高度
        final float height = bottom - top;

        // The float values come from int differences, so the casts give back the same sizes and
        // both margins are zero; for a 1080×608 view the texture view is laid out at 0,0 to
        // 1080,608.
        int imageWidth = (int) width;
        int imageHeight = (int) height;

        int finderMarginX = (int) ((width - imageWidth) / 2);
        int finderMarginY = (int) ((height - imageHeight) / 2);
        playerView.layout(finderMarginX, finderMarginY,
                imageWidth + finderMarginX, imageHeight + finderMarginY);
        // The GL surface is given the same area as the texture view and is placed from the
        // top-left corner.
        gnglSurfaceView.layout(0, 0,
                imageWidth + finderMarginX, imageHeight + finderMarginY);
        // Redraws this view's area in its parent's coordinates after the children are laid out.
        postInvalidate(getLeft(), getTop(), getRight(), getBottom());
    }

    //回调
    public void setWritableMap(int onState, String stateName, String msg) {
        // Every state event has the same shape, for example code SUCCESS_ONSTATE, type
        // "linkVisual", result "ready"; errors put the SDK's code and message in those same keys.
        WritableMap writableMap = new WritableNativeMap();
        writableMap.putInt("code", onState);
        writableMap.putString("type", stateName);
        writableMap.putString("result", msg);
        onStateJSModule("onStateChange", writableMap);
    }

    public void onStateJSModule(String name, WritableMap writableMap) {
        // The view's context is the ReactContext passed to the constructor; receiveEvent uses this
        // view's id so the event reaches only the JS component that owns this view.
        ReactContext reactContext = (ReactContext) getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), name, writableMap);
    }

    //内存释放
    private void livePlayerRelease() {
        // Stops before releasing, and clears the flag even when no player exists, so later checks
        // do not treat a released stream as running.
        if (mLivePlayer != null) {
            mLivePlayer.stop();
            mLivePlayer.release();
            mLivePlayer = null;
        }
        mIsLivePlaying = false;
    }

    /**
     * Stops and releases the intercom and clears the talking flag, so the next start call creates
     * a new instance.
     */
    private void liveIntercomRelease() {
        if (mLiveIntercomV2 != null) {
            mLiveIntercomV2.stop();
            mLiveIntercomV2.release();
            mLiveIntercomV2 = null;
        }
        mIsLiveIntercoming = false;
    }

    /**
     * Also cancels the position ticker, so a released player is never polled for its position.
     */
    private void vodPlayerRelease() {
        if (mVodPlayer != null) {
            mVodPlayer.stop();
            mVodPlayer.release();
            mVodPlayer = null;
        }
        mIsVodPlayering = false;
        ThreadHelper.cancel(timeId);
    }


    //鱼眼相关开始
    public void startFishEyeFYDevice(String playUrl, int playMode) {
        // Attaches the GL surface on top of the existing children even before checking for a
        // player, then needs mLivePlayer from setValue. With external rendering on, each decoded
        // frame only triggers requestRender; the GL view then pulls the frame through the provider
        // set below.
        replaceFishEyeView();
        if (mLivePlayer == null) {
            return;
        }
        // Stored before the provider is set, so the first frame is already handled in the chosen
        // mode.
        currentPlayMode = PlayMode.getMode(playMode);


        vodPlayerRelease();
        GnLiveLog.INSTANCE.d(TAG, "startPlay url= " + playUrl);
        if (mIsLivePlaying) {
            mLivePlayer.stop();
        }

        mLivePlayer.setPlayerListener(new ILVPlayerListener() {

            @Override
            public void onVideoSizeChanged(int i, int i1) {

            }

            //播放器错误处理
            @Override
            public void onError(LVPlayerError lvPlayerError) {
                GNSmartLog.e(TAG, "startFyPlayer::startFishEyeFYDevice:::" + lvPlayerError.toString());
                setWritableMap(lvPlayerError.getCode(), "linkVisual", lvPlayerError.getMessage());
            }

            @Override
            public void onPlayerStateChange(LVPlayerState lvPlayerState) {
                GNSmartLog.e(TAG, "startFyPlayer::onPlayerStateChange:::" + lvPlayerState);
                if (lvPlayerState == LVPlayerState.STATE_READY) {
                    setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "ready");
                } else if (lvPlayerState == LVPlayerState.STATE_ENDED) {
                    mIsLivePlaying = false;
                    setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "stop");
                }
            }

            @Override
            public void onRenderedFirstFrame(int i) {
            }

            @Override
            public void onVideoJitterBufferEmpty() {

            }

            @Override
            public void onSeiInfoUpdate(byte[] bytes, int i, long l) {

            }

            @Override
            public void onStandardSeiInfoUpdate(byte[] bytes, int i, long l) {

            }
        });
        mLivePlayer.setVideoScalingMode(LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FIT);
        // Plays the major stream at playUrl and prefers hardware decoding.
        mLivePlayer.setLiveDataSource(playUrl, LVStreamType.LV_STREAM_TYPE_MAJOR);
        mLivePlayer.setDecoderStrategy(LVDecoderStrategy.LV_DECODER_STRATEGY_HARDWARE_FIRST);
        // External rendering hands frames to this listener and not to the texture view.
        mLivePlayer.setUseExternalRender(true, false, new ILVPlayerExternalRenderListener() {

            @Override
            public void onVideoFrameUpdate(int width, int height, long ptsTs) {
                // Each new frame requests a GL redraw, which calls the frame provider and takes
                // the newest YUV frame.
                if (gnglSurfaceView != null) {
                    gnglSurfaceView.requestRender();
                }
            }

            @Override
            public void onAudioHeader(int sampleRate, int channels, int bitWidth) {
            }

            @Override
            public boolean onAudioData(byte[] data, int length, long clockTs) {
                // Audio data is not handled here; false is returned for every buffer.
                return false;
            }
        });

        // Sets the GL view's mode to match the mode the provider uses to choose rotation and
        // correction.
        gnglSurfaceView.setPlayMode(currentPlayMode);
        // Runs for each GL draw: it locks the latest frame rotated 270° for UpAndDown or 180° for
        // any other mode, corrects it in place unless the mode is Origin, and returns it for
        // drawing.
        gnglSurfaceView.setYuvFrameProvider(() -> {
            Yuv420pFrame frame;
            if (currentPlayMode == PlayMode.UpAndDown) {
                frame = mLivePlayer.lockAndGetYuv420pFrame(
                        LVVideoRotationMode.LV_VIDEO_ROTATE_270_CLOCKWISE);
            } else {
                frame = mLivePlayer.lockAndGetYuv420pFrame(
                        LVVideoRotationMode.LV_VIDEO_ROTATE_180_CLOCKWISE);
            }

            // The frame stays locked while it is corrected and drawn; the unlock is queued to run
            // on the GL thread after this draw.
            gnglSurfaceView.queueEvent(mLivePlayer::unlockYuv420pFrame);

            // A missing frame keeps the old size, so a dropped frame never sets the native library
            // up again; the provider then returns null.
            int newWidth = frame == null ? preWidth : frame.width;
            int newHeight = frame == null ? preHeight : frame.height;
            int currentWidth = frame == null ? 0 : frame.width;
            // The first frame, for example 1920×1080 against the starting 0×0, calls initLib once;
            // later frames of the same size skip it until the resolution changes.
            if (newWidth != preWidth || newHeight != preHeight) {
                preWidth = newWidth;
                preHeight = newHeight;
                JniTools.getInstance().initLib(newWidth, newHeight);
            }
            // The correction writes over the frame's direct buffer, which stays locked until the
            // queued unlock runs.
            if (frame != null && frame.getDirectBuffer() != null && currentPlayMode != PlayMode.Origin) {
                JniTools.getInstance().corrRunDistrectYV12(newWidth, newHeight, newWidth, newHeight, frame.getDirectBuffer());
            }
            if (currentWidth != (frame == null ? 0 : frame.width)) {
                return null;
            }
            return frame;
        });
        gnglSurfaceView.onResume();


        // Unlike startPlay, "connect" is sent after start() here.
        mLivePlayer.start();
        mIsLivePlaying = true;
        setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "connect");
    }

    /**
     * Updates the mode the frame provider reads on its next draw, so the rotation and correction
     * switch without restarting the stream.
     */
    public void setFishEyePlayMode(int playMode) {
        if (gnglSurfaceView != null) {
            currentPlayMode = PlayMode.getMode(playMode);
            gnglSurfaceView.setPlayMode(currentPlayMode);
        }
    }

    //鱼眼相关结束
    public void startFYDevice(String playUrl) {
        //添加播放view
        removeAddPlayerView();
        // Needs the live player from setValue; otherwise the method returns after attaching the
        // texture view and sends no event.
        if (mLivePlayer == null) {
            return;
        }


        // Releases the VOD player and stops the current live stream before the new source is set,
        // as startPlay does.
        vodPlayerRelease();
        GnLiveLog.INSTANCE.d(TAG, "startPlay url= " + playUrl);
        if (mIsLivePlaying) {
            mLivePlayer.stop();
        }

        mLivePlayer.setPlayerListener(new ILVPlayerListener() {

            @Override
            public void onVideoSizeChanged(int i, int i1) {

            }

            //播放器错误处理
            @Override
            public void onError(LVPlayerError lvPlayerError) {
                GNSmartLog.e(TAG, "startFyPlayer::onError:::" + lvPlayerError.toString());
                setWritableMap(lvPlayerError.getCode(), "linkVisual", lvPlayerError.getMessage());
            }

            @Override
            public void onPlayerStateChange(LVPlayerState lvPlayerState) {
                GNSmartLog.e(TAG, "startFyPlayer::onPlayerStateChange:::" + lvPlayerState);
                if (lvPlayerState == LVPlayerState.STATE_READY) {
                    setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "ready");
                } else if (lvPlayerState == LVPlayerState.STATE_ENDED) {
                    mIsLivePlaying = false;
                    setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "stop");
                }
            }

            @Override
            public void onRenderedFirstFrame(int i) {
            }

            @Override
            public void onVideoJitterBufferEmpty() {

            }

            @Override
            public void onSeiInfoUpdate(byte[] bytes, int i, long l) {

            }

            @Override
            public void onStandardSeiInfoUpdate(byte[] bytes, int i, long l) {

            }
        });
        mLivePlayer.setVideoScalingMode(LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FIT);
        // The major stream is played through the normal texture path, so external render left on by
        // a fisheye session is switched off.
        mLivePlayer.setUseExternalRender(false, false, null);
        // The address is set as the major stream, as in startFishEyeFYDevice.
        mLivePlayer.setLiveDataSource(playUrl, LVStreamType.LV_STREAM_TYPE_MAJOR);
        mLivePlayer.start();
        mIsLivePlaying = true;
        setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "connect");
    }

    /**
     * Each call releases any earlier intercom and builds a new one, then starts talking with only
     * the ticket and no extra keys.
     */
    public void startFYIntercom(String ticketId, int mode, int volumeGrade) {
        GnLiveLog.INSTANCE.d(TAG, "startInterCom url= " + playUrl);
        if (mLiveIntercomV2 != null) {
            liveIntercomRelease();
        }

        mLiveIntercomV2 = new LVLiveIntercom(mReactContext.getApplicationContext(), AudioParams.AUDIOPARAM_MONO_8K_G711A);
        mLiveIntercomV2.setLiveIntercomMode(LVLiveIntercomMode.DoubleTalkWithLive);

        if (mIsLiveIntercoming) {
            stopInterCom();
        }

        mLiveIntercomV2.setLiveIntercomListener(new ILVLiveIntercomListener() {
            @Override
            public void onTalkReady() {
                setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "Intercom", "ready");
                GnLiveLog.INSTANCE.d(TAG, "可以开始说话了");
            }

            @Override
            public void onRecorderStart() {
                GnLiveLog.INSTANCE.d(TAG, "语音对讲已开启");
                mIsLiveIntercoming = true;
            }

            @Override
            public void onRecorderEnd() {
                setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "Intercom", "stop");
                handleLiveIntercomEnd();
            }

            @Override
            public void onError(LVLiveIntercomError lvLiveIntercomError) {
                GnLiveLog.INSTANCE.d(TAG, "code:" + lvLiveIntercomError.getCode() + " msg:" + lvLiveIntercomError.getMessage());
                setWritableMap(lvLiveIntercomError.getCode(), "Intercom", lvLiveIntercomError.getMessage());
                handleLiveIntercomError(lvLiveIntercomError);
            }

            @Override
            public void onRecorderVolume(int i) {

            }
        });
        // 小于-1或者大于5 = 默认
        mLiveIntercomV2.setGainLevel(volumeGrade < -1 || volumeGrade > 5 ? -1 : volumeGrade);
        mLiveIntercomV2.start(ticketId);
        //静音 action mode 0== 静音
        switch (mode) {
            case 0:
                mLiveIntercomV2.mute(false);
                mLivePlayer.mute(true);
                break;
            case 1:
                mLiveIntercomV2.mute(true);
                mLivePlayer.mute(false);
                break;
        }

    }

    /**
     * Plays a device's local recording found by iotId, type, source and start time, using a new
     * VOD player bound to the shared texture view.
     */
    public void startFYVodWithIotid(String iotId, int type, int source, long startTime) {
        //添加播放view
        removeAddPlayerView();
        if (mIsVodPlayering || mVodPlayer != null) {
            vodPlayerRelease();
        }

        if (mVodPlayer == null) {
            mVodPlayer = new LVVodPlayer(mReactContext.getApplicationContext());
            mVodPlayer.setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode.LV_ALWAYS_KEEP_LAST_FRAME);
            mVodPlayer.setTextureView(playerView);
        }
        mVodPlayer.setDataSourceByLocalRecordTime(iotId, type, source, startTime, 99);

        mVodPlayer.setPlayerListener(new ILVPlayerListener() {
            @Override
            public void onVideoSizeChanged(int i, int i1) {

            }

            //播放器错误处理
            @Override
            public void onError(LVPlayerError lvPlayerError) {

                mIsVodPlayering = false;
                setWritableMap(lvPlayerError.getCode(), "linkVisual", lvPlayerError.getMessage());
            }

            @Override
            public void onPlayerStateChange(LVPlayerState lvPlayerState) {
                if (lvPlayerState == LVPlayerState.STATE_IDLE) {
                    setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "connect");
                } else if (lvPlayerState == LVPlayerState.STATE_READY) {
                    mIsVodPlayering = true;
                    setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "ready");
                } else if (lvPlayerState == LVPlayerState.STATE_ENDED) {
                    mIsVodPlayering = false;
                    setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "stop");
                }

            }

            @Override
            public void onRenderedFirstFrame(int i) {

            }

            @Override
            public void onVideoJitterBufferEmpty() {

            }

            @Override
            public void onSeiInfoUpdate(byte[] bytes, int i, long l) {

            }

            @Override
            public void onStandardSeiInfoUpdate(byte[] bytes, int i, long l) {
            }
        });

        // Besides the STATE_ENDED "stop", completing playback also sends "PlayEnd" so JS can tell
        // a finished recording apart.
        mVodPlayer.setVodCompletionListener(() -> {
            GnLiveLog.INSTANCE.d(TAG, "播放完成");
            setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "PlayEnd");
        });

        mVodPlayer.setVideoScalingMode(LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FIT);
        mVodPlayer.start();

    }

    //获取当前位置
    public long getCurrentPosition() {
        // With no VOD player this resets the VOD flag and cancels the ticker, so a ticker still
        // running after a release stops itself on its next tick and reports 0.
        if (mVodPlayer == null) {
            vodPlayerRelease();
            return 0;
        }
        long currentPosition = mVodPlayer.getCurrentPositionMs();
        // Rounds up to whole seconds: 12001 ms gives 13, 12000 gives 12 and 0 gives 0.
        double ceil = Math.ceil(currentPosition / 1000.0d);
        return (long) ceil;
    }

    /**
     * 获取总时间
     */
    public long getDuration() {
        // Unlike getCurrentPosition, integer division rounds down, so 95900 ms gives 95.
        if (mVodPlayer == null) {
            vodPlayerRelease();
            return 0;
        }
        return mVodPlayer.getDurationMs() / 1000;
    }

    public void restoreZoom() {
        // Resets pinch zoom on the texture view; the fisheye GL surface is not affected.
        playerView.zoomOut(true);
    }
}
