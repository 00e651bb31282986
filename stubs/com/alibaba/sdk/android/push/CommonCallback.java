// Stand-in for Aliyun mobile push (com.aliyun.ams:alicloud-android-push, not served): result callback.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
