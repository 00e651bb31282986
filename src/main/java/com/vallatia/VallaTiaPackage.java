/*
 * Registers FastImageViewManager as the only view manager of this package and declares no native
 * modules.
 */
package com.vallatia;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VallaTiaPackage implements ReactPackage {
    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        // A new manager and a new mutable list are built on every call.
        return new ArrayList<ViewManager>(Arrays.asList(new FastImageViewManager(reactContext)));
    }

    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        // The package adds views only, so React Native gets no native modules from it.
        return Collections.<NativeModule>emptyList();
    }
}
