package com.dravavia.link;

/**
 * 说明：广播接口回调
 */

public interface GnLinkCallBack {
    /**
     * 配网成功
     */
    void onSuccess(int ConfigTime, String StatusLight, String StatusVoice,String STATUSMAX);
    /**
     * 配网失败
     * @param errorcode   错误类型码
     * @param exc   错误说明
     */
    void onFailure(int errorcode, String exc);
}
