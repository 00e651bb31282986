/*
 * Exposes device operations to React Native JavaScript, and each @ReactMethod that takes a Promise
 * answers through an asynchronous callback. Many methods delegate to DeviceImpl through
 * ReslutCallback, where onAction resolves the Promise with DeviceImpl's result string and onError
 * rejects it. The OTA methods hand the Promise straight to DeviceAgent. The Bluetooth path runs in
 * order: discoverBLDevices scans, subBindBLDev logs the sub-device in, and on success it calls
 * bindBLDev to bind the device to the account. The methods that build their own reply send a JSON
 * string with a code field, so some failures reach JS as a resolved code -1 rather than a
 * rejection.
 */
package com.dravavia.smart.modules.device;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.aliyun.alink.linksdk.tmp.TmpSdk;
import com.aliyun.alink.linksdk.tmp.api.OutputParams;
import com.aliyun.alink.linksdk.tmp.extbone.BoneSubDeviceService;
import com.aliyun.alink.linksdk.tmp.listener.IDevListener;
import com.aliyun.alink.linksdk.tmp.service.DevService;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.bull.iotweb.utlis.GNSmartLog;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.dravavia.smart.listener.ReslutCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext mContext;
    /**
     * Built once per module instance from the React context; its calls report back through
     * ReslutCallback, which this class maps onto the JS Promise.
     */
    private DeviceImpl mDeviceImpl;
    /**
     * The OTA calls pass it the JS Promise itself, so this class adds no callback of its own on
     * that path.
     */
    private DeviceAgent deviceAgent;

    private static String TAG = "DeviceModule===" ;
    public DeviceModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        mDeviceImpl = new DeviceImpl(mContext);
        deviceAgent = new DeviceAgent();
    }

    @Override
    public String getName() {
        // JavaScript finds this module by this string, so renaming it breaks every JS caller, even
        // though the Java class is DeviceModule.
        return "DeviceAgent";
    }

    @ReactMethod
    public void getProductDetail(String productKey, Promise promise){
    }

    @ReactMethod
    public  void  getCategoryList(Promise promise){


        mDeviceImpl.getCategoryList();



    }

    @ReactMethod
    public void discoverBLDevices(int timerOut) {
        // 开始扫描设备，结果回调不做处理
        TmpSdk.getDeviceManager().discoverDevices(null, timerOut, new IDevListener() {
            @Override
            public void onSuccess(Object o, OutputParams outputParams) {

            }

            @Override
            public void onFail(Object o, ErrorInfo errorInfo) {

            }
        });
    }

    /**
     * 蓝牙添加设备 ---> 连接上线
     *
     * @param productKey 产品的key
     * @param mac        设备的 mac 或 address
     * @param promise     RN回传对象
     */
    @ReactMethod
    public void subBindBLDev(String productKey, String mac , Promise promise) {
        ALog.e(TAG, "开始云端上线操作  ===mac===" + mac);
        // Each login keeps its own flag, so only the first callback of this call is handled and
        // overlapping calls do not share it.
        final AtomicBoolean received = new AtomicBoolean(false);
        DevService.subDeviceAuthenLogin(productKey, mac, new DevService.ServiceListener() {
            @Override
            public void onComplete(boolean status, Object bundles) {
                ALog.e(TAG, "subDeviceAuthenLogin onComplete connect result: status:" + status + " bundle:" + bundles);
                // 只处理第一次回调
                if (!received.compareAndSet(false, true)){return;}
                // This object is built up front but is only filled on the failure branch; on the
                // success branch, bindBLDev builds and sends the reply.
                JSONObject jsonObject = new JSONObject();
                try {
                    // Success needs both a true status and a Map bundle; a true status with any
                    // other bundle type still takes the failure reply, resolved with code -1.
                    if (status && bundles instanceof Map) {
                        //设备上线成功之后会回调，bundle中的内容是需要的数据,例如deviceName，productKey等
                        Map map = (Map) bundles;
                        // These bundle keys must be present. A missing key throws here, and the
                        // catch below rejects the promise.
                        String  devName = map.get("bundlekey_devicename").toString();//设备名称
                        String  pk = map.get("bundlekey_productkey").toString();// Product Key
                        // The same promise is handed on, and bindBLDev settles it once the bind
                        // request returns, so this listener must not resolve it as well.
                        bindBLDev(pk,devName,promise);
                    } else {
                        jsonObject.put("code",-1);
                        jsonObject.put("message","设备添加失败,请靠近蓝牙或重启设备");
                        //设备上线失败回调
                        promise.resolve(jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike the status failure above, which resolves with code -1, an exception
                    // here rejects, so JS has to handle both kinds of failure.
                    promise.reject("-1", e.toString());
                }
            }
        });

    }

    /**
     * 绑定设备的方法
     * <p>
     * 温馨提示：在接入蓝牙设备时使用
     */
    @ReactMethod
    public void bindBLDev(String pKey,String devName, Promise promise) {

        // The callback is built first and then used by the send at the end of the method; in this
        // method every reply is resolved, with code 0 for a bound device and -1 otherwise.
        IoTCallback callback = new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                JSONObject jsonObject = new JSONObject();
                try {

                    jsonObject.put("code",-1);
                    // If e.getMessage() is null, org.json's put leaves the message key out, so the
                    // reply can then hold only code.
                    jsonObject.put("message",e.getMessage());
                    promise.resolve(jsonObject.toString());
                }catch (JSONException ex){
                    ex.printStackTrace();
                }

                GNSmartLog.dt("绑定用户失败==Failure==" + e.getMessage());

            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                JSONObject jsonObject = new JSONObject();
                // Only response code 200 counts as bound; the response data is taken as the new
                // iotId through toString, giving for example
                // {"code":0,"deviceName":...,"productKey":...,"iotId":...}.
                if (ioTResponse.getCode() == 200) {
                    String iotId = ioTResponse.getData().toString();
                    try {

                        jsonObject.put("code",0);
                        jsonObject.put("deviceName",devName);
                        jsonObject.put("productKey",pKey);
                        jsonObject.put("iotId",iotId);
                        //绑定成功回调
                          promise.resolve(jsonObject.toString());
                    }catch (JSONException ex){
                        ex.printStackTrace();
                    }


                    GNSmartLog.dt("绑定用户成功" + jsonObject);
                    // This runs after the promise is resolved and passes the same JSON object, so
                    // the sub-device service gets the name, product key and iotId that JS
                    // received.
                    new BoneSubDeviceService().notifySubDeviceBinded(jsonObject, null);
                } else {

                    try {

                        jsonObject.put("code",-1);
                        // For a non-200 response, JS gets only the localized message; the numeric
                        // code goes only to the log line below.
                        jsonObject.put("message",ioTResponse.getLocalizedMsg());
                        promise.resolve(jsonObject.toString());
                    }catch (JSONException ex){
                        ex.printStackTrace();
                    }
                    GNSmartLog.dt("绑定用户失败==code==" + ioTResponse.getCode());
                }
            }
        };
        // The bind request uses iotAuth and API version 1.0.3, and its two params name the device
        // that the Bluetooth login reported.
        String api = "/awss/time/window/user/bind";
        Map<String, Object> map = new HashMap<>();
        map.put("deviceName",devName);
        map.put("productKey", pKey);
        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setApiVersion("1.0.3")
                .setAuthType("iotAuth")
                .setPath(api)
                .setParams(map)
                .build();

        // A new client is fetched on each call, and send returns at once, so this method ends
        // before the bind completes and the callback above settles the promise.
        new IoTAPIClientFactory().getClient().send(ioTRequest, callback);
    }




    /**
     * 网关设备入网权限
     */
    @ReactMethod
    public void gatewayMultiPermit( String gatewayId,
                                    ReadableArray deviceList,
                                    int duration, Promise promise){


        // The bridged array is parsed from its toString text into a fastjson JSONArray, the form
        // that DeviceImpl.permit takes.
        JSONArray params = JSON.parseArray(deviceList.toString());

        GNSmartLog.dt("允许子设备入网 params:" + params.toJSONString());
        // gatewayId and duration are passed through unchanged, and the result string from
        // DeviceImpl reaches JS as is.
        mDeviceImpl.permit(gatewayId,params, duration, new ReslutCallback() {
            @Override
            public void onAction(String result) {
                GNSmartLog.dt("允许子设备入网调用成功:" + result);
                promise.resolve(result);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                    GNSmartLog.dt("允许子设备入网 onError:" + errorMessage);
                    // DeviceImpl's errorCode becomes the JS rejection code, so JS sees whatever
                    // code DeviceImpl reports.
                    promise.reject(errorCode, errorMessage);
            }
        });

    }

    /**
     * wifi设置配置
     */
    @ReactMethod
    public  void  startConfigNet(String productKey, String deviceName, String mode, String filterValue, int time, String iotToken, Promise promise ) {


        // onAction settles the promise with DeviceImpl's result string as is; onError rejects it.
        mDeviceImpl.startAddDevice(productKey, deviceName, mode, filterValue, time, iotToken, new ReslutCallback() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                promise.reject(errorCode, errorMessage);

            }
            @Override
            public void onAction(String result) {

                    promise.resolve(result);
            }
        });



    }


    /**
     * 绑定(配网成功)
     */
    @ReactMethod
    public  void  bindOnPK(String name,String productKey,Promise promise){

        // The argument order flips here: JS passes name first, but bindOnToken takes productKey
        // first.
        mDeviceImpl.bindOnToken(productKey,name,new ReslutCallback() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                promise.reject(errorCode, errorMessage);

            }

            @Override
            public void onAction(String result) {
                promise.resolve(result);

            }
        });

    }


    /**
     * 绑定子设备
     */
    @ReactMethod
    public  void  bindSubDev(String gatewayIotId, String subDeviceIotId,Promise promise){
        // The gateway-then-sub-device order is kept when passing to DeviceImpl, as in unBindSubDev
        // and removeTopo.
        mDeviceImpl.bindSubDev(gatewayIotId,subDeviceIotId,new ReslutCallback() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                promise.reject(errorCode, errorMessage);
            }

            @Override
            public void onAction(String result) {

                promise.resolve(result);
            }
        });

    }


    /**
     * 解绑子设备
     */

    @ReactMethod
    public  void  unBindSubDev(String gatewayIotId, String subDeviceIotId,Promise promise){
        // Same pass-through as bindSubDev, except that the call goes to DeviceImpl's unbind.
        mDeviceImpl.unBindSubDev(gatewayIotId,subDeviceIotId,new ReslutCallback() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                promise.reject(errorCode, errorMessage);

            }

            @Override
            public void onAction(String result) {

                promise.resolve(result);
            }
        });

    }

    @ReactMethod
    public  void  removeTopo(String gatewayIotId, String subDeviceIotId,Promise promise){

        // The pair goes to removeTopo unchanged, and the callbacks map onto the promise as in the
        // other gateway methods.
        mDeviceImpl.removeTopo(gatewayIotId,subDeviceIotId,new ReslutCallback() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                promise.reject(errorCode, errorMessage);
            }

            @Override
            public void onAction(String result) {
                promise.resolve(result);

            }
        });

    }

    @ReactMethod
    public  void getSpacetags(Promise promise){


    }


    @ReactMethod
    public  void  getUserBindDevs(int query, int pageSize ,String spacetags, String spaceId,Promise promise){
        // The account's bound devices, page query of pageSize: {"code":200,"data":{total, data:[...]}}.
        IoTRequest request = new IoTRequestBuilder().setAuthType("iotAuth").setPath("/uc/listBindingByAccount")
                .setApiVersion("1.0.2").addParam("pageNo", query).addParam("pageSize", pageSize).build();
        // Only query and pageSize go into the request, sent as pageNo and pageSize; a fresh API
        // client is fetched for this call.
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // Only a transport failure rejects; any server response, including a non-200 code,
                // resolves, so JS must check code.
                promise.reject("-1", e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                try {
                    // The reply is rebuilt as {code, message, data} from the response, so a 200
                    // reply looks like {"code":200,"message":...,"data":{...}}.
                    promise.resolve(new JSONObject().put("code", response.getCode()).put("message", response.getMessage())
                            .put("data", response.getData()).toString());
                } catch (JSONException e) {
                    // This is reached only if building the reply JSON fails, and it then rejects
                    // with code "-1".
                    promise.reject("-1", e.getMessage());
                }
            }
        });
    }



    /**
     * 解绑用户
     */
    @ReactMethod
    public  void  unBindDev(String iotId,Promise promise){

        // The result string from requestUnbind passes to JS unchanged, and its error code becomes
        // the rejection code.
        mDeviceImpl.requestUnbind(iotId, new ReslutCallback() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                promise.reject(errorCode,errorMessage);
            }

            @Override
            public void onAction(String result) {

                promise.resolve(result);
            }
        });
    }


    /**
     * OTA
     */
    @ReactMethod
    public  void  queryOTAStatus(String iotId,Promise promise){

        // The promise goes to DeviceAgent, which answers JS; no reply is built here.
        deviceAgent.queryWifiOTAStatus(iotId,promise);

    }


    @ReactMethod
    public  void  queryOTAProgress(String iotId, String version,Promise promise){

        // The target version is passed along with iotId, so the progress query covers that
        // specific version.
        deviceAgent.queryOTAProgress(iotId,version,promise);

    }




    /**
     * OTA升级
     */

    @ReactMethod
    public  void  startUpgrade(String iotId,Promise promise){

        // As with the status query, DeviceAgent receives the promise and answers JS.
        deviceAgent.startWifiUpgrade(iotId,promise);
    }


    @ReactMethod
    public  void  stopUpgrade(String iotId, String version,Promise promise){

        // Stopping also takes the version, unlike startUpgrade, which needs only iotId.
        deviceAgent.stopWifiUpgrade(iotId,version,promise);
    }


    /**
     * 获取额外属性
     */
    @ReactMethod
    public  void  getDevExProperty(String iotId, String propertyName,Promise promise){

    }


    @ReactMethod
    public  void  setDevExProperty(String iotId, String propertyName, String value,Promise promise){

    }







}
