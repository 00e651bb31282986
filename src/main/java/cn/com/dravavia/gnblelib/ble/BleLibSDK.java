/*
 * Sets up the SDK for the whole process. init stores the Application in a static field and copies
 * endpoint paths from a BleSdkConfig into LanSDKConstant statics. It then builds the global Ble
 * options with fixed service, write and notify UUIDs. A null app leaves everything untouched. A
 * null config stores the app but skips both the endpoint copy and Ble creation.
 */
package cn.com.dravavia.gnblelib.ble;

import android.app.Application;
import android.text.TextUtils;

import cn.com.dravavia.gnblelib.basic.LanSDKConstant;
import cn.com.heaton.blelibrary.ble.Ble;

import java.util.UUID;

public class BleLibSDK {
    private static BleLibSDK bleLibSDK;
    public static Application application;

    /**
     * Creates the instance lazily on first call, without locking; the class keeps all its state in
     * static fields, so the instance itself carries none.
     */
    public static BleLibSDK getInstance() {
        if (bleLibSDK == null) {
            bleLibSDK = new BleLibSDK();
        }
        return bleLibSDK;
    }

    public static Application getApplication(){
        return  application;
    }

    /**
     * 初始化SDK配置
     * @param bleSdkConfig
     */
    public static void init(Application app, BleSdkConfig bleSdkConfig){
        if (app == null)
            return ;
        application = app;
        if (bleSdkConfig == null)
            return;
        LanSDKConstant.CONFIRM_RANDOM_URL = bleSdkConfig.getConfirmRandomUrl();
        LanSDKConstant.CONFIRM_DEVICE_URL = bleSdkConfig.getConfirmDeviceUrl();
        LanSDKConstant.BIND_DEVICE_URL = bleSdkConfig.getBindDeviceUrl();
        LanSDKConstant.APP_CONFIG_URL = bleSdkConfig.getAppConfigUrl();
        // An empty or null env or OTA path keeps the existing LanSDKConstant value, while the four
        // URLs above are copied as given, even when null.
        if (!TextUtils.isEmpty(bleSdkConfig.getEnv()))
            LanSDKConstant.ENV = bleSdkConfig.getEnv();
        if (!TextUtils.isEmpty(bleSdkConfig.getOtaDifferential()))
            LanSDKConstant.OTA_DIFFERENTIAL = bleSdkConfig.getOtaDifferential();

        //是否开启BLE的日志和错误异常
        Ble.options().setLogBleEnable(bleSdkConfig.getIsOpenLog())//设置是否输出打印蓝牙日志
                .setThrowBleException(true) //设置是否抛出蓝牙异常
                .setLogTAG("GNSmart_BLE") //设置全局蓝牙操作日志TAG
                .setAutoConnect(false) //全局设置自动连接
                .setFilterScan(false)
                .setConnectFailedRetryCount(5)
                .setConnectTimeout(30*1000)
                .setScanPeriod(15 *1000)
                .setUuidService(UUID.fromString("0000feb3-0000-1000-8000-00805f9b34fb"))
                .setUuidWriteCha(UUID.fromString("0000fed5-0000-1000-8000-00805f9b34fb"))
                .setUuidNotify(UUID.fromString("0000fed6-0000-1000-8000-00805f9b34fb"))
                .create(application);//以上设置为全局默认配置
    }
}
