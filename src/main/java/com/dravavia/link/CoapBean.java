package com.dravavia.link;

/**
 * Body of the CoAP polls GnLinkManager sends to the device, e.g.
 * {"id":"3","method":"device.info.get","params":{},"version":"1.0"}; fastjson writes it through the getters.
 */
public class CoapBean {
    private String version;
    private Params params;
    private String method;
    private String id;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public static class Params {
    }
}
