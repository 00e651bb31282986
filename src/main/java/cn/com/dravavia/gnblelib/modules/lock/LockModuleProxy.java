/*
 * Offers the same lock operations as LockModule as plain Java methods without React Native
 * annotations, forwarding each one to its own LockImpl created in the constructor. Compared with
 * LockModule, connectLock takes the MAC separately from the credential map, delKeys reads key ids
 * from a map instead of an array, and addLock and stopAddLock make no location calls. stopOTA is
 * carried out as a disconnect of the device.
 */
package cn.com.dravavia.gnblelib.modules.lock;

import cn.com.dravavia.utils.log.GNSmartLog;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

import java.util.ArrayList;
import java.util.List;

public class LockModuleProxy {

    private final String TAG = "LockModule";
    /**
     * This is a separate LockImpl from the one LockModule creates; the two classes share no
     * instance here.
     */
    private final LockImpl mLockImpl;


    public LockModuleProxy() {
        mLockImpl = new LockImpl();
    }

    public void addLock(String mac, ReadableArray params) {
        List<ReadableMap> keys = new ArrayList<>();
        for (int i = 0; i < params.size(); i++) {
            ReadableMap map = params.getMap(i);
            GNSmartLog.e(TAG, "addLok-->" + map.getString("productKey"));
            keys.add(map);
        }
        mLockImpl.addLock(mac, keys);
    }

    public void stopAddLock() {
        mLockImpl.stopAddLock();
    }

    /**
     * The map carries no mac key here; the mac argument is used for both authLock and connect,
     * after setUserId.
     */
    public void connectLock(String mac, ReadableMap params) {
        GNSmartLog.e(TAG, "authLock-->" + params.toString());
        String productKey = params.getString("productKey");
        String deviceName = params.getString("deviceName");
        String tempK = params.getString("tempK");
        String appToken = params.getString("appToken");
        String iotId = params.getString("iotId");
        String userId = params.getString("userId");
        mLockImpl.setUserId(userId);
        //设置用户认证信息
        mLockImpl.authLock(mac, productKey, deviceName, tempK, appToken, iotId);
        mLockImpl.connect(mac, "lan_connect_opt");
    }

    public void disConnectLock(String mac) {
        mLockImpl.disConnect(mac);
    }

    /**
     * As in LockModule, types 3, 2 and 1 select share users, log and user management, and mac is
     * not forwarded.
     */
    public void syncShareUser(String mac, String userOptType) {
        int type = 3;
        mLockImpl.asyncData(userOptType, type);
    }


    public void syncLog(String mac, String operationType) {
        int type = 2;
        mLockImpl.asyncData(operationType, type);
    }

    public void syncUserManagement(String mac, String keyOptType) {
        int type = 1;
        mLockImpl.asyncData(keyOptType, type);
    }

    public void unlock(String mac) {
        mLockImpl.unLock(mac);
    }

    public void getState(String mac) {
        mLockImpl.getLockStatus(mac);
    }


    public void getDeviceInfo(String mac) {
        mLockImpl.getDeviceInfo(mac);
    }

    public void delKeys(String mac, ReadableMap params) {
        // Only the map's values are used, in the order the key iterator returns them, and the keys
        // themselves are ignored; {a: 3, b: 7} yields the ids 3 and 7, and every value must be an
        // integer.
        ReadableMapKeySetIterator it = params.keySetIterator();
        List<Integer> keyIds = new ArrayList<>();
        while (it.hasNextKey()) {
            int keyId = params.getInt(it.nextKey());
            GNSmartLog.e(TAG, "delKeys-->" + keyId);
            keyIds.add(keyId);
        }
        mLockImpl.delKeys(mac, keyIds);
    }


    public void delDevice(String mac) {
    }


    /**
     * apptoken is not forwarded; only the map reaches LockImpl.
     */
    public void setValidity(String apptoken, ReadableMap map) {
        mLockImpl.setValidity(map);
    }


    public void setVolume(String mac, int volume) {
        mLockImpl.setVolume(mac, volume);
    }



    public void setOpenTorque(String mac, int openTorque) {
    }


    public void setLockedDelay(String mac, int lockedDelay) {
    }

    public void setHandDirection(String mac, int direction) {
    }


    public void setDualAuthentication(String mac, int authentication, int annualOpen) {
        GNSmartLog.e(TAG, "authentication=" + authentication + "  annualOpen==" + annualOpen);
        mLockImpl.setDualAuth(mac, authentication, annualOpen);
    }

    public void startOTA(String mac, String model) {
        mLockImpl.startOTA(mac, model);
    }


    /**
     * Stopping OTA is done by disconnecting the device through LockImpl.
     */
    public void stopOTA(String mac) {
        mLockImpl.disConnect(mac);
    }


    public void delCard(String mac, String userId) {

    }

    public void delFingerprintr(String mac) {


    }

    public void delPassword(String mac, String userId) {


    }

    public void delUser(String mac, String userId, String userName) {

    }
}
