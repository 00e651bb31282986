/*
 * Queries and drives firmware upgrades of one device per call through the IoT API client. Each
 * public method builds its parameters with params and sends them through send. It then turns the
 * answer's JSON data into a bean or a text error for its callback. Progress queries also push an
 * OTAStatusInfo to the listener given at construction, right after the callback has its result.
 * Apart from that listener, no state is kept between calls.
 */
package com.dravavia.smart.modules.ota.executor;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.dravavia.smart.modules.ota.bean.OTADeviceProgressInfo;
import com.dravavia.smart.modules.ota.bean.OTADevicesInfo;
import com.dravavia.smart.modules.ota.bean.OTAStatusInfo;
import com.dravavia.smart.modules.ota.business.IOTAQueryProgressStatusCallback;
import com.dravavia.smart.modules.ota.business.IOTAQueryStatusCallback;
import com.dravavia.smart.modules.ota.business.IOTAStartUpgradeCallback;
import com.dravavia.smart.modules.ota.business.IOTAStopUpgradeCallback;
import com.dravavia.smart.modules.ota.interfaces.IOTAStatusChangeListener;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Wi-Fi device OTA over the Aliyun living-platform OTA APIs (iotAuth, 1.0.2): firmware info,
 * upgrade progress (also reported to the status listener), start and cancel.
 */
public class WifiOTAExecutor {
    /**
     * May be null; then progress reaches only the query's own callback.
     */
    private final IOTAStatusChangeListener statusListener;

    public WifiOTAExecutor(IOTAStatusChangeListener listener) {
        statusListener = listener;
    }

    /**
     * Narrows the client's callback to either the response data as a JSONObject or a one-line
     * error text.
     */
    private interface Answer {
        void onData(JSONObject data);

        void onFailure(String error);
    }

    private void send(String path, Map<String, Object> params, Answer answer) {
        // Every call uses the same auth type, HTTPS and API version; only the path and the
        // parameters vary.
        IoTRequest request = new IoTRequestBuilder().setAuthType("iotAuth").setScheme(Scheme.HTTPS)
                .setPath(path).setApiVersion("1.0.2").setParams(params).build();
        // A fresh client is taken from a new factory for each request.
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                answer.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                // A code other than 200 is a failure whose text is the code, a space and the
                // response message, e.g. 404 followed by its message.
                if (response.getCode() != 200) {
                    answer.onFailure(response.getCode() + " " + response.getMessage());
                    return;
                }
                Object data = response.getData();
                try {
                    // Data that is already a JSONObject is used as is. Null becomes an empty
                    // object, so every opt lookup falls back to its default. Anything else is
                    // parsed from its text. The try also covers onData, so a parse error or an
                    // exception thrown while building or delivering the result arrives at
                    // onFailure.
                    answer.onData(data instanceof JSONObject ? (JSONObject) data
                            : new JSONObject(data == null ? "{}" : data.toString()));
                } catch (Exception e) {
                    answer.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * Builds a map from alternating keys and values, e.g. ("iotId", "a1", "version", "1.0") gives
     * {iotId=a1, version=1.0}. Keys must be Strings, an odd count throws, and a repeated key keeps
     * its last value.
     */
    private static Map<String, Object> params(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    public void queryOTAStatus(String iotId, IOTAQueryStatusCallback callback) {
        send("/thing/ota/info/queryByUser", params("iotId", iotId), new Answer() {
            @Override
            public void onData(JSONObject d) {
                // Missing text fields stay null and a missing timestamp becomes 0.
                OTADevicesInfo info = new OTADevicesInfo();
                info.name = d.optString("name", null);
                info.version = d.optString("firmwareVersion", null);
                info.currentVersion = d.optString("currentVersion", null);
                info.size = d.optString("size", null);
                info.url = d.optString("url", null);
                info.md5 = d.optString("md5", null);
                info.desc = d.optString("desc", null);
                info.timestamp = d.optLong("timestamp");
                callback.onResponse(info);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    public void queryOTAProgress(String iotId, String version, IOTAQueryProgressStatusCallback callback) {
        send("/thing/ota/progress/getByUser", params("iotId", iotId, "version", version), new Answer() {
            @Override
            public void onData(JSONObject d) {
                OTADeviceProgressInfo info = new OTADeviceProgressInfo();
                info.iotId = iotId;
                // Missing numbers read as 0; success is set to true whenever data arrives.
                info.upgradeStatus = d.optInt("upgradeStatus");
                info.step = d.optInt("step");
                info.startTime = d.optLong("startTime");
                info.desc = d.optString("desc", null);
                info.success = true;
                callback.onResponse(info);
                // The listener hears the same progress after the callback. Step and status are
                // sent as text, e.g. step 45 becomes "45". The requested version goes in
                // destVersion and srcVersion comes from the response.
                if (statusListener != null) {
                    OTAStatusInfo status = new OTAStatusInfo();
                    status.iotId = iotId;
                    status.step = String.valueOf(info.step);
                    status.desc = info.desc;
                    status.destVersion = version;
                    status.srcVersion = d.optString("srcVersion", null);
                    status.upgradeStatus = String.valueOf(info.upgradeStatus);
                    statusListener.onStatusChange(status);
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    public void startUpgrade(String iotId, IOTAStartUpgradeCallback callback) {
        // The batch API takes a list, here holding just this device; the response data is ignored.
        send("/thing/ota/batchUpgradeByUser", params("iotIds", Collections.singletonList(iotId)), new Answer() {
            @Override
            public void onData(JSONObject data) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    public void stopUpgrades(String iotId, String version, IOTAStopUpgradeCallback callback) {
        // Cancels the upgrade to the given version for this one device; as with start, only
        // success or failure is reported.
        send("/thing/ota/batchCancelByUser", params("iotIds", Collections.singletonList(iotId), "version", version), new Answer() {
            @Override
            public void onData(JSONObject data) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }
}
