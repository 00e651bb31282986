// Stand-in for the Aliyun Breeze BLE device SDK, com.aliyun.iot.breeze (not served): a device SDK.
package com.aliyun.iot.breeze.api;

public class Config {
    public static class Builder {
        public Builder debug(boolean debug) {
            return this;
        }

        public Builder log(boolean log) {
            return this;
        }

        public Builder logLevel(int level) {
            return this;
        }

        public Config build() {
            return new Config();
        }
    }
}
