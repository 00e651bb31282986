// Stand-in for the Aliyun IoT living-platform ("FeiYan") SDK, com.aliyun.iot.aep.sdk (not served): a vendor cloud, answered in process.
// Requests are answered here: property set/get keep the values per iotId in memory, a bind gives
// the device an iotId (the /awss/*/bind paths answer it as the data and list it in
// /uc/listBindingByAccount until /uc/unbindAccountAndDev), everything else answers 200 with empty data; "iotAuth" requests without a
// signed-in user answer 401.
package com.aliyun.iot.aep.sdk.apiclient;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponseImpl;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.tracker.Tracker;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class IoTAPIClientImpl implements IoTAPIClient {
    private static final IoTAPIClientImpl INSTANCE = new IoTAPIClientImpl();

    private volatile boolean inited;
    private final List<Tracker> trackers = new CopyOnWriteArrayList<>();
    private final Map<String, JSONObject> properties = new ConcurrentHashMap<>();
    /** iotId → {iotId, productKey, deviceName} of the devices bound through the /awss bind paths */
    private final Map<String, JSONObject> bound = new ConcurrentHashMap<>();

    public static IoTAPIClientImpl getInstance() {
        return INSTANCE;
    }

    public void init(String appKey) {
        inited = appKey != null && !appKey.isEmpty();
    }

    public boolean hasInited() {
        return inited;
    }

    public void registerTracker(Tracker tracker) {
        trackers.add(tracker);
    }

    /**
     * A fixed name here; the SDK gives the API gateway host of the chosen region.
     */
    public String getDefaultHost() {
        return "localhost";
    }

    /**
     * The answer comes synchronously on the caller's thread before send returns, whereas the SDK
     * goes over the network and calls back later; trackers get onSend, then onFailure or
     * onResponse, and never the real-send or raw hooks.
     */
    @Override
    public void send(IoTRequest request, IoTCallback callback) {
        for (Tracker t : trackers) t.onSend(request);
        if (!inited) {
            Exception e = new IllegalStateException("IoT SDK not initialised");
            for (Tracker t : trackers) t.onFailure(request, e);
            callback.onFailure(request, e);
            return;
        }
        IoTResponseImpl response;
        try {
            response = answer(request);
        } catch (JSONException e) {
            response = new IoTResponseImpl(request.getId(), 400, e.getMessage(), null);
        }
        for (Tracker t : trackers) t.onResponse(request, response);
        callback.onResponse(request, response);
    }

    private IoTResponseImpl answer(IoTRequest request) throws JSONException {
        if ("iotAuth".equals(request.getAuthType()) && IoTCredentialManageImpl.getInstance(null).getIotCredential() == null) {
            return new IoTResponseImpl(request.getId(), 401, "iotToken invalid", null);
        }
        Map<String, ?> p = request.getParams();
        JSONObject data = new JSONObject();
        switch (request.getPath()) {
            case "/thing/properties/set":
                JSONObject props = properties.computeIfAbsent(String.valueOf(p.get("iotId")), k -> new JSONObject());
                Object items = p.get("items");
                if (items instanceof Map) {
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) items).entrySet()) props.put(String.valueOf(e.getKey()), e.getValue());
                }
                break;
            case "/thing/properties/get":
                JSONObject stored = properties.get(String.valueOf(p.get("iotId")));
                if (stored != null) data = new JSONObject(stored.toString());
                break;
            case "/awss/token/user/bind":
                data.put("iotId", p.get("productKey") + "_" + p.get("deviceName"));
                break;
            case "/awss/enrollee/user/bind":
            case "/awss/time/window/user/bind":
            case "/awss/subdevice/bind":
                // These answer the bound device's iotId itself as the data.
                if (p.get("productKey") == null || p.get("deviceName") == null) {
                    return new IoTResponseImpl(request.getId(), 460, "productKey and deviceName are required", null);
                }
                String iotId = p.get("productKey") + "_" + p.get("deviceName");
                bound.put(iotId, new JSONObject().put("iotId", iotId).put("productKey", p.get("productKey")).put("deviceName", p.get("deviceName")));
                return new IoTResponseImpl(request.getId(), 200, "success", iotId);
            case "/uc/unbindAccountAndDev":
                bound.remove(String.valueOf(p.get("iotId")));
                break;
            case "/uc/listBindingByAccount":
                data.put("total", bound.size()).put("data", new org.json.JSONArray(bound.values()));
                break;
            default:
        }
        return new IoTResponseImpl(request.getId(), 200, "success", data);
    }
}
