/*
 * Bridges JavaScript HTTP calls to a shared HttpAgent. request dispatches on the method string to
 * the agent's get, post, put or delete, and upload sends a file path. Each settles the JS Promise
 * from the agent's asynchronous callback. Both the success and the failure callbacks resolve the
 * promise with the agent's message, so the only rejection is for an unrecognized method.
 */
package com.dravavia.smart.modules;

import com.bull.iotweb.agent.http.HttpAgent;
import com.bull.iotweb.callback.AgentCallback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;

import java.util.HashMap;

public class HttpModule extends ReactContextBaseJavaModule {


    private ReactApplicationContext mContext;
    /**
     * Fetched once per module from HttpAgent.getAgent() and reused by every request.
     */
    private HttpAgent mHttpAgent;

    public HttpModule(ReactApplicationContext reactContext){
        super(reactContext);
        mContext = reactContext;
        mHttpAgent = HttpAgent.getAgent();
    }

    /**
     *
     * @param method
     * headers:{
     *     'content-type'=>'application/json'
     * }
     * body:json
     * @param url
     */
    @ReactMethod
    public void request(String method, String url, String contentType,ReadableMap headers, String body, final Promise promise) {


        // The match is exact and case-sensitive, so "get" or "Get" falls through to the rejection
        // at the end.
        if(method.equals("GET")){
            HashMap map=null;
            // Headers are optional. When they are absent, null is handed to the agent instead of
            // an empty map.
            if(headers!=null){

                ReadableNativeMap nativeMap= (ReadableNativeMap) headers;
                map= nativeMap.toHashMap();
            }

            mHttpAgent.get(url, map, new AgentCallback<String>() {
                @Override
                public void onSuccess(String msg) {
                    promise.resolve(msg);
                }

                @Override
                public void onFailure(String msg) {
                    // Failure resolves instead of rejecting, so the JS caller receives the failure
                    // text through the same then path as a success body.
                    promise.resolve(msg);
                }
            });
        } else if(method.equals("POST")){

            HashMap map=null;
            if(headers!=null){

                ReadableNativeMap nativeMap= (ReadableNativeMap) headers;
                map= nativeMap.toHashMap();
            }

            // POST is the only branch that forwards contentType along with the headers and body.
            mHttpAgent.post(url, contentType, map, body, new AgentCallback<String>() {
                @Override
                public void onSuccess(String msg) {
                    promise.resolve(msg);
                }

                @Override
                public void onFailure(String msg) {
                    promise.resolve(msg);
                }
            });
        } else if(method.equals("PUT")){

            // PUT forwards only url and body. The caller's headers and contentType are not passed.
            mHttpAgent.put(url, body, new AgentCallback<String>() {
                @Override
                public void onSuccess(String msg) {
                    promise.resolve(msg);
                }

                @Override
                public void onFailure(String msg) {
                    promise.resolve(msg);
                }
            });
        } else if(method.equals("DELETE")){
            // DELETE sends the url alone.
            mHttpAgent.delete(url, new AgentCallback<String>() {
                @Override
                public void onSuccess(String msg) {
                    promise.resolve(msg);
                }

                @Override
                public void onFailure(String msg) {
                    promise.resolve(msg);
                }
            });
        } else {
            // Rejects with code "-1" and names the method; for example, PATCH yields "unsupported
            // method PATCH".
            promise.reject("-1", "unsupported method " + method);
        }

    }

    @ReactMethod
    public void upload(String filePath,final Promise promise) {

        // As in request, both callbacks resolve, so upload failures also arrive as a resolved
        // message.
        mHttpAgent.upload(filePath, new AgentCallback<String>() {
            @Override
            public void onSuccess(String msg) {
                promise.resolve(msg);
            }

            @Override
            public void onFailure(String msg) {
                promise.resolve(msg);
            }
        });

    }







    @Override
    public String getName() {
        // JavaScript looks this module up as NativeModules.HttpAgent.
        return "HttpAgent";
    }
}
