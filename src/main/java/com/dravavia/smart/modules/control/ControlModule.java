/*
 * Exposes device control to React Native JavaScript under the name "ControlAgent" by delegating
 * each method to one ControlImpl. Each method turns the ReslutCallback into a Promise: onAction
 * resolves with the value, and onError rejects with the code and message, except in
 * thingSetProperties. Because every call shares one ControlImpl, initPanelDevice must come before
 * the other panel calls, and calling it again switches them all to the new device.
 */
package com.dravavia.smart.modules.control;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.dravavia.smart.listener.ReslutCallback;

public class ControlModule extends ReactContextBaseJavaModule {

    /**
     * Created once in the constructor and shared by every call, so all calls act on the same panel
     * device.
     */
    private ControlImpl mControlImpl;

    public ControlModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mControlImpl = new ControlImpl(reactContext);
    }

    @Override
    public String getName() {
        return "ControlAgent";
    }

    @ReactMethod
    public void initPanelDevice(String iotId, final Promise promise) {
        mControlImpl.initDevice(iotId, new ReslutCallback() {
            @Override
            public void onAction(String value) {
                promise.resolve(value);
            }

            @Override
            public void onError(String code, String message) {
                promise.reject(code, message);
            }
        });
    }

    @ReactMethod
    public void getDevStatus(final Promise promise) {
        mControlImpl.getDevStatus(new ReslutCallback() {
            @Override
            public void onAction(String value) {
                promise.resolve(value);
            }

            @Override
            public void onError(String code, String message) {
                promise.reject(code, message);
            }
        });
    }

    @ReactMethod
    public void getProperties(final Promise promise) {
        mControlImpl.getProperties(new ReslutCallback() {
            @Override
            public void onAction(String value) {
                promise.resolve(value);
            }

            @Override
            public void onError(String code, String message) {
                promise.reject(code, message);
            }
        });
    }

    @ReactMethod
    public void setProperties(String items, final Promise promise) {
        // If there is no network or no device yet, ControlImpl returns without calling back, so
        // this promise stays unsettled.
        mControlImpl.setProperties(items, new ReslutCallback() {
            @Override
            public void onAction(String value) {
                promise.resolve(value);
            }

            @Override
            public void onError(String code, String message) {
                promise.reject(code, message);
            }
        });
    }

    @ReactMethod
    public void thingSetProperties(String iotId, String items, final Promise promise) {
        mControlImpl.thingSetProperties(iotId, items, new ReslutCallback() {
            @Override
            public void onAction(String value) {
                promise.resolve(value);
            }

            @Override
            public void onError(String code, String message) {
                // Errors resolve rather than reject, so JS receives a plain message string on
                // transport failure but a JSON string for any HTTP response.
                promise.resolve(message);
            }
        });
    }

    @ReactMethod
    public void invokeService(String items, final Promise promise) {
        mControlImpl.invokeService(items, new ReslutCallback() {
            @Override
            public void onAction(String value) {
                promise.resolve(value);
            }

            @Override
            public void onError(String code, String message) {
                promise.reject(code, message);
            }
        });
    }

    @ReactMethod
    public void subAllEvent(final Promise promise) {
        // A promise settles only once, so only the first event notification reaches JS through it.
        mControlImpl.subAllEvent(new ReslutCallback() {
            @Override
            public void onAction(String value) {
                promise.resolve(value);
            }

            @Override
            public void onError(String code, String message) {
                promise.reject(code, message);
            }
        });
    }

    @ReactMethod
    public void getBindDevices(String input, int retry, final Promise promise){

    }
}
