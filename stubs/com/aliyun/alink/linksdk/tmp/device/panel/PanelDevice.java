// Stand-in for the Aliyun IoT thing-model SDK, com.aliyun.alink.linksdk.tmp (not served): device calls go to the in-process IoT cloud stand-in.
// Property, status and service calls go to the IoT cloud stand-in (IoTAPIClientImpl); a property
// set is pushed to the event subscribers of that device.
package com.aliyun.alink.linksdk.tmp.device.panel;

import android.content.Context;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PanelDevice {
    private static final Map<String, List<IPanelEventCallback>> SUBSCRIBERS = new ConcurrentHashMap<>();
    private final String iotId;

    public PanelDevice(String iotId) {
        this.iotId = iotId;
    }

    /**
     * Succeeds for any non-empty iotId without reaching a device or the cloud; the SDK's init sets
     * up the device's channel and can fail.
     */
    public void init(Context context, IPanelCallback callback) {
        callback.onComplete(iotId != null && !iotId.isEmpty(), null);
    }

    public void getStatus(IPanelCallback callback) {
        call("/thing/status/get", new HashMap<>(), callback);
    }

    public void getProperties(IPanelCallback callback) {
        call("/thing/properties/get", new HashMap<>(), callback);
    }

    public void setProperties(String json, IPanelCallback callback) {
        call("/thing/properties/set", json, (ok, data) -> {
            callback.onComplete(ok, data);
            if (ok) for (IPanelEventCallback s : SUBSCRIBERS.getOrDefault(iotId, new CopyOnWriteArrayList<>())) {
                s.onNotify(iotId, "/thing/properties", json);
            }
        });
    }

    public void invokeService(String json, IPanelCallback callback) {
        call("/thing/service/invoke", json, callback);
    }

    /**
     * Subscribers here hear only successful setProperties calls made in this process; the SDK
     * delivers events pushed from the cloud or the device.
     */
    public void subAllEvents(IPanelEventCallback events, IPanelCallback callback) {
        SUBSCRIBERS.computeIfAbsent(iotId, k -> new CopyOnWriteArrayList<>()).add(events);
        if (callback != null) callback.onComplete(true, null);
    }

    private void call(String path, String json, IPanelCallback callback) {
        Map<String, Object> params = new HashMap<>();
        try {
            JSONObject o = new JSONObject(json);
            for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                Object v = o.get(k);
                params.put(k, v instanceof JSONObject ? toMap((JSONObject) v) : v);
            }
        } catch (JSONException e) {
            callback.onComplete(false, e.getMessage());
            return;
        }
        call(path, params, callback);
    }

    private static Map<String, Object> toMap(JSONObject o) throws JSONException {
        Map<String, Object> m = new HashMap<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            m.put(k, o.get(k));
        }
        return m;
    }

    private void call(String path, Map<String, Object> params, IPanelCallback callback) {
        params.put("iotId", iotId);
        IoTRequest request = new IoTRequestBuilder().setAuthType("iotAuth").setPath(path).setApiVersion("1.0.2").setParams(params).build();
        IoTAPIClientImpl.getInstance().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest r, Exception e) {
                callback.onComplete(false, e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest r, IoTResponse response) {
                try {
                    callback.onComplete(response.getCode() == 200, new JSONObject().put("code", response.getCode())
                            .put("message", response.getMessage()).put("data", response.getData()).toString());
                } catch (JSONException e) {
                    callback.onComplete(false, e.getMessage());
                }
            }
        });
    }
}
