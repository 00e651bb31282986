/*
 * Declares the JS-facing contract of the RTNGNLocalNetwork module, with each method abstract. Only
 * getDeviceToken reports a result, through a Promise, while the other methods return nothing to
 * JS.
 */
package com.zaldaren;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeRTNGNLocalNetworkSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "RTNGNLocalNetwork";

  public NativeRTNGNLocalNetworkSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void sendWifiInfo(String ssid, String password, double timeout);

  @ReactMethod
  public abstract void stopAddDevice();

  /**
   * timeout is a String here and in addDeviceWithEncryptKey, while sendWifiInfo takes a double, so
   * JS must send a string such as "60" to these two.
   */
  @ReactMethod
  public abstract void addDevice(String productKey, String timeout);

  @ReactMethod
  public abstract void getDeviceToken(String deviceId, String apiVer, double ttl, Promise promise);

  @ReactMethod
  public abstract void addDeviceWithEncryptKey(String productKey, String timeout);
}
