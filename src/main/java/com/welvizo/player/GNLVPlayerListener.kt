/*
 * Turns player listener callbacks into "onStateChange" maps passed to onEvent, which subclasses
 * implement to deliver them. Errors send their own code and message. The buffering, ready and
 * ended states send GlobalPlayerConfig.SUCCESS_ONSTATE with "connect", "ready" or "stop". Ready
 * also calls the overridable onStatusReady hook. The other callbacks only log.
 */
package com.welvizo.player

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.Arguments
import com.welvizo.Log
import com.dravavia.WelviZo.utils.GlobalPlayerConfig

abstract class GNLVPlayerListener : ILVPlayerListener {

  private val TAG = "GNLVPlayerListener"

  override fun onError(exception: LVPlayerError?) {
    Log.d(TAG, "播放异常");
    Log.d(TAG, exception);
    // A null error is only logged and sends no event; a null message falls back to the default
    // text.
    exception?.let {
      setWritableMap(it.code, "linkVisual", it.message ?: "状态错误");
    }
  }

  override fun onPlayerStateChange(status: LVPlayerState?) {
    Log.d(TAG, "onPlayerStateChange");
    Log.d(TAG, "play state= $status");
    // Any other state, including null, sends no event.
    when (status) {
      LVPlayerState.STATE_BUFFERING -> {
        setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "connect");
      }
      LVPlayerState.STATE_READY -> {
        setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "ready");
        // Runs after the ready event has been passed to onEvent, so the hook sees state that
        // already reports ready.
        onStatusReady()
      }
      LVPlayerState.STATE_ENDED -> {
        setWritableMap(GlobalPlayerConfig.SUCCESS_ONSTATE, "linkVisual", "stop");
      }
      else -> {}
    }
  }

  override fun onRenderedFirstFrame(frameIndex: Int) {
    Log.d(TAG, "onRenderedFirstFrame");
    Log.d(TAG, "initLivePlayer setOnPreparedListener");
  }

  override fun onVideoSizeChanged(width: Int, height: Int) {
    Log.d(TAG, "onVideoSizeChanged");
  }

  override fun onSeiInfoUpdate(seiInfo: ByteArray?, size: Int, timeStamp: Long) {
    Log.d(TAG, "onSeiInfoUpdate");
  }

  override fun onStandardSeiInfoUpdate(standardSeiInfo: ByteArray?, size: Int, timeStamp: Long) {
    Log.d(TAG, "onStandardSeiInfoUpdate");
  }

  override fun onVideoJitterBufferEmpty() {
    Log.d(TAG, "onVideoJitterBufferEmpty");
  }

  /**
   * Builds a new map on each call; leaving out result sends an empty string, so the key is always
   * present.
   */
  fun setWritableMap(code: Int, type: String, result: String = "") {
    val writableMap: WritableMap = Arguments.createMap()
    writableMap.putInt("code", code)
    writableMap.putString("type", type);
    writableMap.putString("result", result)
    // Every event uses the same name, so a receiver tells errors from state changes only by code
    // and result.
    onEvent("onStateChange", writableMap)
  }
  /// 播放器就绪时回调
  open fun onStatusReady() {

  }

  abstract fun onEvent(jsModuleName: String, params: WritableMap)
}
