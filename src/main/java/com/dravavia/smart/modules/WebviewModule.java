/*
 * Opens an in-app web page from JavaScript. openWebview validates the URL, then starts
 * WebViewActivity with the url and title passed as intent extras.
 */
package com.dravavia.smart.modules;

import android.content.Intent;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.dravavia.smart.webview.WebViewActivity;

public class WebviewModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext mContext;
    public WebviewModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return "WebviewAgent";
    }

    @ReactMethod
    public void openWebview(String url,String title){
        // A null, empty or whitespace-only URL shows a long toast and returns without opening
        // anything.
        if(url==null||url.trim().length()==0){
            Toast.makeText(mContext,"url地址有误", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent=new Intent(mContext,WebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);

    }

}
