/*
 * React Native bridge module exposed to JS as "LANBTAgent" that forwards each call to one BleCImpl
 * built from the React context. Most property, service and device-management calls become
 * BleCImpl.setProperties with a mode string ("r", "w" or "rw") and a boolean flag. Device names
 * are upper-cased before connecting. Promise-taking methods settle their promise through a
 * ReslutCallback or by handing it to BleCImpl. The remaining methods return nothing to JS.
 * disConnected holds the disconnect back until the BLE write queue has drained.
 */
package cn.com.dravavia.gnblelib.modules.BleClient;

import cn.com.dravavia.gnblelib.basic.blelan.model.PDUModel;
import cn.com.dravavia.gnblelib.basic.blelan.model.TslCache;
import cn.com.dravavia.gnblelib.listener.ReslutCallback;
import cn.com.dravavia.utils.log.GNSmartLog;
import cn.com.heaton.blelibrary.ble.queue.WriteQueue;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BLEClientModule extends ReactContextBaseJavaModule {

    private BleCImpl mBleCImpl;

    public BLEClientModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mBleCImpl = new BleCImpl(reactContext);
    }

    @Override
    public String getName() {
        return "LANBTAgent";
    }


    @ReactMethod
    public void refreshTSLCache(ReadableArray cacheArray) {
        // Each cached entry is passed to initTslCache on its own, in array order.
        for (int i = 0; i < cacheArray.size(); i++) {
            mBleCImpl.initTslCache(cacheArray.getString(i));
        }
    }


    //添加网关到设备列表
    @ReactMethod
    public void addGateway(ReadableArray dictArrays, final Promise promise) {
        List<Integer> devTypeDicts = new ArrayList<>();
        // Each JS array entry is read as an int to build the device-type list handed to BleCImpl.
        for (int i = 0; i < dictArrays.size(); i++) {
            devTypeDicts.add(dictArrays.getInt(i));
        }
        // The promise settles once through this callback: the JSON result resolves it, and the
        // error text and code are passed straight to promise.reject.
        mBleCImpl.addGateway(devTypeDicts, new ReslutCallback() {
            @Override
            public void onAction(String jsonResult) {
                promise.resolve(jsonResult);
            }

            @Override
            public void onError(String error, String code) {
                promise.reject(error, code);
            }
        });
    }


    @ReactMethod
    public void addBTDevice(ReadableArray dictArrays, boolean gatewayFunction, final Promise promise) {
        List<Integer> devTypeDicts = new ArrayList<>();
        for (int i = 0; i < dictArrays.size(); i++) {
            devTypeDicts.add(dictArrays.getInt(i));
        }
        mBleCImpl.addBTDevice(devTypeDicts, gatewayFunction, new ReslutCallback() {
            @Override
            public void onAction(String jsonResult) {
                promise.resolve(jsonResult);
            }

            @Override
            public void onError(String error, String code) {
                promise.reject(error, code);
            }
        });
    }

    @ReactMethod
    public void connectGateway(String bleDeviceName) {
        // A gateway connect always passes sub-device 0 and an empty key, while connectBTDevice
        // forwards the caller's id and key.
        mBleCImpl.connectDevice(bleDeviceName.toUpperCase(), 0, "");
    }

    @ReactMethod
    public void connectBTDevice(String bleDeviceName, int subDeviceId, String key) {
        if (bleDeviceName == null) {
            GNSmartLog.e("bleDeviceName 为空");
            return;
        }
        mBleCImpl.connectDevice(bleDeviceName.toUpperCase(), subDeviceId, key);
    }


    @ReactMethod
    public void addDevice(String bluetoothAddress, ReadableArray dictArrays) {
        // Sends a fixed permitSubDev request with status 2, in mode "r", to sub-device 0 at
        // bluetoothAddress.
        mBleCImpl.setProperties(0, bluetoothAddress, "{\"permitSubDev\" : {\"status\" : 2}}", "r", false);
    }

    @ReactMethod
    public void clearDevice(String bluetoothAddress, String mac) {
        // Builds {"DeleteDev":{"deviceName":mac}} with fastjson and writes it in mode "w" to
        // sub-device 0 at bluetoothAddress.
        JSONObject object = new JSONObject();
        JSONObject data = new JSONObject();
        data.put("deviceName", mac);
        object.put("DeleteDev", data);
        mBleCImpl.setProperties(0, bluetoothAddress, object.toJSONString(), "w", false);
    }

    @ReactMethod
    public void clearAllDevice(String bluetoothAddress, final Promise promise) {
        // Raw PDU with model "0001", value "00", written ("w") as an int, without a mac. It is
        // encoded by PDUModel and sent to the address.
        PDUModel topicModel = new PDUModel();
        topicModel.setmModel("0001");
        topicModel.setmCDM("01");
        topicModel.setmDataTYpe(TslCache.getEType("int"));
        topicModel.setmMac("");
        topicModel.setmValue("00");
        // The encoded PDU and the promise go to sendMessage, which is left to settle the promise.
        mBleCImpl.sendMessage(topicModel.getPduEcode(), bluetoothAddress, promise);
    }

    @ReactMethod
    public void setProperties(final String bluetoothAddress, String bleDeviceName, String params, int subDeviceId) {
        // Set, get and invoke all reach setProperties on the device named by bleDeviceName and
        // differ only in mode and flag. Set uses "rw" with false, get uses "r" with true, and
        // invoke uses "r" with false.
        mBleCImpl.setProperties(subDeviceId, bleDeviceName, params, "rw", false);
    }

    @ReactMethod
    public void getProperties(String bluetoothAddress, String bleDeviceName, String params, int subDeviceId) {
        mBleCImpl.setProperties(subDeviceId, bleDeviceName, params, "r", true);
    }

    @ReactMethod
    public void connectDevice(String bleDeviceName, Promise promise) {
        mBleCImpl.connectDevice(bleDeviceName.toUpperCase(), 0, "");
        // The connect's outcome arrives as LANBT_MESSAGE state events; the call itself is answered here.
        promise.resolve(bleDeviceName);
    }

    @ReactMethod
    public void invokeService(String bluetoothAddress, String bleDeviceName, String params, int subDeviceId) {

        mBleCImpl.setProperties(subDeviceId, bleDeviceName, params, "r", false);
    }


    @ReactMethod
    public void stopScan() {
        mBleCImpl.stopScan();
    }

    @ReactMethod
    public void disConnected(final String bleDeviceName) {
        // While the write queue still holds tasks, this rechecks every 600 ms on a new one-shot
        // Timer and disconnects once it is empty, with no retry limit. For example, if the queue
        // empties after 1 s, checks run at 0, 600 and 1200 ms, and the disconnect happens at 1200
        // ms.
        if (WriteQueue.getInstance().isEmpty()) {
            GNSmartLog.e("WriteQueue isEmpty");
            mBleCImpl.disconnected(bleDeviceName);
        } else {
            GNSmartLog.e("WriteQueue has task");
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Every retry creates a new Timer, so each one is cancelled after firing to
                    // end its background thread.
                    timer.cancel();
                    // The recheck runs on the Timer's thread, not the bridge thread that made the
                    // first call.
                    disConnected(bleDeviceName);
                }
            }, 600);
        }
    }

    @ReactMethod
    public void sendMessage(String bluetoothAddress, String oriPDU, Promise promise) {
        // The argument order is swapped for BleCImpl, PDU text first and address second, and the
        // promise is passed along for BleCImpl to settle.
        mBleCImpl.sendMessage(oriPDU, bluetoothAddress, promise);
    }
}
