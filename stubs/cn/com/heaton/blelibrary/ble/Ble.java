// Stand-in for BleLib's Ble (cn.com.heaton.blelibrary, Android-BLE by aicareles, project fork; not served):
// the members this project calls, on Android's BLE API (one service, one write and one notify characteristic).
package cn.com.heaton.blelibrary.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotiftCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.queue.RequestTask;
import cn.com.heaton.blelibrary.ble.queue.WriteQueue;

@SuppressLint("MissingPermission")
public class Ble<T extends BleDevice> {
    private static final Ble<BleDevice> INSTANCE = new Ble<>();
    private static final Options OPTIONS = new Options();
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Link> links = new ConcurrentHashMap<>();
    private ScanCallback scanCallback;
    private BleScanCallback<T> bleScanCallback;

    private class Link {
        final T device;
        BluetoothGatt gatt;
        BleConnectCallback<T> connectCallback;
        BleNotiftCallback<T> notifyCallback;
        BleWriteCallback<T> writeCallback;

        Link(T device) {
            this.device = device;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends BleDevice> Ble<T> getInstance() {
        return (Ble<T>) INSTANCE;
    }

    public static Options options() {
        return OPTIONS;
    }

    public static class Options {
        boolean logBleEnable;
        boolean throwBleException;
        String logTAG = "Ble";
        boolean autoConnect;
        boolean filterScan;
        int connectFailedRetryCount;
        long connectTimeout = 10_000L;
        long scanPeriod = 10_000L;
        UUID uuidService, uuidWriteCha, uuidNotify;

        public Options setLogBleEnable(boolean v) { logBleEnable = v; return this; }
        public Options setThrowBleException(boolean v) { throwBleException = v; return this; }
        public Options setLogTAG(String v) { logTAG = v; return this; }
        public Options setAutoConnect(boolean v) { autoConnect = v; return this; }
        public Options setFilterScan(boolean v) { filterScan = v; return this; }
        public Options setConnectFailedRetryCount(int v) { connectFailedRetryCount = v; return this; }
        public Options setConnectTimeout(long v) { connectTimeout = v; return this; }
        public Options setScanPeriod(long v) { scanPeriod = v; return this; }
        public Options setUuidService(UUID v) { uuidService = v; return this; }
        public Options setUuidWriteCha(UUID v) { uuidWriteCha = v; return this; }
        public Options setUuidNotify(UUID v) { uuidNotify = v; return this; }

        public Ble<BleDevice> create(Context context) {
            INSTANCE.context = context.getApplicationContext();
            return INSTANCE;
        }
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBleEnable() {
        return adapter() != null && adapter().isEnabled();
    }

    // ---------------------------------------------------------------- scan

    public boolean isScanning() {
        return scanCallback != null;
    }

    public void startScan(BleScanCallback<T> callback) {
        startScan(callback, OPTIONS.scanPeriod);
    }

    @SuppressWarnings("unchecked")
    public void startScan(BleScanCallback<T> callback, long period) {
        BluetoothLeScanner scanner = isBleEnable() ? adapter().getBluetoothLeScanner() : null;
        if (scanner == null) {
            callback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            return;
        }
        stopScan();
        bleScanCallback = callback;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                String mac = result.getDevice().getAddress();
                Link link = links.get(mac);
                callback.onLeScan(link != null ? link.device : (T) new BleDevice(mac), result);
            }

            @Override
            public void onScanFailed(int errorCode) {
                callback.onScanFailed(errorCode);
            }
        };
        scanner.startScan(scanCallback);
        callback.onStart();
        if (period > 0) handler.postDelayed(this::stopScan, period);
    }

    public void stopScan() {
        handler.removeCallbacksAndMessages(null);
        ScanCallback cb = scanCallback;
        scanCallback = null;
        if (cb == null) return;
        BluetoothLeScanner scanner = adapter() != null ? adapter().getBluetoothLeScanner() : null;
        if (scanner != null) scanner.stopScan(cb);
        if (bleScanCallback != null) bleScanCallback.onStop();
    }

    /** The fork's: stops the scan a moment later. */
    public void delayStopScan() {
        handler.postDelayed(this::stopScan, 500);
    }

    // ---------------------------------------------------------------- connect

    public T getBleDevice(String mac) {
        Link link = links.get(mac);
        return link == null ? null : link.device;
    }

    /** The fork's. */
    public boolean isConnected(String mac) {
        T device = getBleDevice(mac);
        return device != null && device.isConnected();
    }

    @SuppressWarnings("unchecked")
    public void connect(String mac, BleConnectCallback<T> callback) {
        if (!isBleEnable()) {
            callback.onConnectException((T) new BleDevice(mac), 2505);
            return;
        }
        Link link = links.get(mac);
        if (link == null) {
            link = new Link((T) new BleDevice(mac));
            links.put(mac, link);
        }
        link.connectCallback = callback;
        if (link.device.isConnected()) {
            callback.onReady(link.device);
            return;
        }
        BluetoothDevice remote = adapter().getRemoteDevice(mac);
        link.device.setConnectionState(BleDevice.CONNECTING);
        callback.onConnectionChanged(link.device);
        final Link l = link;
        handler.postDelayed(() -> {
            if (l.device.isConnectting()) {
                close(mac);
                l.device.setConnectionState(BleDevice.DISCONNECT);
                callback.onConnectTimeOut(l.device);
            }
        }, OPTIONS.connectTimeout);
        link.gatt = remote.connectGatt(context, OPTIONS.autoConnect, gattCallback(link), BluetoothDevice.TRANSPORT_LE);
    }

