/*
 * A React Native module that lets JavaScript drive BLE devices: each call is forwarded to the
 * shared IBleBtModel from the constructor, or to BleModel and GnBle for bubbling messages. Results
 * return in one of two ways. Fire-and-forget calls emit a LANBLE_MESSAGE event, while
 * request/response calls settle the Promise passed in. Request/response sends start a ThreadHelper
 * timer that answers with a "timeout" message, and the device reply cancels that timer before
 * answering. A static GnEventBus subscription relays model-side pushes as the same LANBLE_MESSAGE
 * event.
 */
package cn.com.dravavia.ble;

import android.text.TextUtils;

import cn.com.dravavia.ble.model.BleModel;
import cn.com.dravavia.ble.model.IBleBtModel;
import cn.com.dravavia.utils.BridgerHelper;
import cn.com.dravavia.utils.JsonConvert;
import cn.com.dravavia.utils.ThreadHelper;
import cn.com.dravavia.utils.eventbus.GnEventBus;
import cn.com.dravavia.utils.log.GNSmartLog;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.dravavia.bluetooth.GnBle;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BleBTAgent extends ReactContextBaseJavaModule {
    private static final String TAG = "BleBTAgent";
    private static final String RN_EVENT_NAME = "LANBLE_MESSAGE";
    /**
     * Set once in the constructor from IBleBtModel.getInstance(); every method except
     * sendBubblingMessageWith goes through it.
     */
    private final IBleBtModel sdk;

    static {
        // Registered in a static block, so it runs once when the class loads, however many module
        // instances are created. Payloads posted under "BleBtModel" that are neither WritableMap
        // nor PromiseMessage are dropped.
        GnEventBus.observeForever("BleBtModel", (o) -> {
            if (o instanceof WritableMap) {
                BridgerHelper.sendEvent(RN_EVENT_NAME, (WritableMap) o);
            }
            if (o instanceof PromiseMessage) {
                BridgerHelper.sendEvent(RN_EVENT_NAME, ((PromiseMessage) o).toReact());
            }
        });
    }

    public BleBTAgent(ReactApplicationContext reactContext) {
        super(reactContext);
        sdk = IBleBtModel.getInstance();
    }

    @Override
    public String getName() {
        // The JavaScript side looks this module up under the name "BleBTAgent".
        return TAG;
    }

    @ReactMethod
    public void initWithConfigInfo(ReadableMap map, boolean nodebug) {
        GNSmartLog.d(TAG, "initWithConfigInfo");
    }

    @ReactMethod
    public void addBleDevice(String type, ReadableArray pids) {
        GNSmartLog.e(TAG, "addBleDevice-->");
        // The outcome goes out as a "connect" event, not a promise. The data is parsed as JSON
        // only for code 200 or 0; otherwise, or if parsing fails, an empty object is used. For
        // example, code 500 yields {code:500, type:"connect", mac:"", pid:"", result:{}}, because
        // optString defaults to "".
        sdk.addBleDevice(type, pids, (int code, String data) -> {
            GNSmartLog.e(TAG, "addBleDevice-->code:" + code + ":data =" + data);
            JSONObject json = null;
            if (code == 200 || code == 0) {
                try {
                    json = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (json == null) {
                json = new JSONObject();
            }
            WritableMap map = Arguments.createMap();
            map.putInt("code", code);
            map.putString("type", "connect");
            map.putString("mac", json.optString("mac"));
            map.putString("pid", json.optString("pid"));
            map.putMap("result", JsonConvert.jsonToReact(json));
            BridgerHelper.sendEvent(RN_EVENT_NAME, map);
        });
    }

    @ReactMethod
    public void stopAddBleDevice() {
        GNSmartLog.e(TAG, "stopAddBleDevice");
        sdk.stopScan();
        // Passes an empty MAC to disconnect; what that targets is decided inside the sdk.
        sdk.disconnect("");
    }

    @ReactMethod
    public void deletetDevice() {
        // Only logs; no device is deleted.
        GNSmartLog.e(TAG, "deleteDevice-->请不要使用该接口");
    }

    @ReactMethod
    public void connectDeviceWithPid(String pid, String mac) {
        GNSmartLog.e(TAG, "connectDeviceWithPid" + pid + "---" + mac);
        // The pid is only logged; the connection is made by MAC alone.
        connectDeviceWithMac(mac);
    }

    @ReactMethod
    public void connectDeviceWithMac(final String mac_16) {
        GNSmartLog.d(TAG, "connectDeviceWithMac==>" + mac_16);
        sdk.connectDeviceWithMac(mac_16, (int code, String data) -> {
            // The reply carries the requested MAC and the type "connect", and arrives as an event.
            BridgerHelper.sendEvent(RN_EVENT_NAME, PromiseMessage.create(code, data, mac_16).type("connect").toReact());
        });
    }

    @ReactMethod
    public void disconnectWithMac(String mac) {
        GNSmartLog.e(TAG, "disconnectWithMac-->:" + mac);
        sdk.disconnect(mac);
    }

    @ReactMethod
    public void notifyAddBleDeviceResult(final String mac, int result) {
        GNSmartLog.e(TAG, "notifyAddBleDeviceResult-->");
        sdk.notifyAddBleDeviceResult(mac, result, (int code, String data) -> {
            // Sent as a "device_notify" event rather than resolving a promise.
            BridgerHelper.sendEvent(RN_EVENT_NAME, PromiseMessage.create(code, data, mac).type("device_notify").build().toReact());
        });
    }

    /**
     * Blocking synchronous, so JavaScript gets the boolean directly and waits on its thread until
     * sdk.isConnected returns.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isConnectedWithMac(String mac) {
        GNSmartLog.e(TAG, "connectDeviceWithMac-->请不要使用该接口");
        return sdk.isConnected(mac);
    }


    @ReactMethod
    public void sendBubblingMessageWith(String mac, ReadableMap params, Promise promise) {
        GNSmartLog.e(TAG, "sendMessageWithMac:mac=" + mac + ";param" + params);
        // The message type is the first key the iterator yields, and every reply is labelled with
        // it.
        String type = params.keySetIterator().nextKey();
        // An empty MAC or type is answered with code 100 at once, and nothing is sent.
        if (TextUtils.isEmpty(mac) || TextUtils.isEmpty(type)) {
            PromiseMessage.create(100, "", mac).type(type).message("参数为空").toReact(promise);
            return;
        }
        // Connectivity is checked through GnBle.INSTANCE here, not through sdk.
        if (!GnBle.INSTANCE.isConnected(mac)) {
            PromiseMessage.create(100, "", mac).type(type).message("设备未连接").toReact(promise);
            return;
        }
        // Allows 3000 ms for a device reply before answering code 100 with "timeout".
        final int schedule = ThreadHelper.schedule(() -> {
            GNSmartLog.d(TAG, "sendMessageWithMac:超时");
            PromiseMessage.create(100, "", mac).message("timeout").type(type).toReact(promise);
        }, 3000L);
        BleModel.INSTANCE.sendBubblingMessageWith(mac, params.toHashMap(), (code, data) -> {
            // Cancelling first stops the timeout answer once the device has replied in time.
            ThreadHelper.cancel(schedule);
            GNSmartLog.d(TAG, "data:" + data);
            String mac1 = TextUtils.isEmpty(mac) ? "" : mac;
            // Data is forwarded only when code is 200, otherwise it is an empty string; a null MAC
            // becomes "".
            new PromiseMessage.Build().code(code).data(code == 200 ? data : "").mac(mac1).type(type).build().toReact(promise);
        });
    }

    @ReactMethod
    public void sendMessageWithMac(final String mac, final String dn, final ReadableMap params, Promise promise) {
        GNSmartLog.e(TAG, "sendMessageWithMac:mac=" + mac + ";opcode=" + dn + ";param" + params);
        // Upper-casing with Locale.ROOT keeps the type independent of the device language, so a
        // key "getStatus" becomes "GETSTATUS".
        String type = params.keySetIterator().nextKey().toUpperCase(Locale.ROOT);
        // Unlike the bubbling path, there is no empty check here, only the connection check.
        if (!sdk.isConnected(mac)) {
            PromiseMessage.create(100, "", mac).type(type).message("设备未连接").toReact(promise);
            return;
        }
        // A 2000 ms window, shorter than the 3000 ms used for bubbling messages.
        final int schedule = ThreadHelper.schedule(() -> {
            GNSmartLog.d(TAG, "sendMessageWithMac:超时");
            PromiseMessage.create(100, "", mac).message("timeout").type(type).toReact(promise);
        }, 2000L);
        sdk.sendMessageWithMac(mac, dn, params, (code, data) -> {
            ThreadHelper.cancel(schedule);
            GNSmartLog.d(TAG, "data:" + data);
            String mac1 = TextUtils.isEmpty(mac) ? "" : mac;
            // Same reply shape as the bubbling path: data only on code 200, and the MAC never
            // null.
            new PromiseMessage.Build().code(code).data(code == 200 ? data : "").mac(mac1).type(type).build().toReact(promise);

        });
    }


    @ReactMethod
    public void getDeviceFirmwareVersionWithMac(final String mac, Promise promise) {
        GNSmartLog.e(TAG, "getDeviceFirmwareVersionWithMac-->" + mac);
        // An empty MAC is answered with code 100 and an empty MAC, without calling the sdk.
        if (TextUtils.isEmpty(mac)) {
            PromiseMessage.create(100, "", "").toReact(promise);
            return;
        }
        sdk.getDeviceFirmwareVersionWithMac(mac, (int code, String data) -> {

            // Code and data are passed through unchanged, with no filtering on 200.
            PromiseMessage.create(code, data, mac).toReact(promise);
        });
    }

    @ReactMethod
    public void sendWifiWithMac(String mac, String ssid, String pwd, Promise promise) {
        GNSmartLog.e(TAG, "sendWifiWithMac-->请不要使用该接口");
        sdk.sendWifiWithMac(mac, ssid, pwd);
        // the outcome comes as events; the call is answered once it is handed on
        PromiseMessage.create(200, "", mac).toReact(promise);
    }


}
