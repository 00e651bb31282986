// Stand-in for iFlytek MSC speech (com.iflytek.cloud, not served; a speech cloud with native code).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
