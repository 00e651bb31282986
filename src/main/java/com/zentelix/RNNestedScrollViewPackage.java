/*
 * Offers React Native a single view manager, NestedScrollViewManager, and no native modules.
 */
package com.zentelix;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RNNestedScrollViewPackage implements ReactPackage {
  @NonNull
  @Override
  public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

  @NonNull
  @Override
  public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
    // The singleton list is copied into an ArrayList, so callers get a list they can modify. A new
    // manager is built on each call.
    return new ArrayList<>(Collections.singletonList(new NestedScrollViewManager(reactContext)));
  }
}
