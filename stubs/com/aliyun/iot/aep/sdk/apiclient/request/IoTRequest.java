// Stand-in for the Aliyun IoT living-platform ("FeiYan") SDK, com.aliyun.iot.aep.sdk (not served): a vendor cloud, answered in process.
package com.aliyun.iot.aep.sdk.apiclient.request;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.Map;

public class IoTRequest {
    private final String id;
    private final Scheme scheme;
    private final String path;
    private final String apiVersion;
    private final String authType;
    private final Map<String, ?> params;

    IoTRequest(String id, Scheme scheme, String path, String apiVersion, String authType, Map<String, ?> params) {
        this.id = id;
        this.scheme = scheme;
        this.path = path;
        this.apiVersion = apiVersion;
        this.authType = authType;
        this.params = params;
    }

    public String getId() {
        return id;
    }

    public Scheme getScheme() {
        return scheme;
    }

    /** null: the client's default host. */
    public String getHost() {
        // Fixed at null here; the SDK's builder can give a request its own host.
        return null;
    }

    public String getPath() {
        return path;
    }

    public String getAPIVersion() {
        return apiVersion;
    }

    public String getAuthType() {
        return authType;
    }

    public Map<String, ?> getParams() {
        return params;
    }
}
