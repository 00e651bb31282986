/*
 * Bridges a React Native layer to a Bluetooth lock: public methods turn requests into command
 * frames through pkAndSendMsg and send them with the LockClient singleton. Inbound lock frames
 * reach mListener, are decrypted with mLocalCipher and handed to LockCmdManager. Its parsed
 * results return in mLockManagerListener, which sends the next handshake command. Every outcome
 * goes to JavaScript through packRNEvent and sendTransMisson. The methods share mLockKeyCache
 * (mac, keys, token, rand), mLocalCipher, USER_ID and the frame serial counter, so authLock or
 * addLock must fill the product key and temp key before connect, and unLock, getLockStatus and
 * getDeviceInfo need the rand stored during the 0x09 step.
 */
package cn.com.dravavia.gnblelib.modules.lock;

import android.os.Build;

import cn.com.dravavia.gnblelib.basic.BasicBle;
import cn.com.dravavia.gnblelib.basic.bleLock.LockClient;
import cn.com.dravavia.gnblelib.basic.bleLock.model.LockEModel;
import cn.com.dravavia.gnblelib.basic.bleLock.model.LockKeyModel;
import cn.com.dravavia.gnblelib.ble.BleLibSDK;
import cn.com.dravavia.gnblelib.http.ICallBack;
import cn.com.dravavia.gnblelib.listener.ScanListener;
import cn.com.dravavia.gnblelib.modules.lock.dfu.DfuService;
import cn.com.dravavia.gnblelib.utils.Aes128Util;
import cn.com.dravavia.gnblelib.utils.DataUtils;
import cn.com.dravavia.gnblelib.utils.HexUtil;
import cn.com.dravavia.utils.JsonConvert;
import cn.com.dravavia.utils.log.GNSmartLog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.dravavia.gatt.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.json.JSONException;

public class LockImpl implements LockInterface {

    private final String TAG = "LockImpl";
    private String mLockMac;
    private String mScanDeviceName;
    /**
     * Outer AES key built by HexUtil.pkDNCipher from product key and device name; it decrypts
     * every inbound frame and is handed to LockEModel for every outbound one, so it must be set
     * before any send.
     */
    private byte[] mLocalCipher;
    /**
     * Session cache for the current lock: mac, product key, device name, temp key, app token,
     * iotId and the latest rand; later steps of the handshake read what earlier steps wrote here.
     */
    private LockKeyModel mLockKeyCache;
    private LockClient mLockClient;
    /**
     * Counts frames sent by this instance; pkAndSendMsg bumps it before use and sends it modulo
     * 256.
     */
    private int mPKSerialNum = 0;
    private long endTime;

    /**
     * Set when a fresh scan-and-connect starts; the 0x37 handler subtracts it from the current
     * time to get endTime.
     */
    private long connectStartTime=0;

    /**
     * Holds at most one pending 30 s connect timeout; startConnectTask replaces it and
     * stopConnectTask clears it.
     */
    private Timer mConnectTimer;
    /**
     * Allows one automatic DFU restart per downloaded package; reset on each successful download
     * and set by the first onError.
     */
    private boolean mOTARepateFlag = false;
    private String mOTAPackagePath;
    /**
     * Decimal user id, parsed with Long.valueOf when building bind, auth, rand-check and
     * user-confirm payloads.
     */
    private String USER_ID = "";