    private BluetoothGattCallback gattCallback(Link link) {
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    link.gatt = gatt; // the link can come up before connectGatt has returned it
                    gatt.discoverServices();
                    return;
                }
                boolean connecting = link.device.isConnectting();
                link.device.setConnectionState(BleDevice.DISCONNECT);
                BleConnectCallback<T> cb = link.connectCallback;
                if (cb == null) return;
                if (connecting && status != BluetoothGatt.GATT_SUCCESS) cb.onConnectException(link.device, status);
                else cb.onConnectionChanged(link.device);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                link.device.setConnectionState(BleDevice.CONNECTED);
                BleConnectCallback<T> cb = link.connectCallback;
                if (cb != null) {
                    cb.onConnectionChanged(link.device);
                    cb.onReady(link.device);
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
                c.setValue(value);
                if (link.notifyCallback != null) link.notifyCallback.onChanged(link.device, c);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                BleWriteCallback<T> cb = link.writeCallback;
                if (cb == null) return;
                if (status == BluetoothGatt.GATT_SUCCESS) cb.onWriteSuccess(link.device, c);
                else cb.onWiteFailed(link.device, "write failed " + status);
            }
        };
    }

    public void startNotify(T device, BleNotiftCallback<T> callback) {
        Link link = links.get(device.getBleAddress());
        BluetoothGattCharacteristic c = characteristic(link, OPTIONS.uuidNotify);
        if (c == null) return;
        link.notifyCallback = callback;
        link.gatt.setCharacteristicNotification(c, true);
        BluetoothGattDescriptor d = c.getDescriptor(CCC);
        if (d != null) link.gatt.writeDescriptor(d, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        callback.onNotifySuccess(device);
    }

    private BluetoothGattCharacteristic characteristic(Link link, UUID uuid) {
        if (link == null || link.gatt == null || link.gatt.getService(OPTIONS.uuidService) == null) return null;
        return link.gatt.getService(OPTIONS.uuidService).getCharacteristic(uuid);
    }

    public boolean write(T device, byte[] data, BleWriteCallback<T> callback) {
        Link link = links.get(device.getBleAddress());
        BluetoothGattCharacteristic c = characteristic(link, OPTIONS.uuidWriteCha);
        if (c == null) {
            callback.onWiteFailed(device, "not connected");
            return false;
        }
        link.writeCallback = callback;
        return link.gatt.writeCharacteristic(c, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothGatt.GATT_SUCCESS;
    }

    public void writeQueue(RequestTask task) {
        writeQueueDelay(0, task);
    }

    /** The fork's: a queued write after delay ms. */
    public void writeQueue(RequestTask task, long delay) {
        writeQueueDelay(delay, task);
    }

    public void writeQueueDelay(long delay, RequestTask task) {
        if (task == null) return;
        WriteQueue.getInstance().add();
        handler.postDelayed(() -> {
            WriteQueue.getInstance().done();
            Link link = links.get(task.getAddress());
            BluetoothGattCharacteristic c = characteristic(link, OPTIONS.uuidWriteCha);
            if (c != null) link.gatt.writeCharacteristic(c, task.getData(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }, delay);
    }

    public void disconnect(T device) {
        disconnect(device, null);
    }

    public void disconnect(T device, BleConnectCallback<T> callback) {
        if (device == null) return;
        Link link = links.get(device.getBleAddress());
        if (link == null) return;
        if (callback != null) link.connectCallback = callback;
        if (link.gatt != null) link.gatt.disconnect();
        boolean wasUp = !device.isDisconnected();
        device.setConnectionState(BleDevice.DISCONNECT);
        if (wasUp && link.connectCallback != null) link.connectCallback.onConnectionChanged(device);
    }

    public void disconnectAll() {
        for (Link link : links.values()) disconnect(link.device);
    }

    public void cancelConnectting(T device) {
        if (device == null) return;
        Link link = links.get(device.getBleAddress());
        if (link != null && link.device.isConnectting()) {
            close(device.getBleAddress());
            if (link.connectCallback != null) link.connectCallback.onConnectCancel(device);
        }
    }

    /** The fork's: releases the link's GATT client. */
    public void close(String mac) {
        Link link = links.get(mac);
        if (link == null) return;
        if (link.gatt != null) link.gatt.close();
        link.gatt = null;
        link.device.setConnectionState(BleDevice.DISCONNECT);
    }

    /** The GATT cache refresh is hidden API with no stand-in effect. */
    public boolean refreshDeviceCache(String mac) {
        return links.containsKey(mac);
    }
}
