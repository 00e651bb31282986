/*
 * Drives device onboarding and account binding for a React Native app through the IoT SDK. It
 * covers Wi-Fi provisioning, fetching a device token and binding it, opening a gateway to admit
 * sub-devices, binding and unbinding sub-devices, removing a sub-device from a gateway topology,
 * and unbinding a device. Results go back through ReslutCallback as fastjson JSON strings whose
 * "code" is 200 on success. Progress milestones are also emitted to JavaScript as
 * "Device_CONNECT_MESSAGE" events. Provisioning emits startConnect and then startBind; a
 * successful bind emits ConnectSuccess. The gateway path emits startConnect after the permit
 * service call and startBind on each channel notification.
 */
package com.dravavia.smart.modules.device;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.api.discovery.IOnDeviceTokenGetListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.bull.iotweb.utlis.GNSmartLog;
import com.bull.iotweb.utlis.ToastTool;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.dravavia.smart.listener.PushAddListner;
import com.dravavia.smart.listener.ReslutCallback;
import com.dravavia.smart.modules.channel.ChannelModule;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;

public class DeviceImpl {
    /**
     * Used for the add-device SDK, gateway panel init, token lookup, toasts and event emission.
     * Each cloud request builds its own API client.
     */
    private ReactApplicationContext mContext;

    public DeviceImpl(ReactApplicationContext context) {
        this.mContext = context;
    }

