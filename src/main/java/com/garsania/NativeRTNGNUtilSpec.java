/*
 * Declares the JS-facing contract of the RTNGNUtil React Native module as an abstract base and
 * leaves each method's body to a subclass. Methods marked isBlockingSynchronousMethod return their
 * value straight to the JS caller, which waits for it. The other methods return void and either
 * give results back through a Promise or give JS no result at all. The constructor passes the
 * ReactApplicationContext up to the base module, which keeps it.
 */
package com.garsania;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeRTNGNUtilSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * JS looks this module up by this name, and getName returns it, so any change here must be
   * matched on the JS side.
   */
  public static final String NAME = "RTNGNUtil";

  public NativeRTNGNUtilSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void startLocation(Promise promise);

  @ReactMethod
  public abstract void openSystemSetting(String offset);

  @ReactMethod
  public abstract void shareWeChat(String param, Promise promise);

  @ReactMethod
  public abstract void shareQQ(String param, Promise promise);

  @ReactMethod
  public abstract void saveAndUpload(Promise promise);

  @ReactMethod
  public abstract void alipay(String json, String orderInfo, Promise promise);

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String encryptShaPwd(String userId);

  @ReactMethod
  public abstract void saveString(String keyValue, String key);

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String getStringForKey(String key);

  @ReactMethod
  public abstract void clearCache();

  /**
   * datetime is a double because JS numbers cross the bridge as doubles, so an integer such as
   * 1000 arrives as 1000.0 and the subclass has to convert it itself.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String getTemporaryPassword(String pattern, double datetime);

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean isGPSEnabled();

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String getWifiSSID();

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String getAppVersion();

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String getWifiBSSID();

  @ReactMethod
  public abstract void setScreenAlwaysOn(boolean enabled);

  @ReactMethod
  public abstract void addOnWifiChangedListener();

  @ReactMethod
  public abstract void removeOnWifiChangedListener();

  @ReactMethod
  public abstract void disablePush();

  @ReactMethod
  public abstract void enablePush();

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean getPushStatus();

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String getCurrentWifiFreq();
}
