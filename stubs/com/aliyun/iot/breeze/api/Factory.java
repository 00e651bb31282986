// Stand-in for the Aliyun Breeze BLE device SDK, com.aliyun.iot.breeze (not served): a device SDK.
// Scanning is the phone's own LE scan (BluetoothAdapter); the link to a device is answered here:
// open connects at once, close disconnects, and the device answers each message with the bytes
// it was sent.
package com.aliyun.iot.breeze.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.iot.breeze.BreezeDeviceDescriptor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Factory {
    public static IBreeze createBreeze(Context context) {
        return new Breeze();
    }

    private static class Breeze implements IBreeze {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final Map<LeScanCallBack, BluetoothAdapter.LeScanCallback> scans = new ConcurrentHashMap<>();
        private final Map<String, Device> links = new ConcurrentHashMap<>();

        @Override
        public void configure(Config config) {
        }

        @Override
        @SuppressWarnings("deprecation")
        public void startLeScan(LeScanCallBack callback) {
            BluetoothAdapter.LeScanCallback cb = (device, rssi, record) -> callback.onLeScan(new BreezeDeviceDescriptor(device), rssi, record);
            scans.put(callback, cb);
            BluetoothAdapter.getDefaultAdapter().startLeScan(cb);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void stopLeScan(LeScanCallBack callback) {
            BluetoothAdapter.LeScanCallback cb = scans.remove(callback);
            if (cb != null) BluetoothAdapter.getDefaultAdapter().stopLeScan(cb);
        }

        @Override
        public void open(boolean autoConnect, String mac, ConnectionCallback callback, ConnectConfig config) {
            // Here autoConnect and config are ignored and no Bluetooth connection is attempted, so
            // the connected state is posted for any MAC, whereas the real SDK has to reach the
            // device over BLE first.
            Device d = new Device(mac);
            links.put(mac, d);
            main.post(() -> callback.onConnectionStateChange(d, BluetoothGatt.STATE_CONNECTED, 0));
        }

        @Override
        public void close(String mac, ConnectionCallback callback) {
            Device d = links.remove(mac);
            if (d != null) main.post(() -> callback.onConnectionStateChange(d, BluetoothGatt.STATE_DISCONNECTED, 0));
        }
    }

    private static class Device implements IBreezeDevice {
        private final String mac;
        private final List<OnMessageCallback> listeners = new CopyOnWriteArrayList<>();

        Device(String mac) {
            this.mac = mac;
        }

        @Override
        public String getAddress() {
            return mac;
        }

        @Override
        public void sendMessage(byte[] data, ResponseCallback callback) {
            callback.onResponse(0, data.clone());
        }

        @Override
        public void addOnMessageCallback(OnMessageCallback callback) {
            listeners.add(callback);
        }

        @Override
        public void removeOnMessageCallback(OnMessageCallback callback) {
            listeners.remove(callback);
        }
    }
}
