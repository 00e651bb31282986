/*
 * Abstract TurboModule contract that JavaScript reaches under the name in NAME, and a concrete
 * subclass implements each declared UI method. None of the methods is synchronous, so every call
 * returns to JS at once and any answer comes later through a Callback argument.
 */
package com.dorlenor;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

/**
 * Abstract contract for the JS module "DorleNor". Results come back only through the Callback
 * arguments. Methods without a Callback give JS no result.
 */
public abstract class NativeDorleNorSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * Must match the module name JS looks up, or the module cannot be found.
   */
  public static final String NAME = "DorleNor";

  public NativeDorleNorSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void openUrlInBrowser(String url);

  @ReactMethod
  public abstract void showCustomDialog(String title, String description, String leftButtonText, String rightButtonText, Callback successCallback, Callback failCallback);

  @ReactMethod
  public abstract void showAlert(String title, String message, String cancelButtonText, String okButtonText, Callback okCallback, Callback cancelCallback);

  @ReactMethod
  public abstract void showDialog(String title, String description, String okLeftButtonText, String otherLeftButtonText, String rightButtonText, Callback okCallback, Callback otherCallback);

  @ReactMethod
  public abstract void showUpdateAlert(String title, String description, String okButtonText, String cancelButtonText, Callback okCallback, Callback cancelCallback);

  @ReactMethod
  public abstract void singleAlert(String title, String message, String okButtonText, Callback okCallback);

  @ReactMethod
  public abstract void showUpdateDialogForMggo();

  @ReactMethod
  public abstract void closeAllAlert();

  @ReactMethod
  public abstract void showActionSheet(String title, ReadableArray actions, Callback successCallback);

  @ReactMethod
  public abstract void showMessage(String message, boolean isFailure);

  @ReactMethod
  public abstract void showForceAlert(String title, String message, String okButtonText, Callback okCallback);

  @ReactMethod
  public abstract void showPrompt(String title, String message, String cancelButtonText, String okButtonText, Callback cancelCallback, Callback okCallback);

  @ReactMethod
  public abstract void showLoading(String title);

  /**
   * percent arrives as a double because the bridge passes every JS number as one; any rounding or
   * range limit is left to the implementation.
   */
  @ReactMethod
  public abstract void showSuccessMessage(double percent, String prompt);

  @ReactMethod
  public abstract void showSinglePrompt(String title, String message, String okButtonText, Callback okCallback);

  @ReactMethod
  public abstract void dismissLoading();
}
