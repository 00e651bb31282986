/*
 * Wraps the Breeze Bluetooth LE SDK so the React Native bridge can scan for devices filtered by a
 * product id read from advertising bytes, open and close one link, bind the linked device to the
 * user, and send hex-encoded commands. The connection callback sets and clears the shared device
 * field. deviceBindUser, sendMessage and the message listener all read that field, so they work
 * only after connectDevice has reached STATE_CONNECTED. Results go back three ways:
 * BLEActionListener strings, Promises resolved with JSON text for failures as well as successes,
 * and RCTDeviceEventEmitter events for messages the device sends on its own.
 */
package com.dravavia.smart.modules.blueTooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;

import com.aliyun.alink.linksdk.channel.gateway.api.GatewayChannel;
import com.aliyun.alink.linksdk.channel.gateway.api.subdevice.ISubDeviceActionListener;
import com.aliyun.alink.linksdk.channel.gateway.api.subdevice.ISubDeviceChannel;
import com.aliyun.alink.linksdk.channel.gateway.api.subdevice.ISubDeviceRemoveListener;
import com.aliyun.alink.linksdk.channel.gateway.api.subdevice.SubDeviceInfo;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectState;
import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.iot.aep.sdk.framework.config.AConfigure;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.breeze.BreezeDeviceDescriptor;
import com.aliyun.iot.breeze.api.Config;
import com.aliyun.iot.breeze.api.ConnectConfig;
import com.aliyun.iot.breeze.api.Factory;
import com.aliyun.iot.breeze.api.IBreeze;
import com.aliyun.iot.breeze.api.IBreezeDevice;
import com.aliyun.iot.breeze.biz.BreezeHelper;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.dravavia.smart.MainApplication;
import com.dravavia.smart.aep.sdk.delegate.ChannelSDK;
import com.dravavia.smart.listener.BLEActionListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BlueToothAgent {

    private static String TAG = "BlueToothAgent===";
    /**
     * Created once in the constructor; every scan, open and close goes through this one instance.
     */
    private IBreeze breeze;
    /**
     * Set only when the connection callback sees STATE_CONNECTED, and set to null on disconnect or
     * on any error status; null means there is no usable link.
     */
    private IBreezeDevice device;
    /**
     * Kept so stopScan can pass startLeScan's own callback object back to stopLeScan.
     */
    private IBreeze.LeScanCallBack scanCallBack;
    /**
     * Replaced on each connectDevice, so disconnectDevice always closes with the callback of the
     * latest connection attempt.
     */
    private IBreeze.ConnectionCallback connectionCallback;
    /**
     * Built once and reused, so the same instance that was added to a device can later be removed
     * from it.
     */
    private IBreezeDevice.OnMessageCallback onMessageCallback;
    private String iotId;
    private BreezeHelper.DeviceInfo deviceInfo;
    /**
     * Set to 0 by each connectDevice and to 1 after that attempt's first status-133 error, so that
     * first 133 closes the link without a report while later errors are reported.
     */
    private int isFirst=0;

    public BlueToothAgent() {
        initBreeze();
    }

    /**
     * 初始化蓝牙
     */
    private void initBreeze() {
        breeze = Factory.createBreeze(MainApplication.getAppInstance());
        Config config = new Config.Builder()
                .debug(false) // debug log
                .log(false) // system log
                .logLevel(5)
                .build();
        // Configuration runs in the constructor, so it is applied before any scan or connect uses
        // the instance.
        breeze.configure(config);
    }

    /**
     * 蓝牙是否可用
     */
    public boolean blueToothIsEnable() {
        // getDefaultAdapter returns null on hardware without Bluetooth; the null check comes first
        // so isEnabled is never called on null.
        return BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * 开启扫描蓝牙 按照pid 过滤设备·
     *
     * @param scanRules 扫描要过滤的Pid
     */
    public void startScan(List<Integer> scanRules, boolean isSupportFilter, BLEActionListener bleActionListener) {
        ALog.e(TAG, "开启扫描设备");
        // Each call stops a running scan and starts again with a callback holding this call's
        // scanRules, isSupportFilter and listener.
        if (scanCallBack != null) {
            stopScan();
        }
        scanCallBack = new IBreeze.LeScanCallBack() {
            @Override
            public void onLeScan(BreezeDeviceDescriptor descriptor, int rssi, byte[] scanRecord) {
                // A record excluded by the filter, or one too short to read, comes back as 0, so
                // it is dropped unless scanRules holds 0.
                int pid = byteHexString2Int(scanRecord, isSupportFilter);
                ALog.e(TAG, "onLeScan===mac==" + descriptor.getBluetoothDevice().getAddress() + "==rssi ===" + rssi + "==pid==" + pid);
                // 过滤出符合对应pid的数据返回
                for (Integer integer : scanRules) {
                    // Comparing an Integer with an int unboxes it, so this compares values rather
                    // than references.
                    if (integer != pid) {
                        continue;
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("productId", pid);  //key,mac,rssi,productId,name
                            jsonObject.put("mac", descriptor.getBluetoothDevice().getAddress());
                            jsonObject.put("rssi", rssi);
                            jsonObject.put("name", descriptor.getBluetoothDevice().getName());
                            bleActionListener.onBleResult(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ALog.e(TAG, "onLeScan===符合规则的mac==" + descriptor.getBluetoothDevice().getAddress() + "==rssi ===" + rssi + "==pid==" + pid);
                        // break stops at the first matching rule, so a pid listed twice in
                        // scanRules still reports a hit only once.
                        break;
                    }
                }
            }
        };
        breeze.startLeScan(scanCallBack);
    }

    /**
     * 蓝牙设备绑定
     */
    public void deviceBindUser(final Promise promise) {
        // device is set only on STATE_CONNECTED, so binding needs a link that connectDevice has
        // already opened.
        if (device == null) {
            bindError(-1, "当前没有已连接的设备", promise);
            return;
        }
        // Two async steps run in order: the device info is read first, and that info is then
        // passed to the bind call; the promise is resolved in whichever branch ends the chain.
        BreezeHelper.getDeviceInfo(device, new BreezeHelper.IDeviceInfoCallback() {
            @Override
            public void onDeviceInfo(final BreezeHelper.DeviceInfo info) {
                if (info == null) {
                    bindError(-1, "未获取到当前设备信息DeviceInfo", promise);
                    return;
                }
                deviceInfo = info;
                BreezeHelper.bindBreezeDevice(device, info, new BreezeHelper.BindCallback() {
                    @Override
                    public void onBindResult(final BreezeHelper.BindResult result, int i) {
                        ALog.e(TAG, "onBindResult===code==" + i);
                        // Code 0 is success: the promise resolves with the iotId, then the
                        // sub-device is taken offline through the channel carried by the bind
                        // result.
                        if (i == 0) {
                            ALog.e(TAG, "onBindResult" + result.iotId + "===i==" + i);
                            String iotId = result.iotId;
                            bindSuccess(0, iotId, promise);//绑定成功
                            deviceOffline(result.subDeviceChannel);//下线
                        } else {
                            bindError(-1, "绑定失败", promise);
                            // For code 3 the promise has already resolved with failure, and then
                            // either the sub-device is removed from the gateway or the channel SDK
                            // is set up again; nothing here retries the bind.
                            if (i == 3) {
                                if (MobileChannel.getInstance().getMobileConnectState().equals(MobileConnectState.CONNECTED)) {
                                    removeSubDevice(info.productKey, info.deviceName);
                                } else {
                                    ALog.e(TAG, "deviceBindUser ==MobileChannel===重新初始化SDK");
                                    ChannelSDK.getInstance().init(MainApplication.getAppInstance(), AConfigure.getInstance().getConfig());
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 子设备手机化下线
     */
    public void deviceOffline(ISubDeviceChannel subDeviceChannel) {
        if (subDeviceChannel == null) {
            ALog.e(TAG, "deviceOffline subDeviceChannel is null");
            return;
        }
        // The offline outcome is only logged and does not reach the promise, which has already
        // been resolved.
        subDeviceChannel.offline(new ISubDeviceActionListener() {
            @Override
            public void onSuccess() {
                ALog.e(TAG, "offline 成功");
            }

            @Override
            public void onFailed(AError aError) {
                ALog.e(TAG, "offline" + aError.getMsg());
            }
        });
    }

    /**
     * 子设备从网关解绑
     */
    public void removeSubDevice(String productKink, String deviceName) {
        if (productKink == null || deviceName == null) {
            ALog.e(TAG, "removeSubDevice pk or dn is null");
            return;
        }
        SubDeviceInfo subDeviceInfo = new SubDeviceInfo();
        subDeviceInfo.productKey = productKink;
        subDeviceInfo.deviceName = deviceName;
        // Success or failure of the removal is only logged; no caller is told.
        GatewayChannel.getInstance().removeSubDevice(subDeviceInfo, new ISubDeviceRemoveListener() {
            @Override
            public void onSuceess() {
                ALog.e(TAG, "removeSubDevice onSuceess");
            }

            @Override
            public void onFailed(AError aError) {
                ALog.e(TAG, "removeSubDevice onFailed==" + aError.getMsg());
            }
        });
    }


    /**
     * 绑定失败 回调到上层
     */
    public void bindError(int code, String message, Promise promise) {
        // Failure is sent with resolve, not reject, so the caller tells outcomes apart by the code
        // field, for example {"code":-1,"message":"..."}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("message", message);
            ALog.e(TAG, "bindError == message==" + message);
            promise.resolve(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定成功 回调到上层
     */
    public void bindSuccess(int code, String iotId, Promise promise) {
        // Stores the id of the last successful bind on the agent before resolving.
        this.iotId = iotId;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("iotId", iotId);
            ALog.e(TAG, "bindSuccess == iotId==" + iotId);
            promise.resolve(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止扫描蓝牙设备 过滤设备·
     */
    public void stopScan() {
        ALog.e(TAG, "停止扫描设备");
        // scanCallBack is not cleared here, so a later startScan calls stopLeScan on it again
        // before it creates a new one.
        if (scanCallBack != null) {
            breeze.stopLeScan(scanCallBack);
        }
    }

    /**
     * 连接设备
     */
    public void connectDevice(ReactApplicationContext reactContext, String mac, BLEActionListener bleActionListener) {
        // Each attempt starts with isFirst at 0, so a 133 from an earlier attempt does not change
        // how this one reports.
        isFirst=0;
        connectionCallback = null;
        connectionCallback = new IBreeze.ConnectionCallback() {
            @Override
            public void onConnectionStateChange(IBreezeDevice device, int state, int status) {
                ALog.e(TAG, "onConnectionStateChange ========mac==" + mac + "==state===" + state + "===status===" + status);
                //status 0表示操作成功,即没错误发生
                if (status == 0) {
                    switch (state) {
                        //设备连接状态断开
                        case BluetoothGatt.STATE_DISCONNECTED:
                            // The listener is removed before device is cleared because
                            // removeOnMessageCallback needs the device reference.
                            removeOnMessageCallback();
                            BlueToothAgent.this.device = null;
                            ALog.e(TAG, "onConnectionStateChange  断开连接成功");
                            bleActionListener.onBleResult("disconnected");
                            break;
                        //设备连接状态
                        case BluetoothGatt.STATE_CONNECTED:
                            // device is stored before addOnMessageCallback, which registers the
                            // listener only when device is non-null.
                            BlueToothAgent.this.device = device;
                            ALog.e(TAG, "onConnectionStateChange 建立连接成功");
                            addOnMessageCallback(reactContext);
                            bleActionListener.onBleResult("connected");
                            break;
                    }
                } else {//出错了,通知到上层;首次出现133时先关闭连接
                    removeOnMessageCallback();
                    BlueToothAgent.this.device = null;
                    // Example: the first error with status 133 sets isFirst to 1 and closes the
                    // link without telling the listener; a second 133, or any other error status,
                    // reports "disconnected".
                    if (isFirst==0){
                        if (status==133){
                            isFirst=1;
                            disconnectDevice(mac);
                        }else {
                            bleActionListener.onBleResult("disconnected");
                        }
                    }else {
                        bleActionListener.onBleResult("disconnected");
                    }
                }
            }
        };
        ConnectConfig connectConfig = new ConnectConfig();
        // Asks the SDK for one connect retry on this open.
        connectConfig.connectRetryCount = 1;
        breeze.open(false, mac, connectionCallback, connectConfig);
    }

    /**
     * 往device里面发指令
     *
     * @param data
     */
    public void sendMessage(String data, final Promise promise) {
        ALog.e(TAG, "sendMessage开始发送指令");
        // Both checks run before any hex parsing; the caller gets JSON text with code -1 and the
        // reason.
        if (data == null || device == null) {
            promise.resolve("{\"code\":-1,\"message\":\"" + (device == null ? "no connected device" : "no data") + "\"}");
            return;
        }
        try {
            ALog.e(TAG, "sendMessage开始发送指令 data==" + data);
            // toByteArray throws for blank input, and the outer catch resolves with code -1.
            byte[] send = toByteArray(data);
            // The promise resolves from this callback: code 0 when response bytes arrive, or code
            // -1 when response is null, which the code treats as a timeout. The response content
            // is only logged.
            device.sendMessage(send, new IBreezeDevice.ResponseCallback() {
                @Override
                public void onResponse(int i, byte[] response) {
                    //这里获取设备返回来的数据
                    JSONObject jsonObject = new JSONObject();
                    try {
                        if (response == null) {
                            jsonObject.put("code", -1);
                            jsonObject.put("message", "发送超时");
                            ALog.e(TAG, "sendMessage接收超时");
                        } else {
                            jsonObject.put("code", 0);
                            jsonObject.put("message", "发送成功");
                            ALog.e(TAG, "sendMessage接收到响应指令" + bytes2HexString(response));
                        }
                        promise.resolve(jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        ALog.e(TAG, "sendMessage 接收数据异常");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ALog.e(TAG, "sendMessage 发送指令异常");
            promise.resolve("{\"code\":-1,\"message\":\"send failed\"}");
        }
    }

    /**
     * 检测设备给app主动发起的消息
     */
    public void addOnMessageCallback(final ReactApplicationContext mContext){
        // Created on the first call only, so it keeps the ReactApplicationContext from that first
        // call; later connections reuse it.
        if (onMessageCallback==null){
            onMessageCallback=new IBreezeDevice.OnMessageCallback() {
                @Override
                public void onMessage(byte[] bytes) {
                    if (bytes!=null){
                        ALog.e(TAG, "监听设备主动发给app的信息=="+bytes2HexString(bytes));
                        WritableMap writableMap = Arguments.createMap();
                        writableMap.putString("data", bytes2HexString(bytes));
                        // Each pushed message becomes a RECEIVER_BT_MESSAGE event whose data is
                        // upper-case hex, for example bytes {0x01, 0xAB} give "01AB".
                        sendTransMisson(mContext, "RECEIVER_BT_MESSAGE", writableMap);
                    }
                }
            };
        }
        if (device!=null){
            device.addOnMessageCallback(onMessageCallback);
        }
    }

    /**
     * 移除设备给app主动发起的消息监听
     */
    public void removeOnMessageCallback(){
        if (device == null || onMessageCallback==null) return;
        device.removeOnMessageCallback(onMessageCallback);
    }

    /**
     * 断开蓝牙连接
     */
    public void disconnectDevice(String mac) {
        // Closes with the latest connectionCallback; if connectDevice has never run, there is
        // nothing to close.
        if (connectionCallback != null) {
            breeze.close(mac, connectionCallback);
        }
    }

    /**
     * 发送监听消息
     */
    private void sendTransMisson(ReactApplicationContext mContext, String flag, WritableMap writableMap) {
        mContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(flag, writableMap);
    }

    /**
     * 根据规则将byte型数组转换成对应的Pid
     * 取byte[16,15,14,13]拼接成16进制字符串后转换成对应的Pid
     * isFilter为true且第23个byte为1时返回0
     *
     * @param data
     */
    private static Integer byteHexString2Int(byte[] data, boolean isFilter) {
        // Defaults to 0. That value is returned when the filter hits and after any exception, such
        // as reading past the end of a record shorter than 24 bytes when filtering, or shorter
        // than 17 otherwise.
        Integer maxInteger = 0;
        try {
            if (isFilter) {
                byte bytes = data[23];
                if (bytes == 1) {
                    return maxInteger;
                } else {
                    // Bytes 13 to 16 are read in reverse order. Example: data[13]=0x34,
                    // data[14]=0x12, data[15]=0x00, data[16]=0x00 gives "00001234", which is 4660.
                    byte[] resultData = new byte[]{data[16], data[15], data[14], data[13]};
                    // A hex string above 7FFFFFFF, for example one with data[16]=0x80, is out of
                    // int range; Integer.valueOf throws, and the catch leaves 0.
                    maxInteger = Integer.valueOf(bytes2HexString(resultData), 16);
                }
            } else {
                byte[] resultData = new byte[]{data[16], data[15], data[14], data[13]};
                maxInteger = Integer.valueOf(bytes2HexString(resultData), 16);
            }
        } catch (Exception e) {
            ALog.e("byteHexString2Int Exception==", e.toString());
        }
        return maxInteger;
    }


    /**
     * byte型数组转成Hex String
     */
    public static String bytes2HexString(byte[] data) {
        String result = "";
        for (int i = 0; i < data.length; i++) {
            // The & 0xFF turns a negative byte into 0..255, so -1 becomes "ff". A single digit
            // such as "a" for 0x0A is padded to "0A", and an empty array yields "".
            String hex = Integer.toHexString(data[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            result += hex.toUpperCase();
        }
        return result;
    }

    /**
     * 将指定字符串src，以每两个字符分割转换为16进制形式
     * 如："2B44EFD9" --> byte[]{0x2B, 0x44, 0xEF, 0xD9}
     *
     * @param hexString
     * @return byte[]
     */
    public static byte[] toByteArray(String hexString) {
        // Both null and whitespace-only input throw here, which sendMessage catches and reports.
        if (hexString == null || hexString.trim().length() == 0)
            throw new IllegalArgumentException("this hexString must not be empty");

        hexString = hexString.toLowerCase();
        // Odd-length input drops its last character: "ABC" gives the single byte 0xAB.
        final byte[] byteArray = new byte[hexString.length() / 2];
        int k = 0;
        for (int i = 0; i < byteArray.length; i++) {//因为是16进制，最多只会占用4位，转换成字节需要两个16进制的字符，高位在先
            // Character.digit returns -1 for a non-hex character and throws nothing; a bad low
            // character such as in "1z" makes the whole byte 0xFF.
            byte high = (byte) (Character.digit(hexString.charAt(k), 16) & 0xff);
            byte low = (byte) (Character.digit(hexString.charAt(k + 1), 16) & 0xff);
            // Example "2B": high is 2 and low is 11, so 0x20 | 0x0B gives 0x2B.
            byteArray[i] = (byte) (high << 4 | low);
            k += 2;
        }
        return byteArray;
    }

}
