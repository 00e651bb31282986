/*
 * Abstract React Native TurboModule contract that JavaScript reaches under the name in NAME, and a
 * concrete subclass implements the five declared methods. Every method except getCurrentBundleName
 * is void and asynchronous, so JS gets no value back from those calls.
 */
package com.dalriria;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeRTNGNBundleSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "RTNGNBundle";

  public NativeRTNGNBundleSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void closeBundle();

  @ReactMethod
  public abstract void openBundle(String bundleName, String path);

  @ReactMethod
  public abstract void closeAllBundle();

  @ReactMethod
  public abstract void openOnlyBundle(String bundleName, String path);

  /**
   * Blocking synchronous method: the JavaScript thread waits until the String is returned, so slow
   * work here stalls JS.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String getCurrentBundleName();
}