    /**
     * 解绑操作
     */
    public void requestUnbind(String iotId,final ReslutCallback callback){
        // Sends iotId to /uc/unbindAccountAndDev over HTTPS with iotAuth, API version 1.0.2.
        IoTRequest ioTRequest = new IoTRequestBuilder().setAuthType("iotAuth").setScheme(Scheme.HTTPS)
                .setPath("/uc/unbindAccountAndDev").setApiVersion("1.0.2")
                .addParam("iotId",iotId).build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                ThrowableExtension.printStackTrace(e);
                // Transport failure shows a toast and goes to onError with the exception message.
                // Server-side errors instead arrive through onAction below.
                ToastTool.showMessage(mContext,"解绑失败");
                callback.onError("-1",e.getMessage());

            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                JSONObject jsonObject = new JSONObject();
                // Any non-200 response code still goes to onAction, so the caller must inspect
                // "code" to tell success from failure.
                if (response.getCode() == 200){
                    jsonObject.put("code",200);
                    jsonObject.put("data","");
                    jsonObject.put("message","");
                }else{
                    jsonObject.put("code",response.getCode());
                    jsonObject.put("message",response.getMessage());
                }
                callback.onAction(jsonObject.toJSONString());

            }
        });
    }

    /**
     * productId is always null and the link type is fixed to "ForceAliLinkTypeNone". setDevice
     * must run first because addDevice starts provisioning on the same AddDeviceBiz singleton that
     * setDevice configures.
     */
    public void startAddDevice(String productKey,String deviceName,String ssid,String pwd,int type,String productKeyEncrpt,final ReslutCallback callback){
        setDevice(productKey,deviceName,null,"ForceAliLinkTypeNone",productKeyEncrpt);
        addDevice(ssid,pwd,type,callback);
    }
    /**
     * 1.设置要添加的设备,包括productKey, productId, deviceName, linkType
     * 2.调用addDevice方法来添加设备
     */
    private void setDevice(String productKey,String deviceName,String productId,String linkType,String productKeyEncrpt){
        DeviceInfo dInfo = new DeviceInfo();
        // A non-empty encrypted key takes precedence. For example, ("a1", ..., "xyz") sets
        // productKey to null and productEncryptKey to "xyz"; the log line below still prints "a1".
        if (productKeyEncrpt != null && productKeyEncrpt.length() > 0) {
            dInfo.productKey = null;
            dInfo.productEncryptKey = productKeyEncrpt;
        }else {
           dInfo.productKey = productKey;
        }
        GNSmartLog.dt("setDevice pKey:"+productKey);
        // Null or empty deviceName and productId leave those fields unset rather than setting
        // empty strings.
        if (deviceName != null && deviceName.length() > 0) {
            dInfo.deviceName = deviceName;
        }
        if (productId != null && productId.length() > 0) {
            dInfo.productId = productId;
        }
        dInfo.linkType = linkType;
        AddDeviceBiz.getInstance().setDevice(dInfo);
    }


    public void addDevice(String ssid,String pwd,int type, final ReslutCallback callback) {
        // ssid, pwd and type are not used until the SDK calls onProvisionPrepare, when they are
        // handed over through toggleProvision.
        AddDeviceBiz.getInstance().startAddDevice(mContext,new IAddDeviceListener() {
            @Override
            public void onPreCheck(boolean result, DCErrorCode errorCode) {
                GNSmartLog.dt("addDevice onPreCheck:"+result);
            }

            @Override
            public void onProvisioning() {
                GNSmartLog.dt("addDevice onProvisioning");
            }

            @Override
            public void onProvisionStatus(ProvisionStatus status) {
                GNSmartLog.dt("addDevice onProvisionStatus"+status.message());
            }

            @Override
            public void onProvisionPrepare(int deviceType) {
                // JavaScript gets startConnect before the Wi-Fi credentials are passed to the SDK.
                sendTransMisson(mContext,"startConnect");
                GNSmartLog.dt("addDevice toggleProvision");
                toggleProvision(ssid,pwd,type);
            }

            @Override
            public void onProvisionedResult(boolean isSuccess, DeviceInfo deviceInfo, DCErrorCode errorCode) {
                // Success produces {"code":200,"message":"config success","data":{linkType,
                // productKey, deviceName, productId, devType, token}}, using the values the SDK
                // reports for the provisioned device.
                if (isSuccess) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code",200);
                    jsonObject.put("message","config success");
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("linkType",deviceInfo.linkType);
                    dataObj.put("productKey",deviceInfo.productKey);
                    dataObj.put("deviceName",deviceInfo.deviceName);
                    dataObj.put("productId",deviceInfo.productId);
                    dataObj.put("devType",deviceInfo.devType);
                    dataObj.put("token",deviceInfo.token);
                    jsonObject.put("data",dataObj);
                    callback.onAction(jsonObject.toJSONString());
                    GNSmartLog.dt("addDevice success");
                } else {
                    JSONObject jsonObject = new JSONObject();
                    // Failure still goes to onAction, not onError, with code -1 and the SDK error
                    // message.
                    jsonObject.put("code",-1);
                    jsonObject.put("message",errorCode.msg);
                    callback.onAction(jsonObject.toJSONString());
                    GNSmartLog.dt("addDevice error:"+errorCode.msg);
                }
                // Provisioning is stopped after either outcome, and startBind is emitted even when
                // provisioning failed.
                AddDeviceBiz.getInstance().stopAddDevice();
                sendTransMisson(mContext,"startBind");

            }
        });
    }

    private void toggleProvision(String ssid,String pwd,int type){
        AddDeviceBiz.getInstance().toggleProvision(ssid,pwd,type);
    }

    /**
     * 对配网成功的设备进行绑定
     * 获取token
     */
    public void bindOnToken(final String productKey,final String deviceName,final ReslutCallback callback) {
        // On success the token chains straight into bind. On failure the raw error message, not a
        // JSON object, is passed to onAction.
        LocalDeviceMgr.getInstance().getDeviceToken(mContext, productKey, deviceName, 60000, new IOnDeviceTokenGetListener() {
            @Override
            public void onSuccess(String token) {
                GNSmartLog.dt("bindOnToken token:"+token + "-productKey："+productKey+"-deviceName:"+deviceName);
                bind(productKey,deviceName,token,callback);
            }

            @Override
            public void onFail(String errorMessage) {
                GNSmartLog.dt("getDeviceToken error:"+errorMessage);
                callback.onAction(errorMessage);

            }
        });

    }

    private void bind(String productKey,String deviceName,String token, final ReslutCallback callback) {
        // Sends productKey, deviceName and the fetched token to /awss/enrollee/user/bind.
        IoTRequest request = new IoTRequestBuilder().setAuthType("iotAuth").setScheme(Scheme.HTTPS)
                .setPath("/awss/enrollee/user/bind").setApiVersion("1.0.2")
                .addParam("productKey", productKey).addParam("deviceName",deviceName).addParam("token",token).build();
        IoTAPIClient client = new IoTAPIClientFactory().getClient();
        client.send(request, new IoTCallback() {

            @Override
            public void onFailure(IoTRequest request, Exception e) {
                // Transport failures are reported through onAction with code -1, not through
                // onError.
                ThrowableExtension.printStackTrace(e);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code",-1);
                jsonObject.put("message",e.getMessage());
                GNSmartLog.dt("bind error:"+e.getMessage());
                callback.onAction(jsonObject.toJSONString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                JSONObject jsonObject = new JSONObject();
                if (response.getCode() == 200){
                    jsonObject.put("code",200);
                    // The bound device's iotId is taken as the string form of the response data.
                    jsonObject.put("iotId",response.getData().toString());
                    jsonObject.put("message","");
                    // ConnectSuccess is emitted only for a 200 response, before the callback runs.
                    sendTransMisson(mContext,"ConnectSuccess");
                }else{
                    jsonObject.put("code",response.getCode());
                    jsonObject.put("message",response.getMessage());
                }
                GNSmartLog.dt("bind onResponse:"+jsonObject.toJSONString());
                callback.onAction(jsonObject.toJSONString());
            }
        });
    }

    public void getCategoryList() {

    }

    /**
     * 网关多产品组账号
     */
    public void permit(final String gateWayIotId, final JSONArray args,final int type,final ReslutCallback callback){
        // The gateway panel must finish init before invokeService can be called, so everything
        // else runs inside the init callback.
        final PanelDevice panelDevice = new PanelDevice(gateWayIotId);
        panelDevice.init(mContext, new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                // When init fails the callback gets onError, and neither the service call nor the
                // channel listener is set up.
                if (!b){
                    callback.onError("-1", "gateway panel init failed");
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("iotId",gateWayIotId);
                // Invokes the gateway service GN_GatewayMultiPermit with args {productKeys: args,
                // timeout: type as a string}. For example, type 60 becomes "60".
                jsonObject.put("identifier","GN_GatewayMultiPermit");
                JSONObject argsObj = new JSONObject();
                argsObj.put("productKeys",args);
                argsObj.put("timeout",String.valueOf(type));
                jsonObject.put("args",argsObj);
                GNSmartLog.dt("permit onComplete:"+jsonObject.toJSONString());
                panelDevice.invokeService(jsonObject.toJSONString(), new IPanelCallback() {
                    @Override
                    public void onComplete(boolean b, Object o) {
                        // startConnect is sent once the invocation completes, whatever its success
                        // flag. The permit result itself comes from the channel listener below.
                        sendTransMisson(mContext,"startConnect");
                        GNSmartLog.dt("invokeService permit onComplete:"+o.toString());
                    }
                });
                //消息通道回调
                ChannelModule.setAddListener(new PushAddListner(){
                    @Override
                    public void onNotification(String data) {
                        // The add result arrives as a pushed message through ChannelModule, not
                        // from invokeService. fastjson's getIntValue gives 0 when "status" is
                        // absent, so such a message counts as success.
                        JSONObject json = JSON.parseObject(data);
                        int status  = json.getIntValue("status");
                        JSONObject jsonObject = new JSONObject();
                        if (status == 0){
                            jsonObject.put("code",200);
                            // On success the data field is a fresh parse of the whole pushed
                            // payload, so it includes "status" as well.
                            jsonObject.put("data",JSON.parseObject(data));
                        }else{
                            jsonObject.put("code",-1);
                        }
                        // Each notification that reaches this listener emits startBind and calls
                        // onAction again.
                        sendTransMisson(mContext,"startBind");
                        callback.onAction(jsonObject.toJSONString());
                        GNSmartLog.dt("onNotification permit:"+jsonObject.toJSONString());
                    }
                });
            }
        });
    }

    /**
     * 账号与网关子设备关联绑定
     */
    public void bindSubDev(String productKey,String deviceName,final ReslutCallback callback){
        // Unlike bind, no token is sent; only productKey and deviceName go to
        // /awss/subdevice/bind.
        IoTRequest request = new IoTRequestBuilder().setAuthType("iotAuth").setScheme(Scheme.HTTPS)
                .setPath("/awss/subdevice/bind").setApiVersion("1.0.2")
                .addParam("productKey", productKey).addParam("deviceName",deviceName).build();
        IoTAPIClient client = new IoTAPIClientFactory().getClient();
        client.send(request, new IoTCallback() {

            @Override
            public void onFailure(IoTRequest request, Exception e) {
                ThrowableExtension.printStackTrace(e);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code",-1);
                jsonObject.put("message",e.getMessage());
                // Transport and server failures both go to onError with the JSON text as the
                // message, while success goes to onAction.
                callback.onError("-1",jsonObject.toJSONString());
                GNSmartLog.dt("bindSubDev onFailure:"+jsonObject.toJSONString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                JSONObject jsonObject = new JSONObject();
                if (response.getCode() == 200){
                    jsonObject.put("code",200);
                    jsonObject.put("iotId",response.getData().toString());
                    jsonObject.put("message","");
                    callback.onAction(jsonObject.toJSONString());
                    // ConnectSuccess is emitted after the callback, and only on code 200.
                    sendTransMisson(mContext,"ConnectSuccess");

                }else{
                    jsonObject.put("code",response.getCode());
                    jsonObject.put("message",response.getMessage());
                    callback.onError("-1",jsonObject.toJSONString());
                }
                GNSmartLog.dt("bindSubDev onResponse:"+jsonObject.toJSONString());
            }
        });
    }

    /**
     * 账号与网关子设备解绑
     */
    public void unBindSubDev(String productKey,String deviceName,final ReslutCallback callback){
        // Every outcome, including transport failure, goes to onAction, so callers tell the cases
        // apart by "code".
        IoTRequest request = new IoTRequestBuilder().setAuthType("iotAuth").setScheme(Scheme.HTTPS)
                .setPath("/awss/subdevice/unbind").setApiVersion("1.0.2")
                .addParam("productKey", productKey).addParam("deviceName",deviceName).build();
        IoTAPIClient client = new IoTAPIClientFactory().getClient();
        client.send(request, new IoTCallback() {

            @Override
            public void onFailure(IoTRequest request, Exception e) {
                ThrowableExtension.printStackTrace(e);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code",-1);
                jsonObject.put("message",e.getMessage());
                callback.onAction(jsonObject.toJSONString());
                GNSmartLog.dt("unBindSubDev onFailure:"+jsonObject.toJSONString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                JSONObject jsonObject = new JSONObject();
                if (response.getCode() == 200){
                    jsonObject.put("code",200);
                    jsonObject.put("message","");
                }else{
                    jsonObject.put("code",response.getCode());
                    jsonObject.put("message",response.getMessage());
                }
                callback.onAction(jsonObject.toJSONString());
                GNSmartLog.dt("unBindSubDev onResponse:"+jsonObject.toJSONString());

            }
        });
    }

    /**
     * 从网关拓扑中移除子设备
     *
     * @param iotId 网关设备的id
     */
    public void removeTopo(String iotId, String subIotId, final ReslutCallback callback) {
        // Sends the gateway id as "iotId" and the sub-device id as "subIotid" to
        // /thing/topo/remove.
        IoTRequest request = new IoTRequestBuilder().setAuthType("iotAuth").setScheme(Scheme.HTTPS)
                .setPath("/thing/topo/remove").setApiVersion("1.0.2")
                .addParam("iotId", iotId).addParam("subIotid",subIotId).build();
        IoTAPIClient client = new IoTAPIClientFactory().getClient();
        client.send(request, new IoTCallback() {

            @Override
            public void onFailure(IoTRequest request, Exception e) {
                ThrowableExtension.printStackTrace(e);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code",-1);
                jsonObject.put("message",e.getMessage());
                callback.onError("-1",jsonObject.toJSONString());
                GNSmartLog.dt("removeTopo onFailure:"+jsonObject.toJSONString());

            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                JSONObject jsonObject = new JSONObject();
                if (response.getCode() == 200){
                    jsonObject.put("code",200);
                    // Success carries the message "success", and only this branch calls onAction;
                    // all failures go to onError.
                    jsonObject.put("message","success");
                    callback.onAction(jsonObject.toJSONString());
                }else{
                    jsonObject.put("code",response.getCode());
                    jsonObject.put("message",response.getMessage());
                    callback.onError("-1",jsonObject.toJSONString());

                }
                GNSmartLog.dt("removeTopo onResponse:"+jsonObject.toJSONString());

            }
        });
    }
    /**
     * 发送透传消息
     */
    private void sendTransMisson(ReactApplicationContext context,String type) {
        // Wraps the type as JSON text under "data". For example, "startBind" gives data
        // "{\"type\":\"startBind\"}".
        WritableMap map = Arguments.createMap();
        try {
            map.putString("data", new org.json.JSONObject().put("type",type).toString());
        } catch (JSONException e) {
            // If building the JSON throws, the map is still emitted, only without a data entry.
            ThrowableExtension.printStackTrace(e);
        }
        GNSmartLog.dt("Device_CONNECT_MESSAGE:"+map.toString());
        // Emits the Device_CONNECT_MESSAGE event through the React Native device event emitter
        // that JavaScript listeners subscribe to.
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("Device_CONNECT_MESSAGE", map);
    }
}
