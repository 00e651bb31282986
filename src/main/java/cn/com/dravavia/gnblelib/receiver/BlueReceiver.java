/*
 * Listens for Bluetooth adapter state changes and ACL connect or disconnect broadcasts, and
 * registers itself on the React context as soon as it is constructed. Adapter state changes are
 * posted on GnEventBus; the on and off states are also emitted to JavaScript as a BLEState
 * message. An ACL disconnect notifies BleLanClient and LockClient when a context is held, and is
 * posted as a disconnect event with the device address whenever the device extra is present. ACL
 * connects are only logged.
 */
package cn.com.dravavia.gnblelib.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cn.com.dravavia.gnblelib.basic.bleLock.LockClient;
import cn.com.dravavia.gnblelib.basic.blelan.BleLanClient;
import cn.com.dravavia.utils.eventbus.GnEventBus;
import cn.com.dravavia.utils.log.GNSmartLog;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * @Description: 蓝牙开关状态广播
 */
public class BlueReceiver extends BroadcastReceiver {

    private final static String TAG = "BlueReceiver==";

    public static final String STATE_CHANGE_EVENT = "BLUETOOTH_ACTION_STATE_CHANGED";

    public static final String DISCONNECT_EVENT = "BLE_DEVICES_DISCONNECT_EVENT";

    private ReactApplicationContext mContext;

    /**
     * Registration happens in the constructor, so constructing a second instance registers a
     * second receiver.
     */
    public BlueReceiver(ReactApplicationContext context) {
        this.mContext = context;
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        mContext.registerReceiver(this,filter);
    }



    /**
     * Only swaps the context used for events and client lookups; the receiver stays registered on
     * the context given to the constructor.
     */
    public void setContext(ReactApplicationContext context) {
        this.mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if(action == null) return;
        GNSmartLog.e(TAG,"onReceive"+action);
        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // A missing state extra reads as 0, which matches neither STATE_ON nor STATE_OFF,
                // so only the bus event is posted.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                notifyBluetoothChanged(state);
                break;
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                BluetoothDevice connectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (connectedDevice == null) return;
                GNSmartLog.d(TAG,"已连接设备:"+connectedDevice.getAddress());
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                BluetoothDevice disconnectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (disconnectedDevice == null) return;
                GNSmartLog.d(TAG,"已断开设备:"+disconnectedDevice.getAddress());
                if(mContext != null){
                    // This is an exact equality check, so only API 24 (Android 7.0) takes the
                    // disConnectException path; every other version calls disconnected with an
                    // empty string.
                    if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N){
                        GNSmartLog.e(TAG + action +"---");
                        BleLanClient.getInstance(mContext).disConnectException();
                    } else {
                        BleLanClient.getInstance(mContext).disconnected("");
                    }
                    //蓝牙断开，停止相关的发送
                    LockClient.getInstance().ACLDisconnected();
                }
                // Posted even when mContext is null, because it sits outside the context check.
                GnEventBus.post(DISCONNECT_EVENT, disconnectedDevice.getAddress());
                break;
            default:
        }
    }

    public void notifyBluetoothChanged(int state) {
        // Every state, including the intermediate turning-on and turning-off states, is posted to
        // the bus; only STATE_ON and STATE_OFF reach JavaScript.
        GnEventBus.post(STATE_CHANGE_EVENT,state);
        switch (state){
            case BluetoothAdapter.STATE_ON:
                updateBlueInfo(true);
                break;
            case BluetoothAdapter.STATE_OFF:
                updateBlueInfo(false);
                break;
        }
    }

    private void updateBlueInfo(boolean enable) {
        // The event payload is {type: BLEState, key: BLE_NOTIFY_MESSAGE, result: {enable: 1 or
        // 0}}, with enable sent as a string; nothing is emitted when no context is held.
        WritableMap resultMap = new WritableNativeMap();
        resultMap.putString("type","BLEState");
        resultMap.putString("key" , "BLE_NOTIFY_MESSAGE");
        WritableMap resultChild = new WritableNativeMap();
        resultChild.putString("enable",enable?"1":"0");
        resultMap.putMap("result",resultChild);
        if(mContext != null){
            GNSmartLog.d(TAG,"发送蓝牙状态===="+resultMap.toString());
            sendTransMisson(mContext, "JALBETRO_MESSAGE",resultMap);
        }
    }


    private void sendTransMisson(ReactApplicationContext reactContext, String eventName, WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

}
