// Stand-in for Aliyun OpenAccount, com.alibaba.sdk.android.openaccount (not served): the vendor's sign-in service.
package com.alibaba.sdk.android.openaccount.callback;

public interface LoginCallback {
    void onSuccess(Object session);

    void onFailure(int code, String msg);
}
