/*
 * A React Native view that plays live streams, on-demand recordings and fisheye live video with
 * flat or VR display, and runs two-way audio intercom, reporting player state to JS as
 * onStateChange events. Each start method releases the player it replaces, then builds a new one.
 * Live and on-demand players draw into the zoomable texture view, while fisheye live frames are
 * pulled as locked YUV buffers by a GL surface or the VR controller. The current player of each
 * kind sits in an AtomicReference, and null there means none exists. release() tears down all
 * players, child views and the app-status listener, and runs on stop, on going to the background
 * and on detach.
 */
package com.welvizo

import android.app.Activity
import android.graphics.Bitmap
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import cn.com.dravavia.utils.FileHelper
import cn.com.dravavia.utils.ObjectTool
import cn.com.dravavia.utils.ThreadHelper

import com.aliyun.iotx.linkvisual.media.audio.AudioParams
import com.aliyun.iotx.linkvisual.media.liveintercom.LVLiveIntercom
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomError
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomMode
import com.aliyun.iotx.linkvisual.media.liveintercom.listener.ILVLiveIntercomListener
import com.aliyun.iotx.linkvisual.media.player.LVLivePlayer
import com.aliyun.iotx.linkvisual.media.player.LVVodPlayer
import com.aliyun.iotx.linkvisual.media.player.bean.LVDecoderStrategy
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerStoppedDrawingMode
import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamType
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoRotationMode
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoScalingMode
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerExternalRenderListener
import com.aliyun.iotx.linkvisual.media.video.beans.Yuv420pFrame
import com.aliyun.iotx.linkvisual.media.video.views.ZoomableTextureView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.Utils
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.Arguments
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.uimanager.events.EventDispatcher
import com.welvizo.player.GNLVPlayerListener
import com.welvizo.player.ViewEdgeListener
import com.welvizo.player.event.OnStateChange
import com.dravavia.WelviZo.JniTools
import com.dravavia.WelviZo.SoundTouch
import com.dravavia.WelviZo.render.GNGLSurfaceView
import com.dravavia.WelviZo.render.GNRender
import com.dravavia.WelviZo.utils.FileUtils
import com.dravavia.WelviZo.utils.GlobalPlayerConfig
import com.dravavia.WelviZo.utils.PlayMode
import com.garvera.vrlib.VR
import com.garvera.vrlib.model.Yuv420Data

import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.ceil

/**
 * Lays its children out itself in onLayout. The child set is swapped between the texture view
 * alone and the two GL surfaces, depending on which start method ran last.
 */