    /**
     * Receives LockClient callbacks keyed by an int type: 262 is connection state for connect, 260
     * is connection state during addLock, and 259 carries a raw notification frame to decrypt and
     * dispatch.
     */
    BasicBle.LanCallBackListener mListener = new BasicBle.LanCallBackListener() {
        @Override
        public <T> void onLanCallback(int type, String key, T data) {
            switch (type) {
                case 262:  //连接状态
                    if (key.equals("connected")) {
                        GNSmartLog.e(TAG, "REQUEST_CONNECT");
                        // The link is up, so the handshake starts with command 0x07; later steps
                        // are driven by mLockManagerListener.
                        pkAndSendMsg(0x07, 0x03, 0x01, 0x01, 0, "");
                    } else {
                        //已成功断开
                        stopConnectTask();
                        // The timeout timer is cancelled first so it cannot fire a second
                        // disconnected event after this one.
                        packRNEvent("connectStatus", 100, "disconnected", "LANLOCK_STATE_MESSAGE", mLockKeyCache.getMac());
                    }
                    break;
                case 260:
                    JSONObject addObject = (JSONObject) data;
                    GNSmartLog.d("LOCK_DATA_ADD_TYPE:" + addObject.toJSONString());
                    if (key.equals("connected")) {
                        GNSmartLog.e(TAG, "REQUEST_COMM");
                        pkAndSendMsg(0x01, 0x03, 0x01, 0x01, 0, "");
                        packRNEvent("addFlow", 500, "", "LANLOCK_STATE_MESSAGE", addObject.getString("mac"));
                    } else {                    //已成功断开
                        WritableMap disconnectMap = Arguments.createMap();
                        disconnectMap.putString("productKey", mLockKeyCache.getProductKey());
                        disconnectMap.putString("deviceName", mLockKeyCache.getDeviceName());
                        // The map version of packRNEvent is used so JavaScript gets productKey and
                        // deviceName from the cache with the disconnect.
                        packRNEvent("addFlow", 100, disconnectMap, "LANLOCK_NOTIFY_MESSAGE", mLockKeyCache.getMac());
                    }
                    break;
                case 259: //返回消息解析
                    try {
                        GNSmartLog.e("LOCK_DATA_NOTIFY_TYPE:" + DataUtils.bytes2HexUp((byte[]) data));
                        byte[] temp = (byte[]) data;
                        // Outer frame layout as read here: byte 1 is the length, and the encrypted
                        // payload starts at byte 4.
                        int encodeType = (byte) temp[3];
                        // Byte 1 is signed in Java, so a negative value is shifted back into
                        // 0..255; for example 0x93 reads as -109 and becomes 147. The payload
                        // takes length - 3 bytes, so 0x13 (19) copies 16 bytes, indexes 4 to 19.
                        int length = temp[1] < 0 ? (temp[1] + 256) : temp[1];
                        byte[] mPayLoadData = new byte[length - 3];

                        System.arraycopy(temp, 4, mPayLoadData, 0, mPayLoadData.length);
                        GNSmartLog.e("local解密前payload:" + DataUtils.bytes2HexUp(mPayLoadData));
                        // The outer layer is always removed with mLocalCipher, so a frame that
                        // arrives before the cipher is set fails and lands in the catch below.
                        byte[] mDecryptData = Aes128Util.decrypt(mPayLoadData, mLocalCipher);
                        GNSmartLog.e("local解密后Payload:" + DataUtils.bytes2HexUp(mDecryptData));
                        // Decrypted header: byte 0 is the module, byte 2 the inner encoding type
                        // that picks the branch below, byte 3 the action; byte 1 is not read.
                        int module = mDecryptData[0];
                        int ecodeType = mDecryptData[2];
                        int action = mDecryptData[3];
                        GNSmartLog.e(String.format("MCU RESPONSE cmd: %02X", action));
                        switch (ecodeType) {
                            case 0x00://未加密
                                // Inner length byte at index 4, value from index 5; for example
                                // length 3 copies indexes 5 to 7. Action 0x40 instead copies
                                // length + 1 bytes from index 4, so the length byte itself is part
                                // of the value (4 bytes, indexes 4 to 7).
                                length = mDecryptData[4];
                                int index = 5;
                                if (action == 0x40) {
                                    length++;
                                    index--;
                                }
                                byte[] mEncryptValue = new byte[length];
                                System.arraycopy(mDecryptData,
                                        index, mEncryptValue, 0, mEncryptValue.length);
                                LockCmdManager.getManager().execute(module, action, mEncryptValue, mLockKeyCache);
                                break;
                            case 0x01://mcu私钥，user_id加密
                            case 0x02://app_token加密
                                // Types 0x01 and 0x02 take everything after the 4-byte header as
                                // the value, with no inner length byte.
                                length = mDecryptData.length - 4;
                                byte[] userIdValue = new byte[length];
                                System.arraycopy(mDecryptData,
                                        4, userIdValue, 0, userIdValue.length);
                                LockCmdManager.getManager().execute(module, action, userIdValue, mLockKeyCache);

                                break;
                            case 0x03://temp_key
                                length = mDecryptData.length - 4;
                                byte[] tempkValue = new byte[length];
                                System.arraycopy(mDecryptData,
                                        4, tempkValue, 0, tempkValue.length);
                                GNSmartLog.e(TAG, "TEMPK解密前==>" + DataUtils.bytes2HexUp(tempkValue));
                                // Type 0x03 has a second AES layer keyed by the cached temp key
                                // (hex text turned into bytes), so a temp key must be cached from
                                // authLock or the 0x03 result before such replies come in.
                                tempkValue = Aes128Util.decrypt(tempkValue, HexUtil.hexStr2Bytes(mLockKeyCache.getTempKey()));
                                GNSmartLog.e(TAG, "TEMPK解密后==>" + DataUtils.bytes2HexUp(tempkValue));
                                LockCmdManager.getManager().execute(module, action, tempkValue, mLockKeyCache);
                                break;
                            default:
                                break;
                        }

                    } catch (Exception e) {
                        // Any short frame, bad length or decrypt error is only printed here;
                        // nothing is sent to JavaScript, and the connect timer, if running, is
                        // left to expire.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Field initializers run before this body even though mLockManagerListener is declared below,
     * so a non-null listener is registered. LockClient is a singleton, so each LockImpl built adds
     * another listener to it.
     */
    public LockImpl() {
        mLockClient = LockClient.getInstance();
        mLockKeyCache = new LockKeyModel();
        mLockClient.registListener(mListener);
        LockCmdManager.getManager().setmLockListener(mLockManagerListener);
    }

    /**
     * Gets the result LockCmdManager parsed for each lock reply and sends the next command of the
     * bind, auth or sync sequence, or ends the connect timing.
     */
    private LockCmdManager.LockManagerListener mLockManagerListener = new LockCmdManager.LockManagerListener() {
        @Override
        public void onCmdHandle(int cmd, JSONObject result) {
            GNSmartLog.e(TAG, cmd + "=onCmdHandle-result->" + result + "----userId==" + USER_ID);
            switch (cmd) {
                case 0x03:
                    GNSmartLog.e(TAG, "REQUEST_BIND");
                    String userIdValue = USER_ID;
                    String uuId = result.getString("iotId");
                    String tempK = result.getString("tempK");
                    String appToken = result.getString("appToken");

                    mLockKeyCache.setIotId(uuId);
                    mLockKeyCache.setTempKey(tempK);
                    mLockKeyCache.setAppToken(appToken);

                    // With no user id set, bind stops here after caching iotId, temp key and app
                    // token; no bind frame is sent.
                    if (userIdValue.length() > 0) {
                        // The user id is parsed as a long, turned into bytes by longToBytes and
                        // written as hex, then the app token hex is appended to form the bind
                        // payload.
                        String userIdValueReverse = DataUtils.byteArray2HexString(DataUtils.longToBytes(Long.valueOf(userIdValue)));
                        String dataValue = userIdValueReverse + appToken;
                        pkAndSendMsg(0x03, 0X03, 0x01, 0x01, 0, dataValue);
                    }
                    break;
                case 0x05:
                    GNSmartLog.e(TAG, "REQUEST_AUTH");
                    String userValue = USER_ID;
                    if (userValue.length() > 0) {
                        String encryptValue = result.getString("encryptStr");
                        String userIdValueReverse = DataUtils.byteArray2HexString(DataUtils.longToBytes(Long.valueOf(userValue)));
                        // Auth payload is user id bytes, then the cached app token, then the
                        // encryptStr from the result, all as one hex string.
                        String dataValue = userIdValueReverse + mLockKeyCache.getAppToken() + encryptValue;
                        pkAndSendMsg(0x05, 0X03, 0x01, 0x01, 0, dataValue);
                    }
                    break;
                case 0x09://校验蓝牙码
                    GNSmartLog.e(TAG, "RECEVE_CONNECT_RAND==" + result.getString("rand"));
                    String rand = result.getString("rand");
                    mLockKeyCache.setRand(rand);
                    // The lock's rand is encrypted with the temp key and sent back with user id
                    // and app token. Unlike 0x03 and 0x05, there is no empty check here, so
                    // USER_ID must already hold a decimal number. The rand is also kept for later
                    // unlock and status frames.
                    byte[] mEncryptData = Aes128Util.encryptHex(result.getString("rand"), mLockKeyCache.getTempKey());
                    String userIdReverse = DataUtils.bytes2HexUp(DataUtils.longToBytes(Long.valueOf(USER_ID)));
                    String dataValue = DataUtils.bytes2HexUp(mEncryptData) + userIdReverse + mLockKeyCache.getAppToken();
                    pkAndSendMsg(0x09, 0x03, 0x01, 0x01, 0x00, dataValue);
                    break;
                case 0x0B:
                    GNSmartLog.e(TAG, "REQUEST_SURE_USERID==" + USER_ID);
                    String accountValue = DataUtils.bytes2HexUp(DataUtils.longToBytes(Long.valueOf(USER_ID)));
                    // Encoding type 0x03 makes pkAndSendMsg add a length byte and encrypt the user
                    // id with the temp key.
                    pkAndSendMsg(0x0B, 0x03, 0x01, 0x01, 0x03, accountValue);
                    break;

                case 0x19:
                    GNSmartLog.e(TAG, "REQUEST_NTP");
                    String encryptedValue = result.getString("encryptStr");
                    pkAndSendMsg(0x19, 0x03, 0x01, 0x01, 0x02, encryptedValue);
                    break;

                case 0x16://同步分享用户
                case 0x26://同步用户管理
                case 0x3D://同步日志
                    encryptedValue = result.getString("encryptStr");
                    // The three sync replies all reuse their own cmd with source address 0x04 and
                    // pass the server's encryptStr through as it is; asyncData starts the same
                    // rounds.
                    pkAndSendMsg(cmd, 0x04, 0x01, 0x01, 0x02, encryptedValue);
                    break;

                case 0x37://连接流程完成，记录总耗时
                    stopConnectTask();
                    // endTime is a duration in ms, shown as mm:ss by stampToDate.
                    endTime = System.currentTimeMillis() - connectStartTime;
                    GNSmartLog.e("总耗时："+stampToDate(endTime));
                    break;
                case 0x39:
                    stopConnectTask();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void setUserId(String userId) {
        USER_ID = userId;
    }

    @Override
    public void connect(String macAddr, String scene) {
        // A null or empty mac is reported at once as disconnected, and no scan or timer starts.
        if (macAddr == null || macAddr.length() == 0) {
            packRNEvent("connectStatus", 100, "disconnected", "LANLOCK_STATE_MESSAGE", macAddr);
            return;
        }
        mLockMac = macAddr;
        // An existing link skips scan and timer and sends 0x07 at once; the timeout then does not
        // guard this handshake.
        if (mLockClient.isBleDevConnected(mLockMac)) {
            GNSmartLog.e(TAG, "isBleDevConnected-->" + mLockMac);
            pkAndSendMsg(0x07, 0x03, 0x01, 0x01, 0x00, "");
        } else {
            //记录开始时间
            connectStartTime=System.currentTimeMillis();
            //开启定时器
            startConnectTask();
            //connect
            mLockClient.startScan(macAddr, new ScanListener() {
                @Override
                public void onLeScan(String s) {
                    JSONObject obj = JSON.parseObject(s);
                    mScanDeviceName = obj.getString("deviceName");
                    int isReset = obj.getIntValue("isReset");
                    int pid = obj.getIntValue("pid");
                    GNSmartLog.e("DeviceName-->" + mScanDeviceName);
                    // The cipher uses the product key already cached by authLock or addLock plus
                    // the name found by the scan; if no product key was cached, the cipher is
                    // built from whatever the cache holds.
                    mLocalCipher = HexUtil.pkDNCipher(mLockKeyCache.getProductKey(), mScanDeviceName);
                    mLockKeyCache.setMac(mLockMac);
                    mLockKeyCache.setDeviceName(mScanDeviceName);
                    mLockKeyCache.setReset(isReset);
                    mLockKeyCache.setPid(pid);
                    // A lock reporting reset is announced to JavaScript and not connected; the 30
                    // s timer started above still runs and later reports disconnected.
                    if (isReset == 1) {
                        packRNEvent("isReset", 200, "", "LANLOCK_NOTIFY_MESSAGE", mLockMac);
                    } else {
                        mLockClient.connect(mLockMac, 0, scene);
                    }

                }

                @Override
                public void onScanFailed(int i) {

                }
            });
        }
    }


    @Override
    public void disConnect(String macAddr) {
        GNSmartLog.e("disConnect");
        stopConnectTask();
        if (macAddr != null) {
            mLockClient.disconnected(macAddr);
        } else {
            mLockClient.disconnecteAll();
        }
    }


    @Override
    public void addLock(String userId, final List<ReadableMap> keyIds) {
        USER_ID = userId;
        // Scans for any lock matching the given key ids; each hit connects with scene
        // lan_connect_add, and that link's state then arrives as type 260 in mListener.
        mLockClient.startScan(keyIds, new ScanListener() {
            @Override
            public void onLeScan(String s) {
                JSONObject obj = JSON.parseObject(s);
                mLockMac = obj.getString("mac");
                String productKey = obj.getString("productKey");
                mScanDeviceName = obj.getString("deviceName");
                int isReset = obj.getIntValue("isReset");
                int pid = obj.getIntValue("pid");
                GNSmartLog.e("mScanDeviceName-->" + mScanDeviceName);
                // Unlike connect, product key and cipher come from the scan result, and the cipher
                // is set before connect so frames sent once the link is up can use it.
                mLocalCipher = HexUtil.pkDNCipher(productKey, mScanDeviceName);
                mLockClient.connect(mLockMac, 0, "lan_connect_add");
                WritableMap addMap = Arguments.createMap();
                addMap.putString("deviceName", mScanDeviceName);
                addMap.putString("productKey", productKey);
                // Code 400 reports the scan hit; the 260 connected callback later reports 500.
                packRNEvent("addFlow", 400, addMap, "LANLOCK_NOTIFY_MESSAGE", mLockMac);
                mLockKeyCache.setMac(mLockMac);
                mLockKeyCache.setProductKey(productKey);
                mLockKeyCache.setDeviceName(mScanDeviceName);
                mLockKeyCache.setReset(isReset);
                mLockKeyCache.setPid(pid);
            }

            @Override
            public void onScanFailed(int i) {

            }
        });
    }

    @Override
    public void stopAddLock() {
        mLockClient.stopScan();
    }

    @Override
    public void authLock(String macAddr, String productKey, String deviceName, String tempKey, String appToken, String IoTId) {
        if (macAddr != null && !macAddr.equals("")) {
            mLockKeyCache.setMac(macAddr);
            mLockKeyCache.setProductKey(productKey);
            mLockKeyCache.setDeviceName(deviceName);
            mLockKeyCache.setTempKey(tempKey);
            mLockKeyCache.setAppToken(appToken);
            mLockKeyCache.setIotId(IoTId);
            mLocalCipher = HexUtil.pkDNCipher(mLockKeyCache.getProductKey(), mLockKeyCache.getDeviceName());
        }
    }


    @Override
    public void asyncData(String mac, final int type) {
        LockAgent.getAgent().getLockLastIndex(mLockKeyCache.getIotId(), type, new ICallBack() {
            @Override
            public void onSuccess(String msg) {
                try {
                    JSONObject result = JSON.parseObject(msg);
                    // A non-200 code, a missing encryptStr, a parse exception and an HTTP failure
                    // all end the same way: a sync event with code 100 and the type name. Any
                    // other type value sends nothing and gives a map with no type.
                    if (result.getIntValue("code") == 200) {
                        JSONObject jsonObject = result.getJSONObject("result");
                        String encryptedValue = jsonObject.getString("encryptStr");
                        if (encryptedValue != null) {
                            if (type == 1) {
                                pkAndSendMsg(0x26, 0x04, 0x01, 0x01, 0x02, encryptedValue);
                            } else if (type == 2) {
                                pkAndSendMsg(0x3D, 0x04, 0x01, 0x01, 0x02, encryptedValue);
                            } else if (type == 3) {
                                pkAndSendMsg(0x16, 0x04, 0x01, 0x01, 0x02, encryptedValue);
                            }
                        } else {
                            WritableMap addMap = Arguments.createMap();
                            if (type == 1) {
                                addMap.putString("type", "syncUserManagement");
                            } else if (type == 2) {
                                addMap.putString("type", "syncLog");
                            } else if (type == 3) {
                                addMap.putString("type", "syncShareUser");
                            }
                            packRNEvent("sync", 100, addMap, "LANLOCK_NOTIFY_MESSAGE", mLockMac);
                        }
                    } else {
                        WritableMap addMap = Arguments.createMap();
                        if (type == 1) {
                            addMap.putString("type", "syncUserManagement");
                        } else if (type == 2) {
                            addMap.putString("type", "syncLog");
                        } else if (type == 3) {
                            addMap.putString("type", "syncShareUser");
                        }
                        packRNEvent("sync", 100, addMap, "LANLOCK_NOTIFY_MESSAGE", mLockMac);
                    }

                } catch (Exception e) {
                    GNSmartLog.e(TAG, "asyncData==" + e.getMessage());
                    WritableMap addMap = Arguments.createMap();
                    if (type == 1) {
                        addMap.putString("type", "syncUserManagement");
                    } else if (type == 2) {
                        addMap.putString("type", "syncLog");
                    } else if (type == 3) {
                        addMap.putString("type", "syncShareUser");
                    }
                    packRNEvent("sync", 100, addMap, "LANLOCK_NOTIFY_MESSAGE", mLockMac);
                }

            }

            @Override
            public void onFailure(String error) {
                GNSmartLog.e(TAG, "asyncData== onFailure =" + error);
                WritableMap addMap = Arguments.createMap();
                if (type == 1) {
                    addMap.putString("type", "syncUserManagement");
                } else if (type == 2) {
                    addMap.putString("type", "syncLog");
                } else if (type == 3) {
                    addMap.putString("type", "syncShareUser");
                }
                packRNEvent("sync", 100, addMap, "LANLOCK_NOTIFY_MESSAGE", mLockMac);
            }
        });
    }


    @Override
    public void getLockStatus(String macAddr) {
        // Status, device-info and unlock frames all carry the cached rand as payload, encrypted
        // with the temp key; the rand exists only after the 0x09 step of a handshake.
        pkAndSendMsg(0x36, 0x03, 0x01, 0x01, 0x03, mLockKeyCache.getRand());
    }

    @Override
    public void getDeviceInfo(String macAddr) {
        pkAndSendMsg(0x38, 0x03, 0x01, 0x01, 0x03, mLockKeyCache.getRand());
    }

    @Override
    public void unLock(String macAddr) {
        GNSmartLog.e("UNLOCK RAND==" + mLockKeyCache.getRand());
        pkAndSendMsg(0x35, 0x03, 0x01, 0x01, 0x03, mLockKeyCache.getRand());
    }

    @Override
    public void setVolume(String macAddr, int value) {
        // One byte of payload; for example value 5 gives "05", and pkAndSendMsg then sends "0105"
        // encrypted.
        String dataValue = String.format("%02X", value);
        pkAndSendMsg(0x30, 0x03, 0x01, 0x01, 0x03, dataValue);
    }

    @Override
    public void setDualAuth(String macAddr, int isOpen, int time) {
        // Two bytes: flag and time; for example isOpen 1 and time 30 give "011E".
        String hexStr = String.format("%02X%02X", isOpen, time);
        pkAndSendMsg(0x34, 0x03, 0x01, 0x01, 0x03, hexStr);
    }


    @Override
    public void delKeys(String mac, List<Integer> value) {
        // Each key id becomes one byte in order; for example [3, 10] gives "030A".
        StringBuffer hexBuffer = new StringBuffer();
        for (int val : value) {
            hexBuffer.append(String.format("%02X", val));
        }
        String valueHex = hexBuffer.toString();
        GNSmartLog.e("delKeys value=" + valueHex);
        pkAndSendMsg(0x1B, 0x03, 0x01, 0x01, 0x03, valueHex);
    }

    @Override
    public void setValidity(ReadableMap value) {
        // Payload is: user count, each user id, isAll, weekday mask, start hour and minute, end
        // hour and minute, one byte each.
        StringBuffer hexBuffer = new StringBuffer();
        ReadableArray lockUserIds = value.getArray("lockUserIds");
        int userSize = lockUserIds.size();
        hexBuffer.append(String.format("%02X", userSize));
        for (int i = 0; i < userSize; i++) {
            hexBuffer.append(String.format("%02X", lockUserIds.getInt(i)));
        }

        hexBuffer.append(String.format("%02X", value.getInt("isAll")));


        // 每个星期几占一位，最高位固定置 1
        ReadableArray days = value.getArray("days");
        int week = 0;
        for (int i = 0; i < days.size(); i++) {
            // Day n sets bit n - 1, so days [1, 3] give 1 + 4 = 5; adding 128 gives 133, written
            // as 0x85.
            week += (int) Math.pow(2, days.getInt(i) - 1);
        }
        week += 128;
        hexBuffer.append(String.format("%02X", week));


        String startTime = value.getString("startTime");
        // Times must be "HH:mm"; "08:30" adds 08 and 1E. For users [2, 5], isAll 0, days [1, 3],
        // 08:30 to 18:00, the payload is "0202050085081E1200", nine bytes, so pkAndSendMsg
        // prefixes "09".
        String[] starts = startTime.split(":");
        hexBuffer.append(String.format("%02X", Integer.parseInt(starts[0])));
        hexBuffer.append(String.format("%02X", Integer.parseInt(starts[1])));
        String endTime = value.getString("endTime");
        String[] ends = endTime.split(":");
        hexBuffer.append(String.format("%02X", Integer.parseInt(ends[0])));
        hexBuffer.append(String.format("%02X", Integer.parseInt(ends[1])));

        String valueHex = hexBuffer.toString();
        GNSmartLog.e("setValidity value=" + valueHex);
        pkAndSendMsg(0x20, 0x03, 0x01, 0x01, 0x03, valueHex);
    }


    @Override
    public void startOTA(final String macAddr, String fileUrl) {
        // With no application context, or with a null fileUrl, the call returns without any event.
        if (BleLibSDK.getApplication() == null) {
            return;
        }
        // The DFU library's notification channel is created only on Android 8.0 and later, where
        // channels exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(BleLibSDK.getApplication().getApplicationContext());
        }
        if (fileUrl != null) {
            LockAgent.getAgent().download(fileUrl, new ICallBack() {
                @Override
                public void onSuccess(String msg) {
                    //记录包路径
                    packRNEvent("ota", 201, "100", "LANLOCK_NOTIFY_MESSAGE", mLockMac);
                    // A new package gets a fresh single retry in onError.
                    mOTARepateFlag = false;
                    mOTAPackagePath = msg;
                    startOTAServer(macAddr);
                }

                @Override
                public void onFailure(String errmsg) {
                    packRNEvent("ota", 100, "-4", "LANLOCK_NOTIFY_MESSAGE", mLockMac);
                }
            });
        }
    }


    /**
     * Formats a duration in ms as minutes and seconds through a Date; for example 75000 gives
     * "01:15".
     */
    private String stampToDate(long s) {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
        Date date = new Date(s);
        res = simpleDateFormat.format(date);
        return res;
    }

    /**
     * 打包（eCode ,data）并发送数据
     *
     * @param cmd       命令
     * @param fromAddr  1保留 2无线 3蓝牙 4wifi 5 GPRS(NBIOT)
     */
    private void pkAndSendMsg(int cmd, int fromAddr, int targetAddr, int msgType, int eCodeType, String dataHex) {
        String cmdTips = String.format("CMD=%02X ", cmd) + " SerialNum=" + mPKSerialNum;
        GNSmartLog.e(cmdTips);
        mPKSerialNum++;
        LockEModel model = new LockEModel();
        model.setCmd(cmd);
        model.setFromAddr(fromAddr);
        model.setTargetAddr(targetAddr);
        model.setPkSerialNum(mPKSerialNum % 256);
        model.setDataType(msgType);
        model.setEcodeType(eCodeType);
        // For encoding type 0x03, the byte count goes in front as two hex digits and the whole is
        // AES-encrypted with the temp key; for example "0A0B" becomes "020A0B" before encryption.
        // Other types send dataHex as it is inside the outer frame.
        if (eCodeType == 0x03) {
            byte[] dataValue = DataUtils.hexString2ByteArray(dataHex);
            String ecodeValue = String.format("%02X%s", dataValue.length, dataHex);
            GNSmartLog.e(TAG, dataHex + "==ecodeValue==" + ecodeValue);
            byte[] mEncryptData = Aes128Util.encryptHex(ecodeValue, mLockKeyCache.getTempKey());
            model.setDataValue(DataUtils.bytes2HexUp(mEncryptData));
        } else {
            model.setDataValue(dataHex);
        }
        // LockEModel wraps the frame with the outer cipher, so sendMessage is called with false
        // and no second layer is added.
        sendMessage(model.getEncryptData(mLocalCipher), false);
    }


    private void startOTAServer(String mac) {
        // Reports the same -4 code as a failed download when no package path is stored.
        if (mOTAPackagePath == null) {
            packRNEvent("ota", 100, "-4", "LANLOCK_NOTIFY_MESSAGE", mLockMac);
            return;
        }

        // The progress listener is registered each time a transfer starts; onDfuCompleted,
        // onDfuAborted and onError remove it through stopUpload.
        DfuServiceListenerHelper.registerProgressListener(BleLibSDK.getApplication().getApplicationContext(), mDfuProgressListener);
        // Bond is not kept, a receipt notification is asked for every 12 packets, each data object
        // waits 400 ms before preparing, and buttonless entry into DFU mode is enabled.
        final DfuServiceInitiator starter = new DfuServiceInitiator(mac)
                .setKeepBond(false)
                .setForceDfu(false)
                .setPacketsReceiptNotificationsEnabled(true)
                .setPacketsReceiptNotificationsValue(12)
                .setPrepareDataObjectDelay(400)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        starter.setZip(mOTAPackagePath);
        starter.start(BleLibSDK.getApplication().getApplicationContext(), DfuService.class);

    }

    private void stopUpload() {
        if (BleLibSDK.getApplication() == null) {
            return;
        }
        DfuServiceListenerHelper.unregisterProgressListener(BleLibSDK.getApplication().getApplicationContext(), mDfuProgressListener);
    }

    /**
     * Turns DFU library callbacks into ota events: 202 with the percent while sending, 200 when
     * done, 100 with "4" on abort, and 100 with "3" after the retry also fails.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListener() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            GNSmartLog.e("Dfu", "onDeviceConnecting-->" + deviceAddress);
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            GNSmartLog.e("Dfu", "onDeviceConnected-->" + deviceAddress);
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            GNSmartLog.e("Dfu", "onDfuProcessStarting-->" + deviceAddress);
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            GNSmartLog.e("Dfu", "onDfuProcessStarted-->" + deviceAddress);
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            GNSmartLog.e("Dfu", "onEnablingDfuMode-->" + deviceAddress);
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            GNSmartLog.e("Dfu", deviceAddress + "onProgressChanged percent" + percent);
            packRNEvent("ota", 202, String.valueOf(percent), "LANLOCK_NOTIFY_MESSAGE", mLockMac);
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            GNSmartLog.e("Dfu", deviceAddress + "onFirmwareValidating");
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            GNSmartLog.e("Dfu", deviceAddress + "onDeviceDisconnecting");
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            GNSmartLog.e("Dfu", deviceAddress + "onDeviceDisconnected");
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            GNSmartLog.e("Dfu", deviceAddress + "onDfuCompleted");
            stopUpload();
            packRNEvent("ota", 200, "", "LANLOCK_NOTIFY_MESSAGE", mLockMac);

        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            GNSmartLog.e("Dfu", deviceAddress + "onDfuAborted");
            stopUpload();
            packRNEvent("ota", 100, "4", "LANLOCK_NOTIFY_MESSAGE", mLockMac);

        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            GNSmartLog.e("Dfu", deviceAddress + "onError:" + message);
            stopUpload();
            // The first error restarts the transfer once with the same package and the address the
            // library reported; a second error, before a new download resets the flag, is reported
            // to JavaScript.
            if (!mOTARepateFlag) {
                mOTARepateFlag = true;
                startOTAServer(deviceAddress);
            } else {
                packRNEvent("ota", 100, "3", "LANLOCK_NOTIFY_MESSAGE", mLockMac);
            }

        }
    };

    /**
     * The result key is left out when the map is null, so JavaScript sees type, code, key and mac
     * only.
     */
    private void packRNEvent(String type, int code, WritableMap result, String key, String mac) {
        WritableMap addMap = Arguments.createMap();
        addMap.putString("type", type);
        addMap.putInt("code", code);
        if (result != null) {
            addMap.putMap("result", result);
        }
        addMap.putString("key", key);
        addMap.putString("mac", mac);
        GNSmartLog.e(TAG, "packRNEvent==>" + addMap.toString());
        sendTransMisson(addMap);
    }

    /**
     * The string variant also leaves out result for an empty string, so for example the ota 200
     * event carries no result.
     */
    private void packRNEvent(String type, int code, String resultString, String key, String mac) {
        WritableMap addMap = Arguments.createMap();
        addMap.putString("type", type);
        addMap.putInt("code", code);
        if (resultString != null && resultString.length() > 0) {
            addMap.putString("result", resultString);
        }
        addMap.putString("key", key);
        addMap.putString("mac", mac);
        GNSmartLog.e(TAG, "packRNEvent==>" + addMap.toString());
        sendTransMisson(addMap);
    }

    /**
     * 连接任务
     */
    private void startConnectTask() {
        // Only one timeout may be pending; a second connect cancels the first timer so a stale
        // timeout cannot drop the new link.
        if (mConnectTimer != null) {
            mConnectTimer.cancel();
            mConnectTimer = null;
            GNSmartLog.e("startConnectTask mConnectTimer之前存在，先取消定时器");
        }
        mConnectTimer = new Timer();
        GNSmartLog.e("startConnectTask mConnectTimer");
        // Runs once, 30 s later on the Timer's own thread; disConnect cancels this timer and drops
        // the link, then JavaScript gets disconnected.
        mConnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                GNSmartLog.e(TAG, "connectTimeout");
                disConnect(mLockMac);
                packRNEvent("connectStatus", 100, "disconnected", "LANLOCK_STATE_MESSAGE", mLockMac);
            }
        }, 30000);
    }

    /**
     * Safe to call when no timer is pending; it is called on disconnect, at the 0x37 and 0x39
     * results and from disConnect.
     */
    private void stopConnectTask() {
        GNSmartLog.e("stopConnectTask");
        if (mConnectTimer != null) {
            mConnectTimer.cancel();
            mConnectTimer = null;
        }
    }

    /**
     * Converts the bridge map to JSON and hands it to GNLockUtils with this class's tag; a
     * conversion error is only logged, and the event is dropped.
     */
    private void sendTransMisson(WritableMap data) {
        if (data == null) {
            Log.INSTANCE.e(TAG, "sendTransMisson:data is null");
            return;
        }

        try {
            GNLockUtils.INSTANCE.setEventToRN(TAG, JsonConvert.reactToJSON(data));
        } catch (JSONException ex) {
            GNSmartLog.e(TAG, ex);
        }
    }

    /**
     * isEncrypt 是否加密，加密是用 tempkey 加密
     *
     * @param isEncrypt true 加密  false  不加密
     */
    private void sendMessage(String data, boolean isEncrypt) {
        // With true, the hex is encrypted with the temp key and sent as bytes with mode 1; with
        // false, the string goes as it is with mode 0.
        if (isEncrypt) {
            if (mLockKeyCache != null) {
                byte[] dataValue = Aes128Util.encryptHex(data, mLockKeyCache.getTempKey());
                mLockClient.send(dataValue, 1);
            }
        } else {
            mLockClient.send(data, 0);
        }
    }
}
