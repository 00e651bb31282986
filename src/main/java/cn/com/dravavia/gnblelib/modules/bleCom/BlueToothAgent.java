/*
 * Exposes Bluetooth scanning, connection and enable checks to JavaScript as a React Native native
 * module. Each @ReactMethod logs, then forwards to one BlueComImpl created in the constructor;
 * scan and connection results return to JS through that object's device events, not through these
 * calls. Construction also subscribes to host lifecycle events and creates a BlueReceiver, which
 * onHostDestroy unregisters and drops.
 */
package cn.com.dravavia.gnblelib.modules.bleCom;

import cn.com.dravavia.gnblelib.basic.bleLock.LockClient;
import cn.com.dravavia.gnblelib.basic.blelan.BleLanClient;
import cn.com.dravavia.gnblelib.receiver.BlueReceiver;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.dravavia.bluetooth.utils.BleLog;

public class BlueToothAgent extends ReactContextBaseJavaModule implements LifecycleEventListener {
    private static final String TAG = "BlueToothAgent";
    private ReactApplicationContext mContext;
    private BlueComImpl blueComImpl;
    private BlueReceiver blueReceiver;

    /**
     * BlueToothAgent的构造函数
     */
    public BlueToothAgent(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = reactContext;
        // Creating BlueComImpl here registers its connection listener with the shared client as
        // soon as the module exists.
        blueComImpl = new BlueComImpl(mContext);
        reactContext.addLifecycleEventListener(this);
        startRegisterPhoneStateChange();
    }

    /**
     * RN模块名
     */
    @Override
    public String getName() {
        // The JS module name is TAG, so renaming TAG changes the name JS code must use.
        return TAG;
    }


    /**
     * 开启蓝牙扫描,只扫描公牛设备
     */
    @ReactMethod
    public void startScanBullDevice() {
        BleLog.INSTANCE.log(TAG, "startScanBullDevice");
        // true selects the GN result shape, reported with type "scanBullDevice".
        blueComImpl.scanDevice(true);
    }

    @ReactMethod
    public void startScan() {
        BleLog.INSTANCE.log(TAG, "startScan");
        blueComImpl.scanDevice(false);
    }

    @ReactMethod
    public void stopScan() {
        BleLog.INSTANCE.log(TAG, "stopScan");
        blueComImpl.stopScan();
    }

    @ReactMethod
    public void connectDevice(String mac) {
        BleLog.INSTANCE.log(TAG, "connectDevice");
        blueComImpl.connectDevice(mac);
    }

    @ReactMethod
    public void disconnectDevice(String mac) {
        BleLog.INSTANCE.log(TAG, "disconnectDevice");
        blueComImpl.disconnectDevice(mac);
    }

    @ReactMethod
    public void disconnectAll() {
        BleLog.INSTANCE.log(TAG, "disconnectAll");
        // Bypasses blueComImpl and disconnects through BleLanClient and LockClient directly.
        BleLanClient.getInstance(mContext).disconnected("");
        LockClient.getInstance().disconnecteAll();
    }

    @ReactMethod
    public void blueToothIsEnable(Promise promise) {
        // Resolves with a boolean; it never rejects.
        promise.resolve(blueComImpl.blueToothIsEnable());
    }

    /**
     * 注册蓝牙的变化来接收广播
     */
    private void startRegisterPhoneStateChange() {
        BleLog.INSTANCE.log(TAG, "设置蓝牙状态监听");
        // The null check keeps a single receiver per module instance.
        if (blueReceiver == null) blueReceiver = new BlueReceiver(mContext);
    }


    @Override
    public void onHostResume() {
        BleLog.INSTANCE.log("onHostResume");
    }

    @Override
    public void onHostPause() {
        BleLog.INSTANCE.log("onHostPause");
    }

    @Override
    public void onHostDestroy() {
        // The receiver is set to null after unregistering, so a later call skips the unregister.
        if (blueReceiver != null && mContext != null) {
            mContext.unregisterReceiver(blueReceiver);
            blueReceiver = null;
        }
    }
}
