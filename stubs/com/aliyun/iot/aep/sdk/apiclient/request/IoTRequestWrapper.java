// Stand-in for the Aliyun IoT living-platform ("FeiYan") SDK, com.aliyun.iot.aep.sdk (not served): a vendor cloud, answered in process.
package com.aliyun.iot.aep.sdk.apiclient.request;

public class IoTRequestWrapper {
    private final IoTRequest request;
    private final Payload payload;

    public IoTRequestWrapper(IoTRequest request) {
        this.request = request;
        this.payload = new Payload(request.getId());
    }

    public IoTRequest getRequest() {
        return request;
    }

    public Payload getPayload() {
        return payload;
    }

    public static class Payload {
        private final String id;

        Payload(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