class RTNGNLivePlayerView @JvmOverloads constructor(
  context: ThemedReactContext,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

  /**
   * Includes the view id so that log lines from several player views on one screen can be told
   * apart.
   */
  private val tag: String
    get() = "${this::class.java.simpleName}[${this.id}]"

  /**
   * Shared draw target for both the live player from initLivePlayer and the VOD player from
   * initVodPlayer.
   */
  private val playerView: ZoomableTextureView by lazy { ZoomableTextureView(context) }//直播流，点播流

  /**
   * Last frame width and height handed to JniTools.initLib. The library is re-initialised only
   * when a frame arrives with a different size.
   */
  private var preWidth = 0
  private var preHeight = 0

  /**
   * Fisheye flat-mode surface; it is a child only after startFishEyeFYDevice, and setDisplayVR
   * makes it or the VR surface visible.
   */
  private val gnglSurfaceView: GNGLSurfaceView by lazy { GNGLSurfaceView(context) }
  private val gnVRGlSurfaceView: GLSurfaceView by lazy { GLSurfaceView(context) }
  /**
   * Assigned once by initVR during init, so it is non-null for the rest of the view's life.
   */
  private var gnVRCtrl: VR? = null

  /**
   * Read through get() from GL-thread frame providers and render callbacks as well as from
   * JS-called methods. Each release method stops the player, releases it and then clears the
   * reference.
   */
  private val mLivePlayer: AtomicReference<LVLivePlayer> =
    AtomicReference<LVLivePlayer>()

  private var mLiveIntercom = AtomicReference<LVLiveIntercom>()
  private var mVodPlayer = AtomicReference<LVVodPlayer>()


  /**
   * Set true in onRecorderStart and cleared by either intercom release path; elsewhere it is only
   * written to logs.
   */
  private var mIsLiveIntercoming = false

  /**
   * Read on every frame by the fisheye provider and the external-render callback, so a mode change
   * applies from the next frame onward.
   */
  private var currentPlayMode = PlayMode.Origin

  /**
   * Fixed once per view from the construction time, so every recording from this view reuses and
   * overwrites one file. Construction throws if getCacheFile returns null.
   */
  private val recordVideoPath = FileHelper.getCacheFile("${System.currentTimeMillis()}.mp4")?.path!!


  /**
   * Going to the background releases everything. onForeground restores nothing, so playback has to
   * be started again from JS.
   */
  private val mStateChange = object : Utils.OnAppStatusChangedListener {
    override fun onForeground(activity: Activity?) {
    }

    override fun onBackground(activity: Activity?) {
      release()
    }
  }

  /**
   * Used only by the external voice-change callback installed in setVoiceChangeType.
   */
  private val mSoundTouch = SoundTouch()

  init {
    // Leaves playerView as the only child and registers the background listener.
    removeAddPlayerView()
    // 8000 Hz mono matches the AUDIOPARAM_MONO_8K_G711A format the intercom is created with.
    mSoundTouch.setSampleRate(8000)
    mSoundTouch.setChannels(1)
    //SoundTouch 参数设置
    mSoundTouch.setSetting(2, 0)
    mSoundTouch.setSetting(0, 0)
    mSoundTouch.setSetting(3, 40)
    mSoundTouch.setSetting(4, 16)
    mSoundTouch.setSetting(5, 8)
//        设置调节速度
    mSoundTouch.setRateChange(0.0f)
    //设置播放速度
    mSoundTouch.setTempoChange(0.0f)
    //设置调节音调大小
    mSoundTouch.setPitchSemiTones(-5f)


    // DebouncingUtils drops a click that comes within 300 ms of the last accepted one under the
    // same key, so a quick double tap sends one ViewClick event.
    playerView.setOnClickListener(OnClickListener {
      if (!DebouncingUtils.isValid("PLAYER_VIEW_CLICK_EVENT", 300)) return@OnClickListener
      setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "ViewClick")
    })

    // Done during init so that gnVRCtrl exists before any fisheye start or mode switch calls
    // setDisplayVR.
    initVR(gnVRGlSurfaceView)
  }

  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    val width = (right - left).toFloat()
    val height = (bottom - top).toFloat()

    // right-left is an Int, so the float round trip is exact. For example, a 720-wide view gives
    // widthEven 720 and marginWidth 0, so every child fills the view from its top-left corner.
    val widthEven: Int = (width).toInt()
    val heightEven: Int = (height).toInt()

    val marginWidth = ((width - widthEven) / 2).toInt()
    val marginHeight = ((height - heightEven) / 2).toInt()

    playerView.layout(
      marginWidth, marginHeight, marginWidth + widthEven,
      marginHeight + heightEven
    )

    // The GL surfaces are laid out here even when they are not children, so their size is already
    // set when the fisheye path adds them.
    gnglSurfaceView.layout(
      0, 0, marginWidth + widthEven,
      0 + marginHeight + heightEven
    )
    gnVRGlSurfaceView.layout(
      0, 0, marginWidth + widthEven,
      0 + marginHeight + heightEven
    )
    postInvalidate(left, top, right, bottom)
  }


  private fun removeAddPlayerView() {
    removeAllViews()
    addView(
      playerView,
      0
    )
    // Registered once however often this runs (the list keeps duplicates); release unregisters it.
    AppUtils.unregisterAppStatusChangedListener(mStateChange)
    AppUtils.registerAppStatusChangedListener(mStateChange)
  }

  /**
   * 启动鱼眼设备
   */
  fun startFishEyeFYDevice(iotId: String?, mode: Int) {
    Log.d(tag, "startFishEyeFYDevice:iotId($iotId),mode($mode)")
    // Both players are released first, so only the fisheye live player exists afterwards.
    vodPlayerRelease()
    livePlayerRelease()
    // removeAddPlayerView re-registers the app-status listener. The removeAllViews after it then
    // drops playerView again, leaving room for the GL surfaces only.
    removeAddPlayerView()
    removeAllViews()
    // Both surfaces are inserted at index 0, so the VR surface ends up first in child order.
    // setDisplayVR then hides one of the two.
    addView(gnglSurfaceView, 0)
    addView(gnVRGlSurfaceView, 0)
    invalidate()
    currentPlayMode = PlayMode.getMode(mode)
    // No texture view is attached to this player. Frames reach the screen only through the
    // external-render callback and the YUV providers.
    val player = LVLivePlayer(context.applicationContext)
    mLivePlayer.set(player)

    player.setPlayerListener(object : GNLVPlayerListener() {
      override fun onEvent(jsModuleName: String, map: WritableMap) {
        onStateJSModule(jsModuleName, map)
      }

      override fun onRenderedFirstFrame(timestamp: Int) {
        super.onRenderedFirstFrame(timestamp)
        // After the first frame the decoder is switched to forced software decoding; the stream is
        // already playing and is not started again.
        player.setDecoderStrategy(LVDecoderStrategy.LV_DECODER_STRATEGY_FORCE_SOFT)
      }
    })
    player.setVideoScalingMode(LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FILL)
    player.setLiveDataSource(iotId, LVStreamType.LV_STREAM_TYPE_MAJOR)
    player.setDecoderStrategy(LVDecoderStrategy.LV_DECODER_STRATEGY_HARDWARE_FIRST)
    // Each decoded frame triggers one draw. The VR controller renders once it is prepared and the
    // mode is VR; otherwise the flat surface is asked to render.
    player.setUseExternalRender(true, false, object : ILVPlayerExternalRenderListener {
      override fun onAudioData(data: ByteArray?, size: Int, timestamp: Long): Boolean {
        return false
      }

      override fun onVideoFrameUpdate(width: Int, height: Int, timestamp: Long) {
        if (gnVRCtrl?.isPrepare == true && currentPlayMode == PlayMode.VR) {
          gnVRCtrl?.render()
        } else {
          gnglSurfaceView.requestRender()
        }
      }

      override fun onAudioHeader(channel: Int, sampleRate: Int, bitDeep: Int) {
      }
    })
    // Picks the visible surface and, for flat modes, installs the frame provider before the player
    // starts.
    if (currentPlayMode == PlayMode.VR) {
      setDisplayVR(true)
    } else {
      setDisplayVR(false)
      playFishNoVrMode()
    }
    // This is the last decoder strategy set before start(), so the stream starts with forced
    // software decoding.
    player.setDecoderStrategy(LVDecoderStrategy.LV_DECODER_STRATEGY_FORCE_SOFT)
    player.start()
    // "connect" is sent right after start() returns, not when the stream actually connects.
    setWritableMap(com.dravavia.WelviZo.utils.GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "connect")


  }

  fun setFishEyePlayMode(mode: Int) {
    // Lets the display switch between VR and flat modes on a running fisheye stream without
    // restarting the player.
    currentPlayMode = PlayMode.getMode(mode)

    if (currentPlayMode == PlayMode.VR) {
      setDisplayVR(true)
    } else {
      setDisplayVR(false)
      playFishNoVrMode()
    }
  }

  private fun playFishNoVrMode() {
    // The provider is installed again on each call and reads currentPlayMode on every frame.
    gnglSurfaceView.setPlayMode(currentPlayMode)
    gnglSurfaceView.setYuvFrameProvider(object : GNRender.IYuvFrameProvider {
      override fun getYuvFrame(): Yuv420pFrame? {
        // UpAndDown frames are fetched rotated 270 degrees clockwise; every other flat mode gets
        // them rotated 180 degrees.
        val yuvFrame = if (currentPlayMode == PlayMode.UpAndDown) {
          mLivePlayer.get()?.lockAndGetYuv420pFrame(LVVideoRotationMode.LV_VIDEO_ROTATE_270_CLOCKWISE)
        } else {
          mLivePlayer.get()?.lockAndGetYuv420pFrame(LVVideoRotationMode.LV_VIDEO_ROTATE_180_CLOCKWISE)
        }

        // The frame stays locked while GNRender corrects and draws it; the unlock is queued to run on
        // the GL thread after this draw.
        gnglSurfaceView.queueEvent { mLivePlayer.get()?.unlockYuv420pFrame() }

        // With no frame, the previous size is kept, so a missing frame never re-initialises the
        // library.
        val width = yuvFrame?.width ?: preWidth
        val height = yuvFrame?.height ?: preHeight
        val prevWidth = yuvFrame?.width ?: 0


        //当宽高不一致是重新初始参数
        if (width != preWidth || height != preHeight) {
          preWidth = width
          preHeight = height
          JniTools.getInstance().initLib(width, height)
        }
        // Origin mode and frames without a direct buffer skip correction. Otherwise the buffer is
        // passed with the same size given as both source and destination.
        if (yuvFrame?.getDirectBuffer() != null && currentPlayMode !== PlayMode.Origin) {
          JniTools.getInstance().corrRunDistrectYV12(
            width,
            height,
            width,
            height,
            yuvFrame?.directBuffer
          )
        }
        return if (prevWidth == yuvFrame?.width ?: 0) {
          yuvFrame
        } else {
          null
        }
      }
    })
    // GLSurfaceView.onResume resumes its render thread so that requestRender calls from the frame
    // callback take effect.
    gnglSurfaceView.onResume()
  }

  //启动飞燕设备
  fun startFYDevice(iotId: String?) {
    Log.d(tag, "startFYDevice:$iotId")
    vodPlayerRelease()
    livePlayerRelease()
    removeAddPlayerView()
    // The empty url makes initLivePlayer take the iotId branch.
    initLivePlayer(iotId, "")
  }

  //启动飞燕对讲设备
  fun startFYIntercom(iotId: String?, mode: Int, gainLevel: Int) {
    Log.d(tag, "startFYIntercom:iotId($iotId),mode($mode)")
    liveIntercomRelease()
    // mode becomes the isMute argument. With 0 the mic is open and live audio is muted, with 1 the
    // reverse applies, and any other value changes neither.
    initLiveIntercom(mode, gainLevel)
    // 启动音频对讲
    mLiveIntercom.get()?.start(iotId)
  }

  // 启动RTMP设备
  fun startWithDevice(
    iotId: String?,
    rtmpPath: String?,
    encrypt: Boolean,
    iv: String?,
    key: String?
  ) {
    vodPlayerRelease()
    removeAddPlayerView()
    livePlayerRelease()
    // A non-blank rtmpPath takes precedence over iotId inside initLivePlayer.
    initLivePlayer(iotId, rtmpPath)
  }

  //停止任务
  fun stop() {
    // Also removes all child views and unregisters the app-status listener. The next start method
    // puts them back through removeAddPlayerView.
    release()
  }

  //暂停视频
  fun pause() {
    // Affects only the VOD player, and status is null when none exists. The Pause event is sent to
    // JS either way.
    val status = mVodPlayer.get()?.pause()
    Log.d(tag, "pause:$status")
    setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "Pause")
  }

  //恢复视频
  fun restore() {
    val status = mVodPlayer.get()?.resume()
    Log.d(tag, "restore:$status")
    setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "Restore")
  }

  //播放下一帧（影响点播）
  fun nextFrame() {
      mVodPlayer.get()?.playFrameByFrame()
  }

  //恢复视图大小
  fun restoreZoom() {
    playerView.zoomOut(true)
  }

  //视频流设置进度
  fun seekToDuration(destDuration: Int) {
    Log.d(tag, "seekToDuration:mVodPlayer($mVodPlayer)")
    // Seconds are widened to Long before scaling to milliseconds. For example, 3,000,000 s gives
    // 3,000,000,000 ms, which would overflow an Int.
    mVodPlayer.get()?.seekTo(destDuration.toLong() * 1000)
  }

  //点播设置视频倍数速度
  fun setPlaySpeed(speed: Int) {
    var speedValue = 1.0f
    // Indexes 0 to 8 double the speed at each step from 1/16x to 16x, so 5 gives 2.0. Any other
    // index leaves the speed at 1.0.
    when (speed) {
      0 ->  // 1/16倍
        speedValue = 0.0625f
      1 ->  // 1/8倍
        speedValue = 0.125f
      2 ->  // 1/4倍
        speedValue = 0.25f
      3 ->  // 1/2倍
        speedValue = 0.5f
      4 ->  // 1倍
        speedValue = 1.0f
      5 ->  // 2倍
        speedValue = 2.0f
      6 ->  // 4倍
        speedValue = 4.0f
      7 ->  // 8倍
        speedValue = 8.0f
      8 ->  // 16倍
        speedValue = 16.0f
    }
    mVodPlayer.get()?.setPlaybackSpeed(speedValue)
  }

  //关闭声音
  fun mute(isEnable: Boolean) {
    if (!isEnable) {
      // Audio focus is requested only when unmuting live audio. Both players then receive the same
      // mute state.
      mLivePlayer.get()?.audioFocus()
    }
    mLivePlayer.get()?.mute(isEnable)
    mVodPlayer.get()?.mute(isEnable)
  }

  //音频对讲
  fun startIntercom(url: String?, encrypt: Boolean, iv: String?, key: String?) {
    liveIntercomRelease()
    // Mode 0 opens the mic and mutes live audio, and gain -1 is the value initLiveIntercom also
    // uses as its fallback.
    initLiveIntercom(0, -1)

    // 启动音频对讲
    mLiveIntercom.get()?.start(url, iv, key)
  }

  //停止音频对讲
  fun stopIntercom() {
    // Does the same teardown as liveIntercomRelease, without the log line.
    mLiveIntercom.get()?.stop()
    mLiveIntercom.get()?.release()
    mLiveIntercom.set(null)
    mIsLiveIntercoming = false
  }

  //启动点播
  fun startVodWithDevice(rtmpPath: String?, encrypt: Boolean, iv: String?, key: String?) {
    vodPlayerRelease()

    // isFy false makes initVodPlayer use setDataSource on the path, with no seek on ready.
    initVodPlayer(rtmpPath, 0, 0, 0, 0,false)
  }

  fun  setDataSource(iotId: String?, startTime: Int, endTime: Int, seekTime: Int) {
    // Acts only on an existing VOD player; with no player the call does nothing.
    mVodPlayer.get()?.setDataSourceByLocalRecordTime(iotId, startTime, endTime, seekTime, 99)
  }

  //启动点播
  fun startVodWithDevice(hlsPath: String?, seekTime: Int) {
    Log.d(tag, "startVodWithHLSPath;hlsPath($hlsPath) seekTime($seekTime)")
    // A null path is passed as an empty string. Because isFy is false, a positive seekTime is
    // applied once the player reports ready.
    initVodPlayer(hlsPath ?: "", 0, 0, seekTime, 0, false)
  }

  //启动点播飞燕
  fun startFYVodWithIotId(
    iotId: String?,
    startTime: Int,
    endTime: Int,
    seekTime: Int,
    type: Int
  ) {
    // isFy defaults to true, so the times go to setDataSourceByLocalRecordTime and no extra seek
    // happens on ready.
    initVodPlayer(iotId, startTime, endTime, seekTime, type)
  }

  //状态发送
  fun setWritableMap(code: Int, type: String, result: String = "") {
    // Every status event has the shape {code, type, result} and goes out under the name
    // onStateChange.
    val map: WritableMap = Arguments.createMap()
    map.putInt("code", code)
    map.putString("type", type)
    map.putString("result", result)
    onStateJSModule("onStateChange", map)
  }

  //RN 触发事件JSModule
  fun onStateJSModule(jsModuleName: String, map: WritableMap) {
    Log.d(tag, "onStateJSModule:$map")
    val reactContext = context as ThemedReactContext
    // The dispatcher is looked up by this view's id. When none is found, the event is dropped
    // without error.
    val eventDispatcher: EventDispatcher? =
      UIManagerHelper.getEventDispatcherForReactTag(reactContext, id)
    eventDispatcher?.dispatchEvent(OnStateChange(reactContext.surfaceId, id, map))
  }

  //release LivePlayer
  private fun livePlayerRelease() {
    Log.d(tag, "livePlayerRelease:mLivePlayer($mLivePlayer) status(${mLivePlayer.get()?.playerState})")
    // The VR controller is paused before its frame source goes away.
    if (currentPlayMode == PlayMode.VR) {
      gnVRCtrl?.pause(true)
    }
    // Each step is skipped when no player exists, so calling this repeatedly is harmless.
    mLivePlayer.get()?.stop()
    mLivePlayer.get()?.release()
    mLivePlayer.set(null)
  }

  //release live intercom
  private fun liveIntercomRelease() {
    Log.d(tag, "liveIntercomRelease:mLiveIntercom($mLiveIntercom) status($mIsLiveIntercoming)")
    mLiveIntercom.get()?.stop()
    mLiveIntercom.get()?.release()
    mLiveIntercom.set(null)
    mIsLiveIntercoming = false
  }

  //释放点播进程
  private fun vodPlayerRelease() {
    Log.d(tag, "vodPlayerRelease:mVodPlayer($mVodPlayer) status(${mVodPlayer.get()?.playerState})")
    mVodPlayer.get()?.stop()
    mVodPlayer.get()?.release()
    mVodPlayer.set(null)
    // Also cancels the one-second position report, which is looked up by the runner's identity
    // hash code.
    ThreadHelper.cancel(ObjectTool.getIdentityHashCode(mPositionReportRunner))
  }

  //点播当前播放位置（秒）
  fun getCurrentPosition(): Long {
    // Milliseconds are rounded up to whole seconds, so 12,001 ms gives 13 and 12,000 ms gives 12.
    // With no VOD player or position, the VOD side is released, the report stops and 0 is
    // returned.
    return mVodPlayer.get()?.currentPositionMs?.div(1000.0)?.let { ceil(it) }?.toLong() ?: kotlin.run {
      vodPlayerRelease()
      0L
    }
  }

  /**
   * Sends code 200, with the current position in seconds as a string under "data".
   */
  private val mPositionReportRunner = Runnable {
    val map: WritableMap = Arguments.createMap()
    map.putInt("code", 200)
    map.putString("result", "currentTime")
    map.putString("type", "linkVisual")
    map.putString("data", "${getCurrentPosition()}")
    Log.d(tag, "STATE_READY:$map")
    onStateJSModule("onStateChange", map)
  }

  fun release() {
    // Players are stopped before the views are removed and SoundTouch's buffered samples are
    // cleared.
    livePlayerRelease()
    liveIntercomRelease()
    vodPlayerRelease()
    removeAllViews()
    mSoundTouch.clear()
    AppUtils.unregisterAppStatusChangedListener(mStateChange)
  }

  private fun initLivePlayer(iotId: String?, url: String?) {
    Log.d(tag, "initLivePlayer----iotId:$iotId==url:$url")
    // The zoom listener only logs. Its tap callbacks return false, so it does not consume them.
    playerView.setOnZoomableTextureListener(object : ZoomableTextureView.OnZoomableTextureListener {
      override fun onScaleChanged(zoomableTextureView: ZoomableTextureView?, scale: Float) {
        Log.d(tag, "onScaleChanged= $scale")
      }

      override fun onDoubleTap(
        zoomableTextureView: ZoomableTextureView?,
        e: MotionEvent?
      ): Boolean {
        return false
      }

      override fun onSingleTapConfirmed(
        zoomableTextureView: ZoomableTextureView?,
        e: MotionEvent?
      ): Boolean {
        return false
      }

      override fun onLongPress(
        zoomableTextureView: ZoomableTextureView?,
        e: MotionEvent?
      ) {
      }
    })
    playerView.setOnViewEdgeListener(ViewEdgeListener())
    val player = LVLivePlayer(context.applicationContext)
    mLivePlayer.set(player)
    player.setTextureView(playerView)
    player.setVideoScalingMode(LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FILL)
    player.setDecoderStrategy(LVDecoderStrategy.LV_DECODER_STRATEGY_FORCE_SOFT)
    player.setPlayerListener(object : GNLVPlayerListener() {
      override fun onEvent(jsModuleName: String, map: WritableMap) {
        onStateJSModule(jsModuleName, map)
      }
    })
    // A non-blank url wins over iotId. If both are blank, the player is created and stored but
    // never started.
    when {
      !url.isNullOrBlank() -> {
        player.setDataSource(url)
        player.setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode.LV_ALWAYS_KEEP_LAST_FRAME) //需要暂停时直接暂停显示最后一帧界面
        player.start()
      }
      !iotId.isNullOrBlank() -> {
        /**
         * iotId 设备Id
         * 即是传iotId去播放设备
         */
        player.setLiveDataSource(iotId, LVStreamType.LV_STREAM_TYPE_MAJOR)
        player.start()
      }
    }
  }

  /**
   * 初始化语音对讲
   */
  private fun initLiveIntercom(isMute: Int, gainLevel: Int) {
    // The intercom uses 8 kHz mono G.711A audio, the format the SoundTouch settings in init
    // expect.
    val intercom = LVLiveIntercom(
      context.applicationContext,
      AudioParams.AUDIOPARAM_MONO_8K_G711A
    )
    mLiveIntercom.set(intercom)
    intercom.setLiveIntercomListener(object : ILVLiveIntercomListener {
      override fun onTalkReady() {
        setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "Intercom", "ready")
        Log.d(tag, "可以开始说话了")
      }

      override fun onRecorderStart() {
        Log.d(tag, "语音对讲已开启")
        mIsLiveIntercoming = true
      }

      override fun onRecorderVolume(volume: Int) {}
      override fun onRecorderEnd() {
        setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "Intercom", "stop")
      }

      override fun onError(error: LVLiveIntercomError) {
        Log.d(tag, "对讲异常 --> code:" + error.code + " msg:" + error.message)
        setWritableMap(error.code, "Intercom", error.message ?: "")
      }
    })
    intercom.setLiveIntercomMode(LVLiveIntercomMode.DoubleTalk)
    // Gains outside -1 to 5 fall back to -1, so 7 becomes -1 and 3 stays 3.
    intercom.setGainLevel(if (gainLevel < -1 || gainLevel > 5) {
      -1
    } else {
      gainLevel
    })

    if (isMute == 0) {
      intercom.mute(false)
      mLivePlayer.get()?.mute(true)
    } else if (isMute == 1) {
      intercom.mute(true)
      mLivePlayer.get()?.mute(false)
      mLivePlayer.get()?.audioFocus()
    }
  }

  private fun initVodPlayer(path: String?, startTime: Int, endTime: Int, seekTime: Int, type: Int,isFy: Boolean = true) {
    // Any earlier VOD player and its position report go first. removeAddPlayerView makes
    // playerView the only child again.
    vodPlayerRelease()
    removeAddPlayerView()
    val player = LVVodPlayer(context.applicationContext)
    player.setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode.LV_ALWAYS_KEEP_LAST_FRAME)
    player.setTextureView(playerView)
    mVodPlayer.set(player)
    player.setPlayerListener(object : GNLVPlayerListener() {
      override fun onStatusReady() {
        super.onStatusReady()
        // Only the plain-path mode seeks here; recorded-time mode already received seekTime
        // through its data source. The position report starts from this callback with 100 and 1000
        // as its delay and period.
        if (seekTime > 0 && !isFy) {
          player.seekTo((seekTime * 1000).toLong())
        }
        ThreadHelper.scheduleAtFixedRate(mPositionReportRunner, 100, 1000)
      }

      override fun onEvent(jsModuleName: String, map: WritableMap) {
        onStateJSModule(jsModuleName, map)
      }
    })
    if (isFy) {
      player.setDataSourceByLocalRecordTime(path, startTime, endTime, seekTime, type)
    } else {
      player.setDataSource(path)
    }
    player.setVideoScalingMode(LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FILL)
    player.setDecoderStrategy(LVDecoderStrategy.LV_DECODER_STRATEGY_FORCE_SOFT)
    player.start()
  }

  //视频截图
  fun startSnapshot(): String {
    // A live frame is preferred, with VOD as the fallback. Returns the saved album PNG path, or an
    // empty string when no player produces a bitmap or saving fails.
    var bitmap = mLivePlayer.get()?.snapShot()
    if (bitmap == null) {
      bitmap = mVodPlayer.get()?.snapShot()
      if (bitmap == null) {
        return ""
      }
    }
    val file = ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.PNG)
    return file?.path ?: ""
  }

  /**
   * 开始录制视频
   * 录制成功返回文件路径，失败返回空字符串
   */
  fun startRecordVideo(): String {
    // The previous recording is deleted first. The VOD player is tried only when no live player
    // exists, since only then is state null.
    val file = File(recordVideoPath)
    if (file.exists()) {
      file.delete()
    }
    var state = mLivePlayer.get()?.startRecordingContent(file.path)
    if (state == null) {
      state = mVodPlayer.get()?.startRecordingContent(file.path)
    }
    // The path is returned only when the player reports success, which is what stopRecordVideo
    // later relies on.
    return if (state == LVPlayerCode.LV_PLAYER_SUCCESS) file.path else ""
  }

  /**
   * 停止录制
   * 停止之后在去相册中读取file
   */
  fun stopRecordVideo(): Boolean {
    // Success needs both a success code and an existing file, and only then is the file copied
    // into the system album.
    var state = mLivePlayer.get()?.stopRecordingContent()
    if (state == null) {
      state = mVodPlayer.get()?.stopRecordingContent()
    }
    return if (File(recordVideoPath).exists() && state == LVPlayerCode.LV_PLAYER_SUCCESS) {
      //存入媒体文件
      FileUtils.saveVideoToSystemAlbum(recordVideoPath, context)
      true
    } else {
      false
    }
  }

  fun getDuration(): Long {
    // Same rounding as getCurrentPosition: 61,500 ms gives 62 s, and with no VOD player the VOD
    // side is released and 0 is returned.
    return mVodPlayer.get()?.durationMs?.div(1000.0)?.let { ceil(it) }?.toLong() ?: kotlin.run {
      vodPlayerRelease()
      0L
    }
  }


  fun setVoiceChangeType(type: Int) {
    Log.d(tag, "setVoiceChangeType")
    // Type 1 turns on external voice change. The callback treats half the byte length as the
    // sample count, so 320 bytes gives 160. The callback returns whether SoundTouch produced any
    // processed samples.
    mLiveIntercom.get()?.setUseExternalVoiceChange(type == 1) { bytes, length ->

      if (type == 1) {// 使用SoundTouch变声
        mSoundTouch.putSamples(bytes, length / 2)
        mSoundTouch.receivedSamples(bytes, length / 2) > 0
      } else {
        true
      }
    }
  }


  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    Log.d(tag, "onDetachedFromWindow")
    // Detaching runs the same full teardown as stop and going to the background.
    release()
  }

  private fun initVR(glSurfaceView: GLSurfaceView) {
    gnVRCtrl = VR(glSurfaceView)
    // VR takes frames unrotated. A missing frame yields null rather than an empty Yuv420Data.
    gnVRCtrl!!.setYuv420pProvider {
      val yuvFrame: Yuv420pFrame? =
        mLivePlayer.get()?.lockAndGetYuv420pFrame(LVVideoRotationMode.LV_VIDEO_ROTATE_0_CLOCKWISE)
      // Unlocked on the GL thread after VRRender has drawn the frame.
      glSurfaceView.queueEvent { mLivePlayer.get()?.unlockYuv420pFrame() }
      when {
        yuvFrame != null -> {
          Yuv420Data(yuvFrame.width, yuvFrame.height, yuvFrame.directBuffer)
        }
        else -> {
          null
        }
      }
    }
  }

  private fun setDisplayVR(isVR: Boolean) {
    // In flat mode the surface copies this view's own visibility rather than being forced to
    // VISIBLE.
    gnglSurfaceView.visibility = if (isVR) View.GONE else this.visibility
    gnVRGlSurfaceView.visibility = if (isVR) View.VISIBLE else View.GONE
    if (isVR) {
      gnVRCtrl?.resume()
    } else {
      gnVRCtrl?.pause(true)
    }
  }
}
