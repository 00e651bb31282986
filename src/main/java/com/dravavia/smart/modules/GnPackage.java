/*
 * Registers the app's native modules with React Native. createNativeModules builds a list of ten
 * modules, each constructed with the same application context. createViewManagers contributes no
 * native views. JavaScript reaches each module under the name its getName returns, such as
 * HttpAgent or WebviewAgent.
 */
package com.dravavia.smart.modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.dravavia.smart.modules.blueTooth.BlueToothModule;
import com.dravavia.smart.modules.channel.ChannelModule;
import com.dravavia.smart.modules.control.ControlModule;
import com.dravavia.smart.modules.device.DeviceModule;
import com.dravavia.smart.modules.speech.VoiceModule;
import com.dravavia.smart.modules.system.SystemModule;
import com.dravavia.smart.modules.user.UserModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *  操作ReactNative的包管理类
 *  目前不处理View
 *
 */
public class GnPackage implements ReactPackage {


    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // New module instances are built on every call, and each receives the context passed in
        // here.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new UserModule(reactContext));
        modules.add(new DeviceModule(reactContext));
        modules.add(new ControlModule(reactContext));
        modules.add(new StorageModule(reactContext));
        modules.add(new ChannelModule(reactContext));
        modules.add(new SystemModule(reactContext));
        modules.add(new BlueToothModule(reactContext));
        modules.add(new VoiceModule(reactContext));
        modules.add(new HttpModule(reactContext));
        modules.add(new WebviewModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An empty list tells React Native that this package supplies no native view components.
        return Collections.emptyList();
    }
}
