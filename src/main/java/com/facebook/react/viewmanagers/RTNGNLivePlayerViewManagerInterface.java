/*
 * Lists every command the player delegate can invoke. Each method takes the target view first,
 * then its arguments in the order the delegate reads them from the command array. String
 * parameters are nullable, while ints and booleans are primitives.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

public interface RTNGNLivePlayerViewManagerInterface<T extends View> {
  void startFishEyeFYDevice(T view, @Nullable String deviceId, int channel);
  void startFYIntercom(T view, @Nullable String iotid, int token);
  void nextFrame(T view);
  void mute(T view, boolean isMute);
  void setPlaySpeed(T view, int speed);
  void stopIntercom(T view);
  void setFishEyePlayMode(T view, int playType);
  void startIntercom(T view, @Nullable String iotid, boolean isFY, @Nullable String tempIotId, @Nullable String tempIotTtid);
  void pause(T view);
  void stop(T view);
  void startFYDevice(T view, @Nullable String iotid);
  void startVodWithDevice(T view, @Nullable String iotid, boolean isFY, @Nullable String tempIotId, @Nullable String tempIotTtid);
  void releaseVideo(T view);
  /**
   * isFishEye is an int here, while startWithDevice takes a boolean of the same name.
   */
  void setDataSource(T view, @Nullable String iotid, int isFishEye, int channel, int streamType);
  void startVodWithHLSPath(T view, @Nullable String address, int startTime);
  void restore(T view);
  /**
   * Four int parameters follow iotid and are filled from argument indices 1 to 4 in order.
   */
  void startFYVodWithIotid(T view, @Nullable String iotid, int channel, int startTimeStamp, int timeStamp, int rate);
  void seekToDuration(T view, int time);
  void restoreZoom(T view);
  void startWithDevice(T view, @Nullable String iotid, @Nullable String privateKey, boolean isFishEye, @Nullable String tempIotId, @Nullable String tempIotTtid);
  void setVoiceChangeType(T view, int type);
}
