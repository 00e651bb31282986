/*
 * Declares the abstract methods a subclass must implement for the React Native module exposed as
 * "Mivefen". Each @ReactMethod can be called from JavaScript.
 */
package com.mivefen;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeMivefenSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * getName returns this value, so JavaScript reaches the module by this name.
   */
  public static final String NAME = "Mivefen";

  public NativeMivefenSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Numeric arguments are double because React Native passes JavaScript numbers to Java as double.
   */
  @ReactMethod
  public abstract void resolveDevice(String productKey, double timeout, double timestamp);

  @ReactMethod
  public abstract void exploreDevice(String productKey, double timeout, double timestamp);
  @ReactMethod
  public abstract void stopExplore();

  @ReactMethod
  public abstract void exploreProductId(String productId, double timeout, double timestamp);

  /**
   * Takes interval and duration on top of the timeout and timestamp that the other calls share.
   */
  @ReactMethod
  public abstract void resolveProductId(String productId, double timeout, double timestamp, double interval, double duration);

  /**
   * Takes a JavaScript array of devices as a ReadableArray; cancelAddDevices takes the same kind
   * of list.
   */
  @ReactMethod
  public abstract void addDevices(ReadableArray devices);
  @ReactMethod
  public abstract void cancelAddDevices(ReadableArray devices);
  @ReactMethod
  public abstract void unSubscribe(String productKey, String deviceName);
  @ReactMethod
  public abstract void subscribeDiscover(String productKey, String deviceName);
}
