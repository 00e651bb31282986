// Stand-in for the Aliyun device center, com.aliyun.alink.business.devicecenter (not served): Wi-Fi device provisioning. There is no device radio here, so no device ever answers.
// Discovery finds nothing; a device token request fails once its timeout has passed.
package com.aliyun.alink.business.devicecenter.api.discovery;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LocalDeviceMgr {
    private static final LocalDeviceMgr INSTANCE = new LocalDeviceMgr();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "LocalDeviceMgr");
        t.setDaemon(true);
        return t;
    });

    public static LocalDeviceMgr getInstance() {
        return INSTANCE;
    }

    public void startDiscovery(Context context, EnumSet<DiscoveryType> types, Map<String, String> params, IDeviceDiscoveryListener listener) {
    }

    public void stopDiscovery() {
    }

    public void getDeviceToken(Context context, GetTokenParams params, IOnTokenGetListerner listener) {
        timer.schedule(() -> listener.onFail(new DCErrorCode("GET_TOKEN_TIMEOUT", 103)), params.timeout, TimeUnit.MILLISECONDS);
    }

    /**
     * The older form: the named device, just provisioned, broadcasts its bind token on the local
     * network; here it answers at once with a token of its own (fails without a product key or name).
     */
    public void getDeviceToken(Context context, String productKey, String deviceName, int timeout, IOnDeviceTokenGetListener listener) {
        if (productKey == null || productKey.isEmpty() || deviceName == null || deviceName.isEmpty()) {
            timer.schedule(() -> listener.onFail("GET_TOKEN_TIMEOUT"), timeout, TimeUnit.MILLISECONDS);
        } else {
            listener.onSuccess(Integer.toHexString((productKey + deviceName).hashCode()));
        }
    }
}
