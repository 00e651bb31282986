/*
 * Bridges a mobile messaging channel to React Native JavaScript, exposed to JS under the name
 * "ChannelAgent". The constructor registers a downstream listener and a connection listener on the
 * shared MobileChannel instance, and sets a push-receiver callback. Incoming messages and push
 * notifications are sent to JS as "PUSH_EVENT" device events, except topology-add status messages,
 * which go to a one-shot static listener. publish, subscrbie and unSubscrbie wrap channel requests
 * in promises, while appConnect re-registers the listeners and starts the connection.
 */
package com.dravavia.smart.modules.channel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileConnectListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileRequestListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileSubscrbieListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectConfig;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectState;
import com.bull.iotweb.utlis.GNSmartLog;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.dravavia.smart.aep.sdk.EnvConfigure;
import com.dravavia.smart.aep.sdk.receiver.PushReceiver;
import com.dravavia.smart.listener.PushAddListner;
import com.dravavia.smart.listener.PushListner;

public class ChannelModule extends ReactContextBaseJavaModule {

    private final String TAG = "ChannelAgent";
    /**
     * Holds the most recent state delivered to connectListener, overwritten on every change.
     */
    private MobileConnectState mMobileConnectState;
    private int mCurrentSubSinTopicBtnSta = 0;
    private ReactApplicationContext mContext;
    /**
     * Static, so it is shared by every module instance; it is set through setAddListener and
     * cleared after its first delivery.
     */
    private static PushAddListner mAddListener;

    /**
     * shouldHandle returns true, so every topic reaches onCommand.
     */
    private IMobileDownstreamListener listener = new IMobileDownstreamListener () {
        @Override
        public boolean shouldHandle(String topic) {
            return true;
        }
        @Override
        public void onCommand(String topic, String data) {
            GNSmartLog.dt("接收到Topic = "+topic+", data="+data);
            // A status message on this topic goes only to the pending add listener, and is never
            // emitted to JS. Clearing the listener makes it one-shot: later status messages are
            // dropped until setAddListener is called again.
            if (topic.equals("/thing/topo/add/status")){
                if(mAddListener != null && data != null){
                    mAddListener.onNotification(data);
                    mAddListener = null;
                }
            } else {
                // Wraps the message for JS, with data parsed as a JSON object, for example topic
                // "/a" and data {"x":1} become {"topic":"/a","data":{"x":1}}.
                JSONObject object = new JSONObject();
                object.put("topic",topic);
                JSONObject jsonObject = JSON.parseObject(data);
                object.put("data",jsonObject);
                // Emitted as a JSON string, while push notifications are emitted as a map on the
                // same event, so JS listeners must handle both shapes.
                sendOTATransMisson(mContext,object.toJSONString());
            }
        }
    };

    /**
     * Records each state change and logs the four named states; any other state is only stored.
     */
    private IMobileConnectListener connectListener =  new IMobileConnectListener() {
        @Override
        public void onConnectStateChange(MobileConnectState state) {
            mMobileConnectState = state;
            if (MobileConnectState.CONNECTED == state) {
                GNSmartLog.dt( "ChannelAgent" + "mobileConnectState=MobileConnectState.CONNECTED " + state);
            } else if (MobileConnectState.DISCONNECTED == state) {
                GNSmartLog.dt( "ChannelAgent" + "mobileConnectState=MobileConnectState.DISCONNECTED " + state);
            } else if (MobileConnectState.CONNECTING == state) {
                GNSmartLog.dt( "ChannelAgent" + "mobileConnectState=MobileConnectState.CONNECTING " + state);
            } else if (MobileConnectState.CONNECTFAIL == state) {
                GNSmartLog.dt( "ChannelAgent" + "mobileConnectState=MobileConnectState.CONNECTFAIL " + state);
            }
        }
    };

    public ChannelModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        // Registering here means downstream messages can reach JS before appConnect is called.
        MobileChannel.getInstance().registerDownstreamListener(true, listener);
        MobileChannel.getInstance().registerConnectListener(true, connectListener);

        // The push receiver holds a single static callback, so creating another module instance
        // replaces this one.
        PushReceiver.setOnNotification(new PushListner() {
            @Override
            public void onNotification(String message) {
                WritableMap map = Arguments.createMap();
                map.putString("data",message);
                // A push message is emitted as a map {"data": message}, unlike the string payload
                // from onCommand.
                sendOTATransMisson(reactContext,map);
            }
        });
    }

    /**
     * Replaces any pending listener, so only the most recently set one receives the next
     * topology-add status.
     */
    static public void setAddListener(PushAddListner addListener){
        mAddListener = addListener;
    }

    @Override
    public String getName() {
        return "ChannelAgent";
    }

    /**
     * Resolves with the channel's success string; on failure, rejects with the numeric error code
     * turned into a string, plus the error message.
     */
    @ReactMethod
    public void publish(String topic,String message, Promise promise) {
        MobileChannel.getInstance().ayncSendPublishRequest(topic, message, new IMobileRequestListener() {
            @Override
            public void onSuccess(String s) {
                promise.resolve(s);
            }

            @Override
            public void onFailure(AError error) {
                promise.reject(String.valueOf(error.getCode()), error.getMsg());
            }
        });
    }

    @ReactMethod
    public void subscrbie(String topic, Promise promise) {
        MobileChannel.getInstance().subscrbie(topic, new IMobileSubscrbieListener() {
            @Override
            public boolean needUISafety() {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                promise.resolve(s);
            }

            @Override
            public void onFailed(String s, AError error) {
                promise.reject(String.valueOf(error.getCode()), error.getMsg());
            }
        });
    }

    @ReactMethod
    public void unSubscrbie(String topic, Promise promise) {
        MobileChannel.getInstance().unSubscrbie(topic, new IMobileSubscrbieListener() {
            @Override
            public boolean needUISafety() {
                return false;
            }
            @Override
            public void onSuccess(String s) {
                promise.resolve(s);
            }

            @Override
            public void onFailed(String s, AError error) {
                promise.reject(String.valueOf(error.getCode()), error.getMsg());
            }
        });

    }

    /**
     * Takes no promise, so JS learns the outcome only through the connection state that
     * connectListener records and logs.
     */
    @ReactMethod
    public void appConnect() {
        // Both listeners are unregistered first so the re-registration below does not leave
        // duplicate listeners.
        MobileChannel.getInstance().unRegisterConnectListener(connectListener);
        MobileChannel.getInstance().unRegisterDownstreamListener(listener);
        MobileConnectConfig config = new MobileConnectConfig();
        // The app key comes from the environment configuration entry "KEY_APPKEY".
        config.appkey = EnvConfigure.getEnvArg("KEY_APPKEY");
        MobileChannel.getInstance().
                startConnect(mContext, config, connectListener);
        MobileChannel.getInstance().registerDownstreamListener(true, listener);
    }
    /**
     * 透传数据
     *
     * @param aepMessage 透传消息
     */
    private void sendOTATransMisson(ReactApplicationContext reactContext,Object aepMessage) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("PUSH_EVENT", aepMessage);
    }


}
