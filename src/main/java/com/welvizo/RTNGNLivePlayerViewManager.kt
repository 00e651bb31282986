/*
 * Exposes RTNGNLivePlayerView to React Native as a native component and forwards JS commands to
 * the player view. The generated delegate matches each incoming command name and its arguments to
 * one of the interface methods here. Most of these methods log the command name with the view's
 * identity hash and then call the matching method on the view. The fisheye methods and
 * releaseVideo skip the log. Every method does nothing when the view is null. State changes reach
 * JS through the single direct event, onStateChange.
 */
package com.welvizo

import cn.com.dravavia.utils.ObjectTool
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.common.MapBuilder
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.viewmanagers.RTNGNLivePlayerViewManagerDelegate
import com.facebook.react.viewmanagers.RTNGNLivePlayerViewManagerInterface

@ReactModule(name = RTNGNLivePlayerViewManager.NAME)
class RTNGNLivePlayerViewManager : SimpleViewManager<RTNGNLivePlayerView>(),
  RTNGNLivePlayerViewManagerInterface<RTNGNLivePlayerView> {

  private val TAG = "[ViewManager]"
  /**
   * The delegate is built from this manager, and both getDelegate and receiveCommand depend on it.
   */
  private val mDelegate: ViewManagerDelegate<RTNGNLivePlayerView>

  init {
    // The assignment has to happen here, before the framework calls getDelegate or sends a
    // command.
    mDelegate = RTNGNLivePlayerViewManagerDelegate(this)
  }

  override fun getDelegate(): ViewManagerDelegate<RTNGNLivePlayerView>? {
    return mDelegate
  }

  override fun getName(): String {
    return NAME
  }

  
  /**
   * Each mounted component gets its own player view bound to the themed context.
   */
  public override fun createViewInstance(context: ThemedReactContext): RTNGNLivePlayerView {
    return RTNGNLivePlayerView(context)
  }

  /**
   * Registers onStateChange as a direct event, so it goes only to the emitting component's
   * onStateChange prop and does not bubble.
   */
  override fun getExportedCustomDirectEventTypeConstants(): Map<String?, Any?> {
    return MapBuilder.of(
      "onStateChange",
      MapBuilder.of("registrationName", "onStateChange"))
  }

  override fun receiveCommand(root: RTNGNLivePlayerView, commandId: String, args: ReadableArray?) {
    Log.d(TAG, "receiveCommand:$commandId")
    // The delegate reads commandId and args and calls the matching override below, for example
    // startFYDevice with the iotid taken from args.
    mDelegate.receiveCommand(root, commandId, args)
  }

  override fun startFYDevice(view: RTNGNLivePlayerView?, iotid: String?) {
    // The identity hash lets log lines tell several player instances apart, and a null view logs
    // the text "null".
    Log.d(TAG, "startFYDevice:" + (view?.let { ObjectTool.getIdentityHashCode(it) }))
    view?.startFYDevice(iotid);
  }

  override fun startFYIntercom(view: RTNGNLivePlayerView?, iotid: String?, mode: Int) {
    Log.d(TAG, "startFYIntercom:" + (view?.let { ObjectTool.getIdentityHashCode(it) }))
    // The mode is passed on unchanged, with -1 as the fixed third argument.
    view?.startFYIntercom(iotid, mode, -1);
  }

  override fun startWithDevice(
    view: RTNGNLivePlayerView?, 
    iotid: String?,
    rtmpPath: String?,
    encrypt: Boolean,
    iv: String?,
    key: String?
  ) {
    Log.d(TAG, "startWithDevice:" + (view?.let { ObjectTool.getIdentityHashCode(it) }))
    // The encryption flag, iv and key are passed to the view unchanged.
    view?.startWithDevice(iotid, rtmpPath, encrypt, iv, key)
  }

  override fun stop(view: RTNGNLivePlayerView?) {
    Log.d(TAG, "stop:" + (view?.let { ObjectTool.getIdentityHashCode(it) }) )
    view?.stop()
  }

  override fun pause(view: RTNGNLivePlayerView?) {
    Log.d(TAG, "pause:" + (view?.let { ObjectTool.getIdentityHashCode(it) }))
    view?.pause()
  }

  override fun restore(view: RTNGNLivePlayerView?) {
    Log.d(TAG, "restore:" + (view?.let { ObjectTool.getIdentityHashCode(it) }))
    view?.restore()
  }
  
  override fun nextFrame(view: RTNGNLivePlayerView?) {
    Log.d(TAG, "nextFrame:" + (view?.let { ObjectTool.getIdentityHashCode(it) }))
    view?.nextFrame()
  }
  
  override fun restoreZoom(view: RTNGNLivePlayerView?) {
    Log.d(TAG, "restoreZoom:" + (view?.let { ObjectTool.getIdentityHashCode(it) }))
    view?.restoreZoom()
  }

  override fun seekToDuration(view: RTNGNLivePlayerView?, destDuration: Int) {
    Log.d(TAG, "seekToDuration:" + (view?.let { ObjectTool.getIdentityHashCode(it) }))
    // The target duration goes to the view as is, with no range check here.
    view?.seekToDuration(destDuration)
  }

  override fun setPlaySpeed(view: RTNGNLivePlayerView?, speed: Int) {
    Log.d(TAG, "setPlaySpeed:" + (view?.let { ObjectTool.getIdentityHashCode(it) }))
    view?.setPlaySpeed(speed)
  }

  override fun mute(view: RTNGNLivePlayerView?, isEnable: Boolean) {
    Log.d(TAG, "mute:" + (view?.let { ObjectTool.getIdentityHashCode(it) }))
    view?.mute(isEnable)
  }

  override fun startIntercom(view: RTNGNLivePlayerView?, 
    path: String?,
    encrypt: Boolean,
    iv: String?,
    key: String?) {
    Log.d(TAG, "startIntercom:" + (view?.let { ObjectTool.getIdentityHashCode(it) }))
    view?.startIntercom(path, encrypt, iv, key)
  }

  override fun stopIntercom(view: RTNGNLivePlayerView?) {
    Log.d(TAG, "stopIntercom:" + (view?.let { ObjectTool.getIdentityHashCode(it) }))
    view?.stopIntercom()
  }
  
  override fun startVodWithDevice(
      view: RTNGNLivePlayerView?,
      rtmpPath: String?,
      encrypt: Boolean,
      iv: String?,
      key: String?
  ) {
    Log.d(TAG, "startVodWithDevice:" + (view?.let { ObjectTool.getIdentityHashCode(it) }) )
    // VOD playback from a path uses the same encryption parameters as startWithDevice, but without
    // an iotid.
    view?.startVodWithDevice(rtmpPath, encrypt, iv, key)
  }
  
  override fun setDataSource(view: RTNGNLivePlayerView?, iotid: String?, startTime: Int, endTime: Int, seekTime: Int) {
    Log.d(TAG, "setDataSource:" + (view?.let { ObjectTool.getIdentityHashCode(it) }))
    view?.setDataSource(iotid, startTime, endTime, seekTime)
  }
  
  override fun startVodWithHLSPath(view: RTNGNLivePlayerView?, hlsPath: String?, seekTime: Int) {
    Log.d(TAG, "startVodWithHLSPath:" + (view?.let { ObjectTool.getIdentityHashCode(it) }))
    // An HLS path goes to the view's two-argument startVodWithDevice overload together with the
    // seek time.
    view?.startVodWithDevice(hlsPath, seekTime)
  }
  
  override fun startFYVodWithIotid(view: RTNGNLivePlayerView?, iotid: String?, startTime: Int, endTime: Int, seekTime: Int, type: Int) {
    Log.d(TAG, "startFYVodWithIotId:" + (view?.let { ObjectTool.getIdentityHashCode(it) }))
    // The log text spells the name startFYVodWithIotId, which differs from this method's own name.
    view?.startFYVodWithIotId(iotid, startTime, endTime, seekTime, type)
  }
  
  override fun setVoiceChangeType(view: RTNGNLivePlayerView?, type: Int) {
    Log.d(TAG, "setVoiceChangeType:" + (view?.let { ObjectTool.getIdentityHashCode(it) }))
    view?.setVoiceChangeType(type)
  }

  override fun startFishEyeFYDevice(view: RTNGNLivePlayerView?, iotId: String?, playMode: Int) {
    // The fisheye methods forward directly to the view without logging.
    view?.startFishEyeFYDevice(iotId, playMode)
  }

  override fun setFishEyePlayMode(view: RTNGNLivePlayerView?, playMode: Int) {
    view?.setFishEyePlayMode(playMode)
  }

  override fun releaseVideo(view: RTNGNLivePlayerView?) {
    // The releaseVideo command maps to the view's release method.
    view?.release()
  }

  companion object {
    const val NAME = "RTNGNLivePlayerView"
    /**
     * The template just interpolates NAME, so EVENT_NAME is the same string as the component name.
     */
    const val EVENT_NAME = "$NAME"
  }

}
