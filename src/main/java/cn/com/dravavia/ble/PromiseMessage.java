package cn.com.dravavia.ble;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

/**
 * An answer to JS: {code, data, mac, type, message}.
 */
public class PromiseMessage {
    private final int code;
    private final String data;
    private final String mac;
    private final String type;
    private final String message;

    private PromiseMessage(Build b) {
        code = b.code;
        data = b.data;
        mac = b.mac;
        type = b.type;
        message = b.message;
    }

    public static Build create(int code, String data, String mac) {
        return new Build().code(code).data(data).mac(mac);
    }

    public WritableMap toReact() {
        WritableMap map = Arguments.createMap();
        map.putInt("code", code);
        map.putString("data", data);
        map.putString("mac", mac);
        map.putString("type", type);
        map.putString("message", message);
        return map;
    }

    public void toReact(Promise promise) {
        promise.resolve(toReact());
    }

    public static class Build {
        private int code;
        private String data = "";
        private String mac = "";
        private String type = "";
        private String message = "";

        public Build code(int code) { this.code = code; return this; }

        public Build data(String data) { this.data = data; return this; }

        public Build mac(String mac) { this.mac = mac; return this; }

        public Build type(String type) { this.type = type; return this; }

        public Build message(String message) { this.message = message; return this; }

        public PromiseMessage build() { return new PromiseMessage(this); }

        public WritableMap toReact() { return build().toReact(); }

        public void toReact(Promise promise) { build().toReact(promise); }
    }
}
