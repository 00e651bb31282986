// Stand-in for the Aliyun Breeze BLE device SDK, com.aliyun.iot.breeze (not served): a device SDK.
// The device reports a product key and a device name (its MAC without colons); binding goes to the
// IoT cloud stand-in's /awss/time/window/user/bind, whose answer is the iotId.
package com.aliyun.iot.breeze.biz;

import com.aliyun.alink.linksdk.channel.gateway.api.subdevice.ISubDeviceChannel;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.breeze.api.IBreezeDevice;

public class BreezeHelper {
    public static class DeviceInfo {
        public String productKey;
        public String deviceName;
    }

    public static class BindResult {
        public String iotId;
        public ISubDeviceChannel subDeviceChannel;
    }

    public interface IDeviceInfoCallback {
        void onDeviceInfo(DeviceInfo info);
    }

    public interface BindCallback {
        void onBindResult(BindResult result, int code);
    }

    public static void getDeviceInfo(IBreezeDevice device, IDeviceInfoCallback callback) {
        DeviceInfo info = new DeviceInfo();
        // The product key is fixed in this stub for every device, unlike a real Breeze device,
        // which reports its own key over the BLE link.
        info.productKey = "breeze";
        info.deviceName = device.getAddress().replace(":", "");
        callback.onDeviceInfo(info);
    }

    public static void bindBreezeDevice(IBreezeDevice device, DeviceInfo info, BindCallback callback) {
        IoTRequest request = new IoTRequestBuilder().setAuthType("iotAuth").setPath("/awss/time/window/user/bind").setApiVersion("1.0.3")
                .addParam("productKey", info.productKey).addParam("deviceName", info.deviceName).build();
        IoTAPIClientImpl.getInstance().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest r, Exception e) {
                callback.onBindResult(null, 1);
            }

            @Override
            public void onResponse(IoTRequest r, IoTResponse response) {
                if (response.getCode() != 200) {
                    callback.onBindResult(null, 3);
                    return;
                }
                BindResult result = new BindResult();
                result.iotId = String.valueOf(response.getData());
                result.subDeviceChannel = l -> l.onSuccess();
                callback.onBindResult(result, 0);
            }
        });
    }
}
