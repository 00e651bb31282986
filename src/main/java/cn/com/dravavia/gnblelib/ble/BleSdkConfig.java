/*
 * Fluent settings object handed to BleLibSDK.init, where every setter except setAppConfigUrl
 * returns this so calls can chain. Its defaults give the "dev" environment and relative endpoint
 * paths, which init copies into LanSDKConstant together with the log flag. init does not read
 * iHttp or baseUrl, so they are only held here for other code to fetch.
 */
package cn.com.dravavia.gnblelib.ble;

import cn.com.dravavia.gnblelib.http.IHttp;

public class BleSdkConfig {

    private boolean isOpenLog;  // 是否输出打印蓝牙日志
    private IHttp iHttp;
    private String baseUrl;
    /**
     * init applies env only when non-empty, so setEnv("") or setEnv(null) leaves the previously
     * set environment in effect.
     */
    private String env = "dev";
    private String confirmRandomUrl = "v1/ble/confirmRandom";
    private String confirmDeviceUrl = "v1/ble/confirmDevice";
    private String bindDeviceUrl = "v2/devices";
    /**
     * Holds one %s format slot, so it needs exactly one argument when formatted.
     */
    private String otaDifferential = "v1/ota/devices/%s/abupAuthcode";
    private String appConfigUrl="/v1/app-configs";

    public boolean getIsOpenLog() {
        return isOpenLog;
    }

    public BleSdkConfig setIsOpenLog(boolean isOpenLog) {
        this.isOpenLog = isOpenLog;
        return this;
    }

    public IHttp getIHttp() {
        return iHttp;
    }

    public BleSdkConfig setIHttp(IHttp iHttp) {
        this.iHttp = iHttp;
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public BleSdkConfig setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public String getConfirmRandomUrl() {
        return confirmRandomUrl;
    }

    public BleSdkConfig setConfirmRandomUrl(String confirmRandomUrl) {
        this.confirmRandomUrl = confirmRandomUrl;
        return this;
    }

    public String getConfirmDeviceUrl() {
        return confirmDeviceUrl;
    }

    public BleSdkConfig setConfirmDeviceUrl(String confirmDeviceUrl) {
        this.confirmDeviceUrl = confirmDeviceUrl;
        return this;
    }

    public String getBindDeviceUrl() {
        return bindDeviceUrl;
    }

    public String getEnv() {
        return env;
    }

    public BleSdkConfig setEnv(String env) {
        this.env = env;
        return this;
    }

    public String getOtaDifferential() {
        return otaDifferential;
    }

    public BleSdkConfig setOtaDifferential(String otaDifferential) {
        this.otaDifferential = otaDifferential;
        return this;
    }

    public BleSdkConfig setBindDeviceUrl(String bindDeviceUrl) {
        this.bindDeviceUrl = bindDeviceUrl;
        return this;
    }

    public String getAppConfigUrl() {
        return appConfigUrl;
    }

    /**
     * Returns void, so it must be called separately or last in a chain of setters.
     */
    public void setAppConfigUrl(String appConfigUrl) {
        this.appConfigUrl = appConfigUrl;
    }
}
