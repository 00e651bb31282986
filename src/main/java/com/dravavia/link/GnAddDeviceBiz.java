/*
 * Drives device provisioning for an IAddDeviceListener in two calls: startAddDevice stores the
 * listener and DeviceInfo and at once reports a passing pre-check and prepare step with code 200.
 * toggleProvision then reads those stored fields to build GnLinkParams and starts GnLinkManager,
 * whose callback becomes onProvisionedResult. stopAddDevice stops the link with a callback that
 * ignores both outcomes.
 */
package com.dravavia.link;

import android.content.Context;

import com.dravavia.constant.DCErrorCode;
import com.dravavia.listener.IAddDeviceListener;
import com.dravavia.utils.LogUtils;

/**
 * 说明：调用添加设备的业务类
 * 【1 、初始化业务类->2、开始添加设备】
 */

public class GnAddDeviceBiz {
    private final String TAG = "";
    private IAddDeviceListener iAddDeviceListener;
    private static GnAddDeviceBiz gnAddDeviceBiz;
    private DeviceInfo deviceInfo;

    public GnAddDeviceBiz() {

    }

    /**
     * Returns a shared instance built on the first call; the public constructor still allows other
     * instances.
     */
    public static GnAddDeviceBiz getInstence() {
        if (gnAddDeviceBiz == null) {
            gnAddDeviceBiz = new GnAddDeviceBiz();
        }
        return gnAddDeviceBiz;
    }

    /**
     * 开始添加设备
     * @param iAddDeviceListener  添加设备的接口
     * @param deviceInfo  设备信息
     */
    public void startAddDevice(IAddDeviceListener iAddDeviceListener, DeviceInfo deviceInfo) {
        this.iAddDeviceListener = iAddDeviceListener;
        this.deviceInfo = deviceInfo;
        //预检查回调

        iAddDeviceListener.onPreCheck(true, new DCErrorCode("", 200));
        //设置模式提示

        iAddDeviceListener.onProvisionPrepare(200);

    }


    /**
     * Must follow startAddDevice, since it uses the listener and deviceInfo stored there.
     */
    public void toggleProvision(Context context, String ssid, String password, int sleeptime) {

        //设置模式-输入wifi、密码

        LogUtils.d("FYSDK_GnAddDeviceBiz" + "toggleProvision ,ssid:" + ssid + ",password:***" + ",ProductKey:" + deviceInfo.getProductKey() + ",getProductEncryptKey:" + deviceInfo.getProductEncryptKey());

        iAddDeviceListener.onProvisioning();

        //上传配网包
        GnLinkParams sn_easylinkParams = new GnLinkParams();

        sn_easylinkParams.ssid = ssid;
        sn_easylinkParams.password = password;

        String pk = "";
        // The plain product key is preferred; the encrypted key is used only when the product key
        // is empty.
        if (deviceInfo.getProductKey().equals("")) {
            pk = deviceInfo.getProductEncryptKey();
        } else {
            pk = deviceInfo.getProductKey();
        }
        sn_easylinkParams.pk = pk;
        // extraData carries the current epoch time in milliseconds as decimal text.
        sn_easylinkParams.extraData = System.currentTimeMillis() + "";
        sn_easylinkParams.sleeptime = sleeptime;

        // The tag depends only on key length: a 16-char key gives 2, any other length gives 1.
        if(sn_easylinkParams.pk.length()==16){
            sn_easylinkParams.PRODUCTTAG =2;
        }else{
            sn_easylinkParams.PRODUCTTAG =1;
        }
        GnLinkManager.getInstence().startEasyLink(context, sn_easylinkParams, new GnLinkCallBack() {
            @Override
            public void onSuccess(int configtime, String activekey, String siganture, String token) {
                iAddDeviceListener.onProvisionedResult(true, activekey, siganture, token, 200);
                LogUtils.d(configtime + ",token:***");
            }

            @Override
            public void onFailure(int errorCode, String exc) {
                LogUtils.d(errorCode + exc);
                // Failures pass empty strings for the three values and forward GnLinkManager's
                // error code unchanged.
                iAddDeviceListener.onProvisionedResult(false, "", "", "", errorCode);
            }
        });
    }


    /**
     * 停止添加设备
     */
    public void stopAddDevice() {
        GnLinkManager.getInstence().stopEasyLink(new GnLinkCallBack() {
            @Override
            public void onFailure(int errorCode, String exc) {
            }

            @Override
            public void onSuccess(int configtime, String activekey, String siganture, String token) {
            }
        });
    }


}
