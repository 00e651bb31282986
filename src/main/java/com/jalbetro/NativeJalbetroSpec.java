/*
 * Abstract TurboModule contract that JavaScript reaches under the name in NAME, declaring the
 * device methods a concrete subclass implements. Three methods are blocking synchronous and return
 * their values straight to JS, and the rest are asynchronous. Devices are addressed by deviceId,
 * by mac or by productkey depending on the method, so each caller must pass the key that signature
 * names.
 */
package com.jalbetro;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

/**
 * Abstract contract for the JavaScript module registered as "Jalbetro". Methods with a Promise
 * report back to JS through it. The void ones without a Promise give JS no result from the call
 * itself.
 */
public abstract class NativeJalbetroSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "Jalbetro";

  public NativeJalbetroSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void startScan(boolean isBroadcast);

  @ReactMethod
  public abstract void stopScan();

  @ReactMethod
  public abstract void addLock(ReadableArray deviceIds, String adminPassword);

  @ReactMethod
  public abstract void disconnectDevice(String deviceId);

  @ReactMethod
  public abstract void stopAddLock(String mac);

  @ReactMethod
  public abstract void stopAddBleDevice(String mac);

  @ReactMethod
  public abstract void connectLock(String deviceId, ReadableMap params);

  /**
   * code arrives as a double because the bridge passes every JS number as one; for example, 1 from
   * JS arrives as 1.0.
   */
  @ReactMethod
  public abstract void notifyAddBleDeviceResult(String mac, double code);

  @ReactMethod
  public abstract void addBleDevice(ReadableArray deviceNames);

  @ReactMethod
  public abstract void sendWifiWithMac(String mac, String ssid, String password, String token);

  @ReactMethod
  public abstract void clearScanCache();

  /**
   * Among the connect calls only this one takes a Promise; connectLock and disconnectDevice report
   * nothing back from the call itself.
   */
  @ReactMethod
  public abstract void connectDevice(String mac, String commandTag, String productkey, Promise promise);

  @ReactMethod
  public abstract void stopNordicOTA(String mac);

  @ReactMethod
  public abstract void sendMessage(String serviceId, String eventCode, ReadableArray value);

  @ReactMethod
  public abstract void addDeviceWithVCode(String deviceId, ReadableArray vCodes);

  @ReactMethod
  public abstract void addDeviceWithPid(ReadableArray deviceNames, String pid, String key);

  @ReactMethod
  public abstract void switchToGattService(String productkey, String code, Promise promise);

  /**
   * Blocking synchronous method: the JS thread waits until the token String is returned, so slow
   * work here stalls JS.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String getDeviceToken(String mac);

  @ReactMethod
  public abstract void startOTA(String deviceId, ReadableMap packageInfo);

  /**
   * Unlike void switch-screen calls such as stopToAddSwitchScreenView, this one settles its
   * Promise, so JS can await the outcome.
   */
  @ReactMethod
  public abstract void addSwitchScreenDevices(String deviceId, ReadableArray deviceNames, Promise promise);

  @ReactMethod
  public abstract void updateSwitchScreenViewPositionInfo(String deviceId, String key, ReadableMap positionInfo, Promise promise);

  @ReactMethod
  public abstract void addSwitchScreenViews(String deviceId, ReadableArray viewNames, Promise promise);

  @ReactMethod
  public abstract void getSwitchScreenViewListArrangement(String deviceId, Promise promise);

  @ReactMethod
  public abstract void upTopSwitchScreenView(String deviceId, String productkey, String viewType, Promise promise);

  @ReactMethod
  public abstract void updateSwitchScreenViewEnableScene(String deviceId, String productkey, ReadableArray sceneIds, Promise promise);

  @ReactMethod
  public abstract void updateSwitchScreenViewIcon(String deviceId, String productkey, String iconUrl, Promise promise);

  @ReactMethod
  public abstract void updateSwitchScreenViewName(String deviceId, String productkey, String name, Promise promise);

  @ReactMethod
  public abstract void addSwitchScreenSceView(String deviceId, String productkey, String sceneId, ReadableMap info, Promise promise);

  @ReactMethod
  public abstract void addSwitchScreenDevView(String deviceId, String productkey, String status, ReadableMap info, Promise promise);

  @ReactMethod
  public abstract void addSwitchScreenScenes(String deviceId, ReadableArray scenes, Promise promise);

  @ReactMethod
  public abstract void stopToAddSwitchScreenView(String deviceId);

  @ReactMethod
  public abstract void deleteSwitchScreenView(String deviceId, String productkey, String viewType, Promise promise);

  /**
   * Synchronous and keyed by productkey rather than mac or deviceId; the boolean goes straight
   * back to JS.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean isConnected(String productkey);

  /**
   * Takes mac plus a path, whereas startOTA takes a deviceId with a ReadableMap; cancelOTA and
   * stopNordicOTA both take only mac.
   */
  @ReactMethod
  public abstract void startNordicOTA(String mac, String path);

  @ReactMethod
  public abstract void cancelOTA(String mac);

  @ReactMethod
  public abstract void getDeviceFirmwareVersionWithMac(String mac, Promise promise);

  @ReactMethod
  public abstract void sendMessageWithMac(String mac, String eventCode, ReadableMap value, Promise promise);

  @ReactMethod
  public abstract void getSwitchScreenVersion(String deviceId, Promise promise);

  /**
   * Synchronous with no arguments; JS receives the boolean directly from the call.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean blueToothIsEnable();
}
