/*
 * Declares the JS-facing contract of the Melsarel module: mesh setup, connection and messaging,
 * device properties, groups, scenes and rules, each left abstract. Methods that end in a Promise
 * report their outcome asynchronously, and JS awaits them. isConnected, isConnectedWithMac and
 * nodeAddressWithMac are synchronous and block JS until they return. The remaining void methods
 * give JS no result.
 */
package com.melsarel;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

/**
 * Bridge contract for the "Melsarel" module; subclasses implement every method. JS binds by method
 * name and argument position, so parameter order and types are the contract with JS callers and
 * cannot change on one side only.
 */
public abstract class NativeMelsarelSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * JS looks this module up by this name, and getName returns it, so a change here must also be
   * made in the JS code that requests the module.
   */
  public static final String NAME = "Melsarel";

  public NativeMelsarelSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void createMeshNetWithOrderID(String orderID);

  /**
   * pIds arrives as a ReadableArray built from a JS array, and this signature does not fix its
   * element types, so the subclass must read each entry with the matching getter.
   */
  @ReactMethod
  public abstract void addMeshDeviceByPIdsWithVCode(String vCode, ReadableArray pIds);

  @ReactMethod
  public abstract void addMeshDeviceByPids(ReadableArray pIds);

  /**
   * ttl is a double because JS numbers cross the bridge as doubles: a JS 3 arrives as 3.0. The
   * same holds for every other double parameter here, such as iid, timeout and type.
   */
  @ReactMethod
  public abstract void addMeshDeviceWithMac(String macAddress, double ttl);

  @ReactMethod
  public abstract void stopAddMeshDevice();

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean isConnected();

  @ReactMethod
  public abstract void sendMeshMessage(String identifier, String iid, String payload, double ttl);

  @ReactMethod
  public abstract void connectMeshDevice(double ttl);

  /**
   * Unlike connectMeshDevice, this variant settles a Promise, so JS can await the connection
   * attempt. If the subclass never resolves or rejects it, the JS promise never settles.
   */
  @ReactMethod
  public abstract void connectMeshDeviceWithMac(String identifier, Promise promise);

  @ReactMethod
  public abstract void disConnectMeshDevice();

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String nodeAddressWithMac(String iid, String nodeType);

  @ReactMethod
  public abstract void deleteMeshDevice(String identifier);

  @ReactMethod
  public abstract void requestMeshPath(String identifier, ReadableMap payload, ReadableMap qosDict, Promise promise);

  @ReactMethod
  public abstract void syncDeviceOnline(String identifier, Promise promise);

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean isConnectedWithMac(String macAddr);

  @ReactMethod
  public abstract void getDeviceProperties(String identifier, ReadableMap propIds, Promise promise);

  @ReactMethod
  public abstract void setDeviceProperties(String identifier, ReadableMap props, Promise promise);

  @ReactMethod
  public abstract void setSingleFireSwitchDeviceProperties(String identifier, ReadableMap props, Promise promise);

  @ReactMethod
  public abstract void invokeService(String identifier, String serviceId, String extra, ReadableMap option, Promise promise);

  @ReactMethod
  public abstract void getDeviceVersion(String iid, Promise promise);

  @ReactMethod
  public abstract void getVersion(String iid, Promise promise);

  @ReactMethod
  public abstract void showDeviceControlPanel(String iid);

  /**
   * iid is a double in the group methods but a String in sendMeshMessage, getDeviceVersion and
   * showDeviceControlPanel, so JS must pass a number to the group methods and a string to the
   * others.
   */
  @ReactMethod
  public abstract void addGroup(String name, double iid, String args, Promise promise);

  @ReactMethod
  public abstract void addGroupWithType(String name, double iid, String args, double type, double timeout, Promise promise);

  /**
   * removeGroup takes no Promise, so unlike addGroup, JS cannot await or see whether the removal
   * succeeded.
   */
  @ReactMethod
  public abstract void removeGroup(String name, double iid, String args);

  /**
   * isAdd is a boolean here, while setGroupsToDevice takes isAdd as a String, so JS has to send a
   * different type to each.
   */
  @ReactMethod
  public abstract void groupAddDevice(String name, double iid, String device, boolean isAdd, Promise promise);

  @ReactMethod
  public abstract void groupAddDeviceWithTimeout(String name, double iid, String device, boolean isAdd, double timeout, Promise promise);

  @ReactMethod
  public abstract void groupAddDeviceWithType(String name, double iid, String device, double type, double timeout, Promise promise);

  @ReactMethod
  public abstract void groupDeleteDevice(String name, double iid, String device, Promise promise);

  @ReactMethod
  public abstract void groupDeleteDeviceWithTimeout(String name, double iid, String device, double timeout, Promise promise);

  @ReactMethod
  public abstract void groupAddElement(String name, double iid, String propName, double value, Promise promise);

  @ReactMethod
  public abstract void sendGroupMessage(String name, double iid, ReadableMap properties, Promise promise);

  @ReactMethod
  public abstract void resetGroupSetting(double iid, Promise promise);

  @ReactMethod
  public abstract void resetDeviceGroupSetting(String device, Promise promise);

  @ReactMethod
  public abstract void getGroupMessage(String name, double iid, ReadableMap groups, Promise promise);

  @ReactMethod
  public abstract void setGroupsToDevice(String groups, String isAdd, ReadableArray deviceIdentifier, Promise promise);

  @ReactMethod
  public abstract void setSceneToDevice(String sceneOperation, String deviceIdentifier, double identifier, ReadableArray list, Promise promise);

  /**
   * No Promise and no return value, unlike setDeviceScene and the other scene calls, so JS gets no
   * outcome for this message.
   */
  @ReactMethod
  public abstract void sendSceneMessage(String sceneOperation, String sceneIdentifier);

  @ReactMethod
  public abstract void setDeviceScene(String sceneOperation, String deviceIdentifier, ReadableMap scene, Promise promise);

  @ReactMethod
  public abstract void deleteSceneWithDevice(String sceneOperation, String sceneIdentifier, String deviceIdentifier, double timeout, Promise promise);

  /**
   * scene is a ReadableArray here, whereas setDeviceScene takes a ReadableMap, so JS passes an
   * array to this variant and an object to that one.
   */
  @ReactMethod
  public abstract void setDeviceSceneWithTimeout(String sceneOperation, String deviceIdentifier, double timeout, ReadableArray scene, double in, Promise promise);

  @ReactMethod
  public abstract void deleteDeviceSceneWithTimeout(String sceneOperation, String deviceIdentifier, String sceneIdentifier, double types, double timeout, Promise promise);

  /**
   * Seven values come from JS and the bridge adds the Promise. All but uid are Strings, so
   * swapping two adjacent String arguments in JS would still be accepted and bind to the wrong
   * parameters.
   */
  @ReactMethod
  public abstract void addEventRuleWithIdentifier(String ruleOperation, String triggerDeviceIdentifier, ReadableMap uid, String sceneOperation, String propName, String ruleName, String in, Promise promise);

  @ReactMethod
  public abstract void addEventRuleWithDevice(String ruleOperation, String triggerDeviceIdentifier, ReadableMap uid, String sceneOperation, String value, String ruleName, String actuatorIdentifier, Promise promise);

  /**
   * uid is a String here but a ReadableMap in addEventRuleWithIdentifier, so the add and modify
   * calls need differently shaped uid values from JS.
   */
  @ReactMethod
  public abstract void modifyEventRuleWithIdentifier(String ruleOperation, String triggerDeviceIdentifier, String uid, ReadableMap rules, String sceneOperation, String propName, String ruleName, String in, Promise promise);

  @ReactMethod
  public abstract void modifyEventRuleWithDevice(String ruleOperation, String triggerDeviceIdentifier, String uid, ReadableMap rules, String sceneOperation, String ruleName, String value, String actuatorIdentifier, Promise promise);

  @ReactMethod
  public abstract void addEventRuleWithRid(String rid, String triggerDeviceIdentifier, String inputuid, ReadableMap inputrules, String output, String inputsceneOperation, String propName, String ruleName, Promise promise);

  @ReactMethod
  public abstract void enableRuleWithDevice(String identifier, String name, String propName, double type, Promise promise);

  @ReactMethod
  public abstract void addPropertiesRuleWithDevice(String ruleOperation, String triggerDeviceIdentifier, ReadableMap rules, String param, String ruleName, ReadableMap actions, Promise promise);

  @ReactMethod
  public abstract void addPropertiesRuleWithRid(String rid, String targetDeviceIdentifier, String inputuid, ReadableMap inputrules, String output, String ruleName, ReadableMap rules, Promise promise);

  @ReactMethod
  public abstract void modifyPropertiesRuleWithDevice(String ruleOperation, String triggerDeviceIdentifier, String uid, ReadableMap rules, String ruleName, String propName, ReadableMap actions, Promise promise);

  @ReactMethod
  public abstract void removeRuleWithDevice(String identifier, String name, String propName, Promise promise);

  @ReactMethod
  public abstract void existUserConfig(String identifier, Promise promise);

  @ReactMethod
  public abstract void setRulesToExecuter(String deviceIdentifier, String ruleId, String triggerDeviceIdentifier, String output, Promise promise);

  /**
   * Takes one more JS argument than setRulesToExecuter: sceneOperation and a ReadableArray
   * ruleIdentifier stand where that method has the single String output.
   */
  @ReactMethod
  public abstract void setRulesToSceneSwitch(String deviceIdentifier, String ruleId, String triggerDeviceIdentifier, String sceneOperation, ReadableArray ruleIdentifier, Promise promise);

  /**
   * ssid and password are plain Strings from JS, and the Promise lets the caller await the
   * outcome.
   */
  @ReactMethod
  public abstract void sendWiFiPasswordToDevice(String identifier, String ssid, String password, Promise promise);
}
