/*
 * Exposes lock control to React Native JavaScript under the module name LANLockAgent. It converts
 * bridge arrays and maps into Java lists and strings and forwards each call to a LockImpl that
 * this module creates and owns. Adding a lock is bracketed by location calls: addLock calls
 * updateLocation first, and stopAddLock calls unregister afterwards. connectLock hands the user id
 * and credentials to LockImpl before asking it to connect. Every bridge method here is void, so no
 * result is returned directly to the caller.
 */
package cn.com.dravavia.gnblelib.modules.lock;

import cn.com.dravavia.gnblelib.utils.LocationUtils;
import cn.com.dravavia.utils.log.GNSmartLog;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.List;

public class LockModule extends ReactContextBaseJavaModule {

    private final String TAG = "LockModule";
    private LockImpl mLockImpl;

    public LockModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mLockImpl = new LockImpl();
    }

    /**
     * React Native registers the module under this name, so JavaScript reaches it as LANLockAgent
     * and renaming it changes the name JavaScript must use.
     */
    @Override
    public String getName() {
        return "LANLockAgent";
    }

    @ReactMethod
    public void addLock(String mac, ReadableArray params) {
        //设置位置信息
        LocationUtils.updateLocation();
        // Each array element must be a map, and the maps are copied into the list in array order,
        // so two entries give a two-element list in the same order; productKey is logged for each
        // one.
        List<ReadableMap> keys = new ArrayList<>();
        for (int i = 0; i < params.size(); i++) {
            ReadableMap map = params.getMap(i);
            GNSmartLog.e(TAG, "addLok-->" + map.getString("productKey"));
            keys.add(map);
        }
        mLockImpl.addLock(mac, keys);
    }

    @ReactMethod
    public void stopAddLock() {
        mLockImpl.stopAddLock();
        //关闭位置信息
        LocationUtils.unregister();
    }

    @ReactMethod
    public void connectLock(ReadableMap params) {
        GNSmartLog.e(TAG, "authLock-->" + params.toString());
        String mac = params.getString("mac");
        String productKey = params.getString("productKey");
        String deviceName = params.getString("deviceName");
        String tempK = params.getString("tempK");
        String appToken = params.getString("appToken");
        String iotId = params.getString("iotId");
        String userId = params.getString("userId");
        // The user id and the credential fields reach LockImpl before connect is called with the
        // fixed option string lan_connect_opt, and the map's mac key supplies the target device
        // for both authLock and connect.
        mLockImpl.setUserId(userId);
        //设置用户认证信息
        mLockImpl.authLock(mac, productKey, deviceName, tempK, appToken, iotId);
        mLockImpl.connect(mac, "lan_connect_opt");
    }

    @ReactMethod
    public void disConnectLock(String mac) {
        mLockImpl.disConnect(mac);
    }

    @ReactMethod
    public void syncShareUser(String mac, String userOptType) {
        // The three sync methods differ only in the type number (share users 3, log 2, user
        // management 1); the mac argument is not passed on.
        int type = 3;
        mLockImpl.asyncData(userOptType, type);
    }


    @ReactMethod
    public void syncLog(String mac, String operationType) {
        int type = 2;
        mLockImpl.asyncData(operationType, type);
    }

    @ReactMethod
    public void syncUserManagement(String mac, String keyOptType) {
        int type = 1;
        mLockImpl.asyncData(keyOptType, type);
    }

    @ReactMethod
    public void unlock(String mac) {
        mLockImpl.unLock(mac);
    }

    @ReactMethod
    public void getState(String mac) {
        mLockImpl.getLockStatus(mac);
    }


    @ReactMethod
    public void getDeviceInfo(String mac) {
        mLockImpl.getDeviceInfo(mac);
    }

    @ReactMethod
    public void delKeys(String mac, ReadableArray params) {
        // Integer key ids are read in array order, so [3, 7] becomes the list [3, 7] passed to
        // delKeys.
        List<Integer> keyIds = new ArrayList<>();
        for (int i =0;i<params.size();i++) {
            int keyId = params.getInt(i);
            GNSmartLog.e(TAG, "delKeys-->" + keyId);
            keyIds.add(keyId);
        }
        mLockImpl.delKeys(mac, keyIds);
    }


    @ReactMethod
    public void delDevice(String mac) {
    }


    @ReactMethod
    public void setValidity(ReadableMap map) {
        mLockImpl.setValidity(map);
    }


    @ReactMethod
    public void setVolume(String mac, int volume) {
        mLockImpl.setVolume(mac, volume);
    }



    @ReactMethod
    public void setOpenTorque(String mac, int openTorque) {
    }


    @ReactMethod
    public void setLockedDelay(String mac, int lockedDelay) {
    }

    @ReactMethod
    public void setHandDirection(String mac, int direction) {
    }


    @ReactMethod
    public void setDualAuthentication(String mac, int authentication, int annualOpen) {
        GNSmartLog.e(TAG, "authentication=" + authentication + "  annualOpen==" + annualOpen);
        mLockImpl.setDualAuth(mac, authentication, annualOpen);
    }

    @ReactMethod
    public void startOTA(String mac, String model) {
        mLockImpl.startOTA(mac, model);
    }



    @ReactMethod
    public void delCard(String mac) {

    }

    @ReactMethod
    public void delFingerprintr() {


    }

    @ReactMethod
    public void delPassword(String mac) {


    }

    @ReactMethod
    public void delUser(String mac, String userId) {

    }


}
