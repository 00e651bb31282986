/*
 * Declares the lock operations a lock implementation provides, most of them keyed by a device MAC
 * string; the list parameters are plain Java lists, so the shown callers convert React Native
 * arrays before calling.
 */
package cn.com.dravavia.gnblelib.modules.lock;

import com.facebook.react.bridge.ReadableMap;

import java.util.List;

public interface LockInterface {

    void addLock(String mac, List<ReadableMap> keys);

    void stopAddLock();

    void connect(String mac, String update_starnge);

    void disConnect(String mac);

    void authLock(String mac, String productKey, String deviceName, String tempk, String apptoken, String iotId);

    void setUserId(String userId);

    /**
     * The type number selects which kind of data is synchronised; the shown callers pass 1, 2 or
     * 3.
     */
    void asyncData(String data, int type);

    //门锁操作
    void unLock(String mac);

    //获取门锁状态
    void getLockStatus(String mac);

    //获取设备信息
    void getDeviceInfo(String mac);

    void delKeys(String mac, List<Integer> keyIds);

    //时间同步
    void setValidity(ReadableMap time);

    void setVolume(String mac, int volume);

    void setDualAuth(String mac, int authentication, int annualOpen);


    void startOTA(String mac, String model);


}
