/*
 * Controls one IoT device for its callers through a PanelDevice, plus one cloud API call.
 * initDevice must run first: it creates the panel device and remembers the iotId, and each other
 * panel method returns without calling back while no device exists. Results reach the
 * ReslutCallback as strings, and panel failures are reported with code "100". thingSetProperties
 * is separate: it sends an HTTPS request with its own iotId and needs no panel device.
 */
package com.dravavia.smart.modules.control;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.blankj.utilcode.util.NetworkUtils;
import com.bull.iotweb.utlis.GNSmartLog;
import com.bull.iotweb.utlis.ToastTool;
import com.dravavia.smart.listener.ReslutCallback;

public class ControlImpl {

    private Context mContext;
    /**
     * Replaced, together with mIotId, on every initDevice call, so later calls act on the device
     * initialised last.
     */
    private PanelDevice mPanelDevice;
    private String mIotId;

    public ControlImpl(Context context){
        mContext = context;
    }

    /**
     * A successful init reports {"code":200,"message":""}; a failed one reports onError("100","")
     * and ignores the data the panel returned.
     */
    public void initDevice(String iotId, final ReslutCallback callback){
        mPanelDevice = new PanelDevice(iotId);
        mIotId = iotId;
        mPanelDevice.init(mContext, new IPanelCallback(){

            @Override
            public void onComplete(boolean value, Object data) {
                JSONObject object = new JSONObject();
                if(value){
                    object.put("code",200);
                    object.put("message","");
                    callback.onAction(object.toJSONString());
                }else {
                    callback.onError("100","");
                }
            }
        });
    }

    public void getDevStatus(final ReslutCallback callback){
        if(mPanelDevice == null){
            return;
        }

        // The success flag is ignored, so the panel's data is cast to String and passed to
        // onAction even when the call failed.
        mPanelDevice.getStatus(new IPanelCallback(){

            @Override
            public void onComplete(boolean value, Object data) {
                callback.onAction((String)data);
            }
        });
    }

    public void getProperties(final ReslutCallback callback){
        if(mPanelDevice == null){
            return;
        }

        // Like getDevStatus, this passes the panel's data to onAction whatever the success flag
        // is.
        mPanelDevice.getProperties(new IPanelCallback(){

            @Override
            public void onComplete(boolean value, Object data) {
                callback.onAction((String)data);
            }
        });
    }

    public void setProperties(String  items, final ReslutCallback callback){
        // The network check runs before anything else; without a connection the user sees a toast
        // and the callback is never called.
        if(!NetworkUtils.isConnected()){
            ToastTool.showMessage(mContext, "当前网络不可用，请检查网络");
            return;
        }
        if(mPanelDevice == null){
            return;
        }

        // The items text must parse as a JSON object; for example iotId "abc" and items
        // {"powerstate":1} give {"iotId":"abc","items":{"powerstate":1}}.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("iotId",mIotId);
        jsonObject.put("items",JSON.parseObject(items));

        GNSmartLog.d("setProperties: "+ JSON.parseObject(items));
        mPanelDevice.setProperties(jsonObject.toJSONString(), new IPanelCallback(){

            @Override
            public void onComplete(boolean b, Object o) {
                if(b){
                    callback.onAction((String)o);
                    GNSmartLog.d("setProperties callback: "+ o);
                } else {
                    callback.onError("100","控制失败");
                }
            }
        });
    }

    public void invokeService(String input, final ReslutCallback callback){
        if(mPanelDevice == null){
            return;
        }
        // Input must be a JSON object. iotId is always overwritten; args default to an empty
        // object when the caller gives none.
        JSONObject inputJson = JSON.parseObject(input);
        inputJson.put("iotId",mIotId);
        // For example, input {"identifier":"x"} becomes
        // {"identifier":"x","iotId":mIotId,"args":{}}.
        if (!inputJson.containsKey("args")) inputJson.put("args",new JSONObject());

        GNSmartLog.d("invokeService: "+ inputJson.toJSONString());
        mPanelDevice.invokeService(inputJson.toJSONString(), new IPanelCallback(){
            @Override
            public void onComplete(boolean b, Object o) {
                if(b){
                    callback.onAction((String)o);
                    // Logs the request that was sent, not the panel's response.
                    GNSmartLog.d("invokeService callback: "+ inputJson.toJSONString());
                } else {
                    callback.onError("100","控制失败");
                }
            }
        });
    }

    public void subAllEvent(final ReslutCallback callback){
        if(mPanelDevice == null){
            return;
        }

        // Every event notification calls onAction with its payload cast to String, so the callback
        // can fire many times; the second argument is passed as null.
        mPanelDevice.subAllEvents(new IPanelEventCallback(){

            @Override
            public void onNotify(String s, String s1, Object o) {
                callback.onAction((String) o);
            }
        }, null);
    }

    /**
     * 控制设备
     */
    public void thingSetProperties(String iotId, String items, final ReslutCallback callback) {
        // Builds a cloud request with iotAuth authentication on path /thing/properties/set at API
        // version 1.0.2, and passes the items string through unparsed.
        IoTRequest request = new IoTRequestBuilder().setAuthType("iotAuth")
                .setScheme(Scheme.HTTPS).setPath("/thing/properties/set").setApiVersion("1.0.2")
                .addParam("iotId", iotId).addParam("items", items).build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                /* 请求失败 */
                e.printStackTrace();
                callback.onError("-1",e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                /* 解析，根据情况查看使用{@link IoTResponse#getData()} /{@link IoTResponse#getCode()} / {@link IoTResponse#getMessage()} */
                JSONObject object = new JSONObject();
                // Any HTTP response goes to onAction, even one with an error code: code 200
                // becomes a fixed object with empty data and message, and any other code carries
                // the response's code and message. Only a transport failure reaches onError, with
                // code "-1".
                if(response.getCode() == 200){
                    object.put("code",200);
                    object.put("data","");
                    object.put("message","");
                }else {
                    object.put("code",response.getCode());
                    object.put("message",response.getMessage());
                }
                callback.onAction(object.toJSONString());
            }
        });
    }
}
