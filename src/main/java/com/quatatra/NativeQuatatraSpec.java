/*
 * Declares the JS-facing contract of the Quatatra module and leaves each method abstract for a
 * subclass to implement.
 */
package com.quatatra;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

/**
 * Bridge contract for the "Quatatra" module. openAuthWithIotId takes its values as separate
 * positional strings, including timestamp, while openAuth takes them in one map.
 */
public abstract class NativeQuatatraSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "Quatatra";

  public NativeQuatatraSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Returns nothing and takes no Promise, so JS gets no signal of when or whether it finished.
   */
  @ReactMethod
  public abstract void initializeSpeech();

  @ReactMethod
  public abstract void openAuthWithIotId(String iotId, String productKey, String deviceName, String timestamp, String extra, Promise promise);

  @ReactMethod
  public abstract void openAuth(ReadableMap param, Promise promise);

  @ReactMethod
  public abstract void logout(Promise promise);

  /**
   * Synchronous: the JS call blocks until this boolean comes back, so any slow work done here
   * stalls the JS thread.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean isNeedLoginDca();
}
