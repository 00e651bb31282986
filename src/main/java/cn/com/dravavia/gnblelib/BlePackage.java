package cn.com.dravavia.gnblelib;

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

        // Registers no native modules. Its only effect is passing the React context to
        // BridgerHelper when React asks this package for modules.
        BridgerHelper.init(reactContext);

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
        // This package contributes no view managers.
        return Collections.emptyList();
    }
}
