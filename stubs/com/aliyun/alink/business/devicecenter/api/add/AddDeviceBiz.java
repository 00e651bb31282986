// Stand-in for the Aliyun device center, com.aliyun.alink.business.devicecenter (not served): Wi-Fi device provisioning. There is no device radio here, so no device ever answers.
// Order of the callbacks: startAddDevice gives onPreCheck then onProvisionPrepare(1: Wi-Fi details
// wanted); toggleProvision gives onProvisioning, then, when the timeout passes with no device,
// onProvisionedResult(false, null, PROVISION_TIMEOUT). stopAddDevice ends the session silently.
package com.aliyun.alink.business.devicecenter.api.add;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AddDeviceBiz {
    private static final AddDeviceBiz INSTANCE = new AddDeviceBiz();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "AddDeviceBiz");
        t.setDaemon(true);
        return t;
    });

    private DeviceInfo device;
    private IAddDeviceListener listener;
    private ScheduledFuture<?> pending;

    public static AddDeviceBiz getInstance() {
        return INSTANCE;
    }

    public synchronized void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public synchronized void startAddDevice(Context context, IAddDeviceListener listener) {
        stopAddDevice();
        if (device == null || device.productKey == null || device.productKey.isEmpty()) {
            listener.onPreCheck(false, new DCErrorCode("PRODUCT_KEY_EMPTY", 101));
            return;
        }
        this.listener = listener;
        listener.onPreCheck(true, null);
        listener.onProvisionPrepare(1);
    }

    public synchronized void toggleProvision(String ssid, String password, int timeoutSeconds) {
        final IAddDeviceListener l = listener;
        if (l == null) return;
        l.onProvisioning();
        pending = timer.schedule(() -> {
            synchronized (this) {
                if (listener != l) return;
                listener = null;
            }
            l.onProvisionedResult(false, null, new DCErrorCode("PROVISION_TIMEOUT", 102));
        }, timeoutSeconds, TimeUnit.SECONDS);
    }

    public synchronized void stopAddDevice() {
        if (pending != null) pending.cancel(false);
        pending = null;
        listener = null;
    }
}
