/*
 * Registers this library with React Native. BridgerHelper.init gets the React context first, then
 * the same context is used to build every native module in the list, and no view managers are
 * offered.
 */
package cn.com.dravavia.gnblelib;

import cn.com.dravavia.ble.BleBTAgent;
import cn.com.dravavia.gnblelib.modules.BleClient.BLEClientModule;
import cn.com.dravavia.gnblelib.modules.bleCom.BlueToothAgent;
import cn.com.dravavia.gnblelib.modules.lock.LockModule;
import cn.com.dravavia.utils.BridgerHelper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlePackage implements ReactPackage {

    /**
     * 创建原生模块集合，并初始化桥接
     *
     * @param reactContext reactContext
     * @return list
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();

        // The React context goes to BridgerHelper (the modules' events) before the modules are made.
        BridgerHelper.init(reactContext);
        // All four modules share the one context, and React Native exposes each one under the name
        // that the module itself reports.
        modules.add(new BLEClientModule(reactContext));
        modules.add(new LockModule(reactContext));
        modules.add(new BlueToothAgent(reactContext));
        modules.add(new BleBTAgent(reactContext));

        return modules;
    }

    /**
     * 创建UI组件
     *
     * @param reactContext reactContext
     * @return View View
     */
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No UI components are provided, so the list is empty.
        return Collections.emptyList();
    }
}
