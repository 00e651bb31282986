/*
 * Abstract TurboModule contract that JavaScript reaches under the name in NAME, and a concrete
 * subclass implements each declared method. None is synchronous. All but five methods settle a
 * Promise, while startAddDevice, startAddDeviceByEncryptKey, stopAddDevice, toggleProvision and
 * startAddDeviceWithProvisionMode are void with no Promise, so JS gets nothing back from those
 * calls.
 */
package com.telnotra;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeTelnotraSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * Must match the name JS code looks up, or the module cannot be resolved.
   */
  public static final String NAME = "Telnotra";

  public NativeTelnotraSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void loginALBBAccount(Promise promise);

  @ReactMethod
  public abstract void logoutALBBAccount(Promise promise);

  @ReactMethod
  public abstract void setProperties(String productKey, ReadableMap property, Promise promise);

  @ReactMethod
  public abstract void getProperties(String productKey, Promise promise);

  @ReactMethod
  public abstract void invokeService(String productKey, String serviceName, ReadableMap value, Promise promise);

  @ReactMethod
  public abstract void checkDeviceToken(String pid, String deviceName, String bindToken, Promise promise);

  @ReactMethod
  public abstract void bindDevice(String pid, String deviceName, String bindToken, Promise promise);

  /**
   * startTime arrives as a double because the bridge passes every JS number as one, so integers
   * beyond 2^53 lose precision.
   */
  @ReactMethod
  public abstract void queryIdentity(double startTime, String identity, Promise promise);

  @ReactMethod
  public abstract void unbindByManager(String pid, ReadableArray deviceNames, Promise promise);

  @ReactMethod
  public abstract void getOTAProgress(String deviceName, Promise promise);

  /**
   * cancelOTA here is keyed by deviceName and takes a Promise, unlike the void, mac-keyed
   * cancelOTA in NativeJalbetroSpec.
   */
  @ReactMethod
  public abstract void cancelOTA(String deviceName, Promise promise);

  @ReactMethod
  public abstract void getOTAFirmware(String deviceName, Promise promise);

  @ReactMethod
  public abstract void startOTA(ReadableArray deviceNameList, Promise promise);

  @ReactMethod
  public abstract void startAddDevice(String productkey);

  @ReactMethod
  public abstract void startAddDeviceByEncryptKey(String productkey, String encryptKey);

  @ReactMethod
  public abstract void stopAddDevice();

  @ReactMethod
  public abstract void request(String path, String apiVersion, ReadableMap params, Promise promise);

  @ReactMethod
  public abstract void unbindDevice(String identity, Promise promise);

  @ReactMethod
  public abstract void toggleProvision(String ssid, String wifiPasswd, String token, String bizData);

  /**
   * provisionMode is a number that arrives as a double, while both timeouts are Strings, so
   * callers pass the timeouts as text.
   */
  @ReactMethod
  public abstract void startAddDeviceWithProvisionMode(double provisionMode, String provisionTimeout, String silentTimeout);

  @ReactMethod
  public abstract void cancelShare(ReadableArray shareIdList, Promise promise);

  @ReactMethod
  public abstract void confirmShare(ReadableArray shareIdList, double shareBindTyp, Promise promise);

  @ReactMethod
  public abstract void shareDevices(ReadableArray deviceNames, String shareBindID, Promise promise);

  /**
   * pageIndex and pageSize are doubles; for example, JS 1 and 20 arrive as 1.0 and 20.0, and any
   * conversion to int is left to the implementation.
   */
  @ReactMethod
  public abstract void querySharedDevice(double pageIndex, double pageSize, Promise promise);

  /**
   * Same paging pair as querySharedDevice plus a numeric bindType, all arriving as doubles from
   * JS.
   */
  @ReactMethod
  public abstract void getBindListByDev(String devId, double pageIndex, double pageSize, double bindType, Promise promise);

  /**
   * Shares its name with getDeviceToken in NativeJalbetroSpec but is asynchronous, takes pid,
   * deviceName and bindToken, and answers through the Promise.
   */
  @ReactMethod
  public abstract void getDeviceToken(String pid, String deviceName, String bindToken, Promise promise);

  @ReactMethod
  public abstract void getShareNoticeList(double pageIndex, double pageSize, Promise promise);
}
