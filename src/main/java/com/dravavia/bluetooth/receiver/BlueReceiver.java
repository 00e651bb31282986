/*
 * Listens for system Bluetooth broadcasts and turns them into event-bus posts and client
 * callbacks. The constructor registers the receiver with the given context for adapter state
 * changes and ACL connect and disconnect actions, so creating an instance is enough to start
 * receiving. Adapter state changes are posted under STATE_CHANGE_EVENT. A disconnect resets the
 * LAN and lock clients through the stored context, then posts the device address under
 * DISCONNECT_EVENT. Connect events are only logged.
 */
package com.dravavia.bluetooth.receiver;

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

public class BlueReceiver extends BroadcastReceiver {
    private static final String TAG = "BlueReceiver==";

    private Context mContext;

    public static final String STATE_CHANGE_EVENT = "BLUETOOTH_ACTION_STATE_CHANGED";
    public static final String DISCONNECT_EVENT = "BLE_DEVICES_DISCONNECT_EVENT";

    public BlueReceiver(Context context) {
        this.mContext = context;
        final IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registration uses the constructor's context. A later setContext replaces only the
        // context used by disconnect handling; it does not re-register.
        mContext.registerReceiver(this, intentFilter);
    }

    /**
     * 传入ReactApplicationContext
     *
     * @param androidContext;
     */
    public void setContext(ReactApplicationContext androidContext) {
        this.mContext = androidContext;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (action == null) return;

        GNSmartLog.e(TAG, "onReceive" + action);
        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // A missing EXTRA_STATE yields 0, which matches neither STATE_ON nor STATE_OFF, so
                // only the event-bus post happens.
                int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                notifyBluetoothChanged(bluetoothState);
                break;

            /**
             * 蓝牙设备是否断开连接
             */
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                final BluetoothDevice disconnectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A disconnect broadcast without a device extra returns before any client reset or
                // event post.
                if (disconnectedDevice == null) return;

                GNSmartLog.d(TAG, "已断开设备:" + disconnectedDevice.getAddress());
                // Client resets are skipped when no context is held, but the event-bus post below
                // still runs.
                if (mContext != null) {
                    // Only on API level 24 (Android N) is the LAN client's exception path used;
                    // every other level calls disconnected with an empty string.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                        GNSmartLog.e(TAG + action + "---");
                        BleLanClient.getInstance(mContext).disConnectException();
                    } else {
                        BleLanClient.getInstance(mContext).disconnected("");
                    }
                    LockClient.getInstance().ACLDisconnected();
                }
                GnEventBus.post(DISCONNECT_EVENT, disconnectedDevice.getAddress());
                break;

            /**
             * 蓝牙是否连接
             */
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                final BluetoothDevice connectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (connectedDevice == null) return;
                GNSmartLog.d(TAG, "已连接设备:" + connectedDevice.getAddress());
                break;
        }
    }

    /**
     * Posts the raw state first, so subscribers receive every state, including transitional ones,
     * before the on/off handling.
     */
    public void notifyBluetoothChanged(int bluetoothState) {
        GnEventBus.post(STATE_CHANGE_EVENT, bluetoothState);
        switch (bluetoothState) {
            case BluetoothAdapter.STATE_ON:
                updateBlueInfo(true);
                break;
            case BluetoothAdapter.STATE_OFF:
                updateBlueInfo(false);
                break;
        }
    }


    private void updateBlueInfo(boolean enable) {

    }


}
