// Stand-in for Aliyun OpenAccount, com.alibaba.sdk.android.openaccount (not served): the vendor's sign-in service.
package com.alibaba.sdk.android.openaccount;

public class OpenAccountSDK {
    private static final OpenAccountService SERVICE = new OpenAccountService();

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        return type.isInstance(SERVICE) ? (T) SERVICE : null;
    }
}
