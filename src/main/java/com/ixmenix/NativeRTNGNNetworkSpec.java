/*
 * Declares the JS-facing contract of the RTNGNNetwork module and leaves each operation abstract
 * for a subclass. Every bridged method except isLogin settles its outcome through a Promise, so JS
 * gets a promise for it. isLogin is synchronous, and JS blocks until it returns the boolean.
 */
package com.ixmenix;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeRTNGNNetworkSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "RTNGNNetwork";

  public NativeRTNGNNetworkSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void getCaptcha(String mobile, String callingCode, Promise promise);

  /**
   * JS passes the five strings in this order, and the Promise is added by the bridge rather than
   * passed by JS.
   */
  @ReactMethod
  public abstract void request(String cgi, String param, String data, String options, String callingCode, Promise promise);

  @ReactMethod
  public abstract void loginWithCaptcha(String mobile, String captcha, Promise promise);

  @ReactMethod
  public abstract void loginWithPassword(String mobile, String callingCode, Promise promise);

  @ReactMethod
  public abstract void forgetPassword(String mobile, String callingCode, String newPassword, boolean areaCode, Promise promise);

  @ReactMethod
  public abstract void signOut(Promise promise);

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean isLogin();
}
