/*
 * Dispatches commands sent from JavaScript to the player view manager. Each command's positional
 * arguments are read from the ReadableArray by index and type and passed to the matching interface
 * method. Props get no handling of their own. Command names with no case are dropped without
 * error.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.BaseViewManagerInterface;

public class RTNGNLivePlayerViewManagerDelegate<T extends View, U extends BaseViewManagerInterface<T> & RTNGNLivePlayerViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public RTNGNLivePlayerViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    // No player props are declared, so the base delegate receives every name and value unchanged.
    super.setProperty(view, propName, value);
  }
  @Override
  public void receiveCommand(T view, String commandName, @Nullable ReadableArray args) {
    // Each case reads its arguments in the order the calling side packs them. Reordering the reads
    // here without changing the caller would hand values to the wrong parameters.
    switch (commandName) {
      case "startFishEyeFYDevice":
        mViewManager.startFishEyeFYDevice(view, args.getString(0), args.getInt(1));
        break;
      case "startFYIntercom":
        mViewManager.startFYIntercom(view, args.getString(0), args.getInt(1));
        break;
      case "nextFrame":
        mViewManager.nextFrame(view);
        break;
      case "mute":
        mViewManager.mute(view, args.getBoolean(0));
        break;
      case "setPlaySpeed":
        mViewManager.setPlaySpeed(view, args.getInt(0));
        break;
      case "stopIntercom":
        mViewManager.stopIntercom(view);
        break;
      case "setFishEyePlayMode":
        mViewManager.setFishEyePlayMode(view, args.getInt(0));
        break;
      case "startIntercom":
        // startIntercom and startVodWithDevice share one layout: a string, a boolean, then two
        // strings at indices 0 to 3.
        mViewManager.startIntercom(view, args.getString(0), args.getBoolean(1), args.getString(2), args.getString(3));
        break;
      case "pause":
        mViewManager.pause(view);
        break;
      case "stop":
        mViewManager.stop(view);
        break;
      case "startFYDevice":
        mViewManager.startFYDevice(view, args.getString(0));
        break;
      case "startVodWithDevice":
        mViewManager.startVodWithDevice(view, args.getString(0), args.getBoolean(1), args.getString(2), args.getString(3));
        break;
      case "releaseVideo":
        mViewManager.releaseVideo(view);
        break;
      case "setDataSource":
        mViewManager.setDataSource(view, args.getString(0), args.getInt(1), args.getInt(2), args.getInt(3));
        break;
      case "startVodWithHLSPath":
        mViewManager.startVodWithHLSPath(view, args.getString(0), args.getInt(1));
        break;
      case "restore":
        mViewManager.restore(view);
        break;
      case "startFYVodWithIotid":
        // Reads five arguments: a string, then four ints at indices 1 to 4.
        mViewManager.startFYVodWithIotid(view, args.getString(0), args.getInt(1), args.getInt(2), args.getInt(3), args.getInt(4));
        break;
      case "seekToDuration":
        mViewManager.seekToDuration(view, args.getInt(0));
        break;
      case "restoreZoom":
        mViewManager.restoreZoom(view);
        break;
      case "startWithDevice":
        // The private key sits at index 1, which pushes the boolean to index 2, not index 1 as in
        // startIntercom.
        mViewManager.startWithDevice(view, args.getString(0), args.getString(1), args.getBoolean(2), args.getString(3), args.getString(4));
        break;
      case "setVoiceChangeType":
        mViewManager.setVoiceChangeType(view, args.getInt(0));
        break;
    }
  }
}
