/*
 * Decodes response frames from a Bluetooth lock by command byte and routes each one to a cloud
 * call through LockAgent, a callback on the registered LockManagerListener, or an event sent to
 * the JavaScript layer. execute is the entry point: it switches on the command, checks the payload
 * length, cuts out fields at fixed offsets and hands them to private helpers. The helpers that
 * call LockAgent read the "code" field of the JSON reply. On 200 they pass the "result" object to
 * the listener with a REQUEST_* code naming the next step; otherwise they emit a failure event.
 * The connect-random and NTP-end frames share mNeedNtp and mConnectJson, so the deferred connect
 * callback fires only when the random frame arrives before the NTP end frame. The listener must be
 * set before any frame that reaches it is handled.
 */
package cn.com.dravavia.gnblelib.modules.lock;

import cn.com.dravavia.gnblelib.basic.bleLock.model.LockKeyModel;
import cn.com.dravavia.gnblelib.http.ICallBack;
import cn.com.dravavia.gnblelib.utils.DataUtils;
import cn.com.dravavia.utils.JsonConvert;
import cn.com.dravavia.utils.log.GNSmartLog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.dravavia.gatt.Log;

import org.json.JSONException;

/**
 * Holds the outgoing REQUEST_* codes and the incoming RESPONSE_* codes of the lock protocol. Many
 * requests pair with the response one above them, such as REQUEST_STATUS 0x36 with RESPONSE_STATUS
 * 0x37, but not all do; REQUEST_CONNECT 0x07 is answered by RESPONSE_CONNECT_RAND 0x08 and
 * RESPONSE_CONNECT 0x0A.
 */
public class LockCmdManager {

    /**
     * 发送给lock
     * 通用命令
     */
    public static final int REQUEST_COMM = 0x01;
    /**
     * 发送给lock
     * 绑定
     */
    public static final int REQUEST_BIND = 0x03;
    /**
     * 发送给lock
     * 鉴权
     */
    public static final int REQUEST_AUTH = 0x05;
    /**
     * 发送给lock
     * 连接验证
     */
    public static final int REQUEST_CONNECT = 0x07;
    /**
     * 发送给lock
     * 确定UserID
     */
    public static final int REQUEST_SURE_USERID = 0x0B;

    /**
     * 发送给lock
     * 删除蓝牙秘钥
     */
    public static final int REQUEST_BTDEL = 0x1B;
    /**ntp*/
    public static final int REQUEST_NTP = 0x19;
    /**
     * 同步删除的共享用户
     */
    public static final int REQUEST_SYNC_CANCEL_SHARED = 0x16;
    /**
     * 发送给lock
     * 设置用户限时
     */
    public static final int REQUEST_SET_VALIDITY = 0x20;
    /**
     * 发送给lock
     * 用户管理(U)数据同步
     */
    public static final int REQUEST_UDATA = 0x26;
    /**
     * When a failed RESPONSE_ACK echoes this command byte, execute reports it to JavaScript with
     * the type "authentication".
     */
    public static final int REQUEST_SET_DUAL = 0x34;
    /**
     * 发送给lock
     * 开关门请求
     */
    public static final int REQUEST_UNLOCK = 0x35;
    /**
     * 发送给lock
     * 获取锁状态
     */
    public static final int REQUEST_STATUS = 0x36;
    /**
     * 固件版本号
     */
    public static final int REQUEST_DEV_VERSION = 0x38;
    /**
     * 发送给lock
     * 操作日志(L)同步
     */
    public static final int REQUEST_LOGS = 0x3D;

    /**
     * 从lock接收
     * 通用命令应答
     */
    public static final int RESPONSE_COMM = 0x02;
    /**
     * 从lock接收
     * 绑定应答
     */
    public static final int RESPONSE_BIND = 0x04;
    /**
     * 从lock接收
     * 鉴权应答
     */
    public static final int RESPONSE_AUTH = 0x06;
    /**
     * 从lock接收
     * 连接验证随机码
     */
    public static final int RESPONSE_CONNECT_RAND = 0x08;
    /**
     * 发送给lock
     * 网租连接成功
     */
    public static final int RECEVE_CONNECT_RAND = 0x09;
    /**
     * 从lock接收
     * 连接验证应答
     */
    public static final int RESPONSE_CONNECT = 0x0A;
    /**
     * 从lock接收
     * 取消共享成功
     */
    public static final int RESPONSE_SYNC_CANCEL_SHARED = 0x17;
    /**
     * 从lock接收
     * 开始NTP服务
     */
    public static final int START_NTP = 0x18;
    /**
     * END NTP 服务
     */
    public static final int RESPONSE_NTP = 0x1A;
    /**
     * 从lock接收
     * 执行结果应答
     */
    public static final int RESPONSE_BTDEL = 0x1C;
    /**
     * 从lock接收
     * 设置用户限时应答
     */
    public static final int RESPONSE_SET_VALIDITY = 0x21;
    /**
     * 从lock接收
     * 用户管理数据同步应答
     */
    public static final int RESPONSE_UDATA = 0x27;
    /**
     * 从lock接收
     * 用户管理数据同步完成
     */
    public static final int RESPONSE_UDATA_DNOE = 0x28;
    /**
     * 从lock接收
     * 锁状态应答
     */
    public static final int RESPONSE_STATUS = 0x37;
    /**
     * 固件版本号
     */
    public static final int RESPONSE_DEV_VERSION = 0x39;
    /**
     * 从lock接收
     * 操作日志同步应答
     */
    public static final int RESPONSE_LOGS = 0x3E;

    /**
     * 从lock接收
     * 执行成功应答
     */
    public static final int RESPONSE_ACK = 0x40;

    /*需不需要ntp服务*/
    private boolean mNeedNtp = false;

    /**
     * Gets the follow-up commands chosen by execute and by the cloud callbacks. It is dereferenced
     * directly in those paths, so it has to be set before frames that reach it arrive.
     */
    private LockManagerListener mLockListener;

    /**
     * Replaces any earlier listener, because each instance holds one listener.
     */
    public void setmLockListener(LockManagerListener mLockListener) {
        this.mLockListener = mLockListener;
    }

    private static LockCmdManager ourManager;

    /**
     * Creates the shared instance lazily on the first call. The constructor is public as well, so
     * separate instances, each with its own listener and handshake state, can also exist.
     */
    public static LockCmdManager getManager() {
        if (ourManager == null) {
            ourManager = new LockCmdManager();
        }
        return ourManager;
    }

    public LockCmdManager() {
    }

    /**
     * Takes the packet number (used only in the status log), the command byte, the payload and the
     * cached key record of the lock. The returned fastjson object is filled only for RESPONSE_COMM
     * and RESPONSE_BIND. For every other command it comes back empty, and the outcome travels
     * through the listener or JavaScript events, often after an asynchronous cloud reply.
     */
    public JSONObject execute(int pknum, int cmd, byte[] value, LockKeyModel lockKeyCache) {
        GNSmartLog.e(TAG, "handle response data=" + DataUtils.bytes2HexUp(value));
        JSONObject dataObj = new JSONObject();
        // Command codes with no case fall through the switch and return the empty object without
        // doing anything.
        switch (cmd) {
            case RESPONSE_COMM:
                GNSmartLog.e(TAG, "RESPONSE_COMM");
                // RESPONSE_COMM layout is an 8-byte device name at offset 0 followed by 16
                // encrypted bytes at offset 8, for 24 in total. A shorter payload is logged and
                // dropped with no cloud call, and any bytes past 24 are ignored.
                if (!hasLength(value, 24)) {
                    GNSmartLog.e(TAG, "RESPONSE_COMM invalid length");
                    break;
                }
                int i = 0;
                byte[] device_name = new byte[8];
                System.arraycopy(value, i, device_name, 0, 8);
                dataObj.put("device_name", DataUtils.bytes2HexUp(device_name));
                i += 8;
                byte[] ds_encry_dn = new byte[16];
                System.arraycopy(value, i, ds_encry_dn, 0, 16);
                dataObj.put("ds_encry_dn", DataUtils.bytes2HexUp(ds_encry_dn));
                // Both fields go to connDevice as hex strings. A 200 reply from the cloud then
                // makes the listener send REQUEST_BIND.
                connDevice(DataUtils.bytes2HexUp(device_name), DataUtils.bytes2HexUp(ds_encry_dn), lockKeyCache);
                break;
            case RESPONSE_BIND:
                GNSmartLog.e(TAG, "RESPONSE_BIND");
                // RESPONSE_BIND layout is an 8-byte device name followed by a 64-byte block at
                // offset 8, for 72 in total. Only the 64-byte block goes on to applyEncryptSk,
                // whose success leads to REQUEST_AUTH.
                if (!hasLength(value, 72)) {
                    GNSmartLog.e(TAG, "RESPONSE_BIND invalid length");
                    break;
                }
                int j = 0;
                byte[] device_name2 = new byte[8];
                System.arraycopy(value, 0, device_name2, 0, 8);
                j += 8;
                dataObj.put("device_name", DataUtils.bytes2HexUp(device_name2));
                byte[] ds_encry_data = new byte[64];
                System.arraycopy(value, j, ds_encry_data, 0, 64);
                dataObj.put("ds_encry_data", DataUtils.bytes2HexUp(ds_encry_data));
                applyEncryptSk(DataUtils.bytes2HexUp(ds_encry_data), lockKeyCache);
                break;
            case RESPONSE_AUTH:
                GNSmartLog.e(TAG, "RESPONSE_AUTH");
                // This payload has no length check. The whole payload becomes the hex "sign" that
                // bindLock places in the addFlow event for JavaScript.
                bindLock(DataUtils.bytes2HexUp(value), lockKeyCache);
                break;
            case RESPONSE_CONNECT_RAND:
                GNSmartLog.e(TAG, "RESPONSE_CONNECT_RAND");
                // Needs at least 5 bytes: a 4-byte random value at offsets 0 to 3 and an NTP flag
                // at offset 4. The JSON is stored in mConnectJson rather than a local so that the
                // RESPONSE_NTP branch can forward it later.
                if (!hasLength(value, 5)) {
                    GNSmartLog.e(TAG, "RESPONSE_CONNECT_RAND invalid length");
                    break;
                }
                byte[] rand = new byte[4];
                System.arraycopy(value, 0, rand, 0, 4);
                byte ntp = value[4];
                mConnectJson = new JSONObject();
                mConnectJson.put("rand", DataUtils.bytes2HexUp(rand));
                mConnectJson.put("ntp", (int) ntp);
                // A flag of 1 defers the RECEVE_CONNECT_RAND callback until the lock sends
                // RESPONSE_NTP; any other flag forwards it at once. Example: payload 11 22 33 44
                // 01 gives rand "11223344", ntp 1 and mNeedNtp true, and nothing reaches the
                // listener yet.
                if (ntp == 0x01) {
//                    接收到开启ntp服务
                    mNeedNtp = true;
                } else {
                    mLockListener.onCmdHandle(RECEVE_CONNECT_RAND, mConnectJson);
                }
                break;
            case RESPONSE_CONNECT:
                GNSmartLog.e(TAG, "RESPONSE_CONNECT value ==" + DataUtils.bytes2HexUp(value));
                // A fifth byte, when present, is a shared-user flag. A value of 1 runs
                // verifyShareUser first, which can lead to REQUEST_SURE_USERID. Any other value,
                // or a payload of 4 bytes or fewer, reports "connected" with code 200 right away.
                if (value.length > 4) {
                    byte shared = value[4];
                    if (shared == 0x01) {
                        GNSmartLog.e(TAG, "新添加用户需要云端认证一次");
                        verifyShareUser(lockKeyCache);
                    } else {
                        GNSmartLog.e(TAG, "安全通道建立成功");
                        packRNEvent("connectStatus", 200, "connected", "LANLOCK_STATE_MESSAGE", lockKeyCache.getMac());
                    }
                } else {
                    GNSmartLog.e(TAG, "安全通道建立成功");
                    packRNEvent("connectStatus", 200, "connected", "LANLOCK_STATE_MESSAGE", lockKeyCache.getMac());
                }
                break;
            case RESPONSE_SYNC_CANCEL_SHARED:
                GNSmartLog.e(TAG, "RESPONSE_SYNC_CANCEL_SHARED");
//                取消成功调接口通知
                syncLogs(3, value, lockKeyCache);
                break;
            case START_NTP:
                GNSmartLog.e(TAG, "START_NTP");
                // The payload hex goes to the cloud NTP sync. Only a 200 reply makes the listener
                // send REQUEST_NTP with the result.
                startNTP(DataUtils.bytes2HexUp(value), lockKeyCache);
                break;
            case RESPONSE_NTP:
                GNSmartLog.e(TAG, "NTP VOER");
                // Acts only when a connect-random frame set mNeedNtp. It replays the stored
                // connect JSON and then clears the flag, so a repeated NTP end frame, or one
                // without a preceding random frame, does nothing.
                if (mNeedNtp) {
                    mLockListener.onCmdHandle(RECEVE_CONNECT_RAND, mConnectJson);
                    mNeedNtp = false;
                }
                break;
            case RESPONSE_BTDEL:
                GNSmartLog.e(TAG, "RESPONSE_BTDEL");
                if (!hasLength(value, 2)) {
                    GNSmartLog.e(TAG, "RESPONSE_BTDEL invalid length");
                    break;
                }
                // Byte 1 is the result: 0 maps to code 200 and any other value to 100. The empty
                // string passed as data means packRNEvent adds no "result" field.
                packRNEvent("delKeys", value[1] == 0 ? 200 : 100, "", "LANLOCK_NOTIFY_MESSAGE", lockKeyCache.getMac());
                break;
            case RESPONSE_SET_VALIDITY:
                GNSmartLog.e(TAG, "RESPONSE_SET_VALIDITY");
                if (!hasLength(value, 2)) {
                    GNSmartLog.e(TAG, "RESPONSE_SET_VALIDITY invalid length");
                    break;
                }
                // Uses the same mapping as key deletion: value[1] of 0 gives 200 and anything else
                // gives 100, sent with the type "setValidity".
                packRNEvent("setValidity", value[1] == 0 ? 200 : 100, "", "LANLOCK_NOTIFY_MESSAGE", lockKeyCache.getMac());
                break;
            case RESPONSE_UDATA:
                GNSmartLog.e(TAG, "RESPONSE_UDATA");
//                同步用户管理数据成功
                syncLogs(1, value, lockKeyCache);
                break;
            case RESPONSE_UDATA_DNOE:
                // Only logged here. The success or failure of user-management sync is reported
                // from RESPONSE_ACK when the echoed command byte is 0x27 or 0x28.
                GNSmartLog.e(TAG, "RESPONSE_UDATA_DNOE");
                break;
            case RESPONSE_LOGS:
                GNSmartLog.e(TAG, "RESPONSE_LOGS");
//                同步操作日志
                syncLogs(2, value, lockKeyCache);
                break;
            case RESPONSE_ACK:
                GNSmartLog.e(TAG, "RESPONSE_ACK");
                // Byte 1 is the success flag (0 is treated as success below), byte 2 echoes the
                // command and byte 3 is the result code. Result codes 6, 8, 5 and 10 are checked
                // before the command byte and take precedence. Example: xx 01 35 05 gives an
                // "error" event whose type is "53", the decimal string of 0x35, and not the
                // "unlock" branch.
                if (!hasLength(value, 4)) {
                    GNSmartLog.e(TAG, "RESPONSE_ACK invalid length");
                    break;
                }
                byte success = value[1];
                byte cmdNum = value[2];
                byte resultCode = value[3];
                if (resultCode == 6 || resultCode == 8) {
//                    连接失败
                    WritableMap result = Arguments.createMap();
                    result.putString("type", "connectStatus");
                    result.putInt("success", success);
                    result.putInt("code", resultCode);
                    packRNEvent("error", 200, result, "LANLOCK_NOTIFY_MESSAGE", lockKeyCache.getMac());

                } else if (resultCode == 5) {
                    WritableMap result = Arguments.createMap();
                    result.putString("type", String.valueOf(cmdNum));
                    result.putInt("success", success);
                    result.putInt("code", resultCode);
                    packRNEvent("error", 200, result, "LANLOCK_NOTIFY_MESSAGE", lockKeyCache.getMac());
                } else if (resultCode == 10) {
                    WritableMap result = Arguments.createMap();
                    result.putString("type", String.valueOf(cmdNum));
                    result.putInt("success", success);
                    result.putInt("code", resultCode);
                    packRNEvent("error", 200, result, "LANLOCK_NOTIFY_MESSAGE", lockKeyCache.getMac());
                } else if (cmdNum == 0x17 || cmdNum == 0x16) {
//                    同步共享用户失败
                    if (success != 0) {
                        WritableMap result = Arguments.createMap();
                        result.putString("type", "syncShareUser");
                        result.putInt("success", success);
                        result.putInt("code", resultCode);
                        packRNEvent("error", 200, result, "LANLOCK_NOTIFY_MESSAGE", lockKeyCache.getMac());

                        WritableMap result2 = Arguments.createMap();
                        result2.putString("type", "syncShareUser");
                        packRNEvent("sync", 100, result2, "LANLOCK_NOTIFY_MESSAGE", lockKeyCache.getMac());
                    }
                } else if (cmdNum == 0x27 || cmdNum == 0x28) {
//                    同步用户管理数据
                    WritableMap result2 = Arguments.createMap();
                    result2.putString("type", "syncUserManagement");
                    packRNEvent("sync", success == 0 ? 200 : 100, result2, "LANLOCK_NOTIFY_MESSAGE", lockKeyCache.getMac());

                } else if (cmdNum == 0x35) {
//                    开锁失败
                    if (success != 0) {
                        WritableMap result = Arguments.createMap();
                        result.putString("type", "unlock");
                        result.putInt("success", success);
                        result.putInt("code", resultCode);
                        packRNEvent("error", 200, result, "LANLOCK_NOTIFY_MESSAGE", lockKeyCache.getMac());
                    }
                } else if (cmdNum == 0x38) {
                    if (success != 0) {
                        WritableMap result = Arguments.createMap();
                        result.putString("type", "firmwareVersion");
                        result.putInt("success", success);
                        result.putInt("code", resultCode);
                        packRNEvent("error", 200, result, "LANLOCK_NOTIFY_MESSAGE", lockKeyCache.getMac());
                    }
                } else if (cmdNum == 0x34) {
                    if (success != 0) {
                        WritableMap result = Arguments.createMap();
                        result.putString("type", "authentication");
                        result.putInt("success", success);
                        result.putInt("code", resultCode);
                        packRNEvent("error", 200, result, "LANLOCK_NOTIFY_MESSAGE", lockKeyCache.getMac());
                    }
                } else if (cmdNum == 0x3E) {
//                    同步操作日志成功
                    WritableMap result2 = Arguments.createMap();
                    result2.putString("type", "syncLog");
                    packRNEvent("sync", success == 0 ? 200 : 100, result2, "LANLOCK_NOTIFY_MESSAGE", lockKeyCache.getMac());
                }
                GNSmartLog.e(TAG, "cmdNum==>" + cmdNum + "---resultCode--" + success);
                break;
            case RESPONSE_STATUS:
                GNSmartLog.e(TAG, "RESPONSE_STATUS pknum=" + pknum);
                // Needs 12 bytes. Byte 0 is not read, and bytes 1 to 11 each become one property.
                if (!hasLength(value, 12)) {
                    GNSmartLog.e(TAG, "RESPONSE_STATUS invalid length");
                    break;
                }
                byte status = value[1];
                byte battery = value[2];
                byte STongueStatus = value[3];
                byte NTongueStatus = value[4];
                byte volumeLevel = value[5];
                byte handDir = value[6];
                byte openTorque = value[7];
                byte altarmClock = value[8];
                byte dualAuth = value[9];
                byte doorAnnualOpen = value[10];
                byte sycInformation = value[11];
                // These map keys are what JavaScript reads, and some differ from the local names:
                // altarmClock is sent as "lockDelay" and handDir as "handDirection". Renaming a
                // key changes the event contract.
                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("status", status);
                writableMap.putInt("battery", battery);
                writableMap.putInt("volumeLevel", volumeLevel);
                writableMap.putInt("dualAuth", dualAuth);
                writableMap.putInt("doorAnnualOpen", doorAnnualOpen);
                writableMap.putInt("sTongueStatus", STongueStatus);
                writableMap.putInt("nTongueStatus", NTongueStatus);
                writableMap.putInt("handDirection", handDir);
                writableMap.putInt("openTorque", openTorque);
                writableMap.putInt("lockDelay", altarmClock);
                writableMap.putInt("sycInfomation", sycInformation);
                // The listener is told first, with null data. The status values reach only
                // JavaScript, through the "properties" event.
                mLockListener.onCmdHandle(RESPONSE_STATUS, null);
//                通知前端被动收集数据
                packRNEvent("properties", 200, writableMap, "LANLOCK_NOTIFY_MESSAGE", lockKeyCache.getMac());
                break;
            case RESPONSE_DEV_VERSION:
                try {
                    // subByte is given start offset 1 and byte 0 as its count, and the slice is
                    // decoded as UTF-8. Any exception, such as a count past the end of the
                    // payload, is printed and swallowed, so neither the event nor the listener
                    // callback happens.
                    byte[] versionByte = DataUtils.subByte(value, 1, value[0]);
                    String version = new String(versionByte, "utf-8");
                    packRNEvent("firmwareVersion", 200, version, "LANLOCK_NOTIFY_MESSAGE", lockKeyCache.getMac());
                    mLockListener.onCmdHandle(RESPONSE_DEV_VERSION, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return dataObj;
    }

    /**
     * Serves as the log tag and also as the source tag that sendTransMisson passes to
     * setEventToRN. bindLock uses its own tag string instead.
     */
    private static final String TAG = "LockCmdManager";

    /**
     * Checks a minimum length that also treats null as too short. Longer payloads pass. Examples:
     * hasLength(null, 2) is false, and hasLength(5 bytes, 4) is true.
     */
    private static boolean hasLength(byte[] value, int length) {
        return value != null && value.length >= length;
    }

    /**
     * Holds the last connect-random data. Each RESPONSE_CONNECT_RAND overwrites it, and
     * RESPONSE_NTP reads it while mNeedNtp is set.
     */
    private JSONObject mConnectJson;

    /**
     * Sends the product key, the device name from the frame, the current time in milliseconds, the
     * encrypted name, a fixed cipher label and the reset value to the cloud. A 200 reply leads to
     * REQUEST_BIND. Code 100700006 becomes an addFlow event carrying that same code. Any other
     * code, a parse error or a network failure becomes addFlow with code 100. Each failure event
     * takes productKey and deviceName from the cached record, not from the frame.
     */
    private void connDevice(String devName, String encryData, LockKeyModel lockKeyCache) {
        if (lockKeyCache == null) {
            return;
        }
        GNSmartLog.e(TAG, "connDevice==" + lockKeyCache.toString());
        LockAgent.getAgent().authDevice(lockKeyCache.getProductKey(),
                devName, System.currentTimeMillis(),
                encryData, "AES-128 CBC", lockKeyCache.getReset(), new ICallBack() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // If "code" is absent, fastjson's getInteger returns null and unboxing
                            // it into int throws. The catch block below then reports it as an
                            // addFlow failure with code 100.
                            JSONObject jsonObject = JSON.parseObject(result);
                            int code = jsonObject.getInteger("code");
                            if (code == 200) {
                                mLockListener.onCmdHandle(REQUEST_BIND, jsonObject.getJSONObject("result"));
                            } else if (code == 100700006) {
                                WritableMap writableMap = Arguments.createMap();
                                writableMap.putString("productKey",lockKeyCache.getProductKey());
                                writableMap.putString("deviceName",lockKeyCache.getDeviceName());

                                packRNEvent("addFlow", 100700006, writableMap, "LANLOCK_NOTIFY_MESSAGE", lockKeyCache.getMac());
                            } else {
                                WritableMap writableMap = Arguments.createMap();
                                writableMap.putString("productKey",lockKeyCache.getProductKey());
                                writableMap.putString("deviceName",lockKeyCache.getDeviceName());
                                packRNEvent("addFlow", 100, writableMap, "LANLOCK_NOTIFY_MESSAGE", lockKeyCache.getMac());
                            }
                        } catch (Exception e) {
                            WritableMap writableMap = Arguments.createMap();
                            writableMap.putString("productKey",lockKeyCache.getProductKey());
                            writableMap.putString("deviceName",lockKeyCache.getDeviceName());
                            packRNEvent("addFlow", 100, writableMap, "LANLOCK_NOTIFY_MESSAGE", lockKeyCache.getMac());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        WritableMap writableMap = Arguments.createMap();
                        writableMap.putString("productKey",lockKeyCache.getProductKey());
                        writableMap.putString("deviceName",lockKeyCache.getDeviceName());
                        packRNEvent("addFlow", 100, writableMap, "LANLOCK_NOTIFY_MESSAGE", lockKeyCache.getMac());
                    }
                });
    }

    /**
     * Sends the 64-byte bind block as hex together with the lock's iotId. Only a 200 reply
     * continues with REQUEST_AUTH; any other code, a parse error or a network failure emits
     * addFlow with code 100.
     */
    private void applyEncryptSk(String sk, LockKeyModel lockKeyCache) {
        if (lockKeyCache == null) {
            return;
        }
        LockAgent.getAgent().applyEncryptSk(lockKeyCache.getIotId(), sk, new ICallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    int code = jsonObject.getInteger("code");
                    if (code == 200) {
                        mLockListener.onCmdHandle(REQUEST_AUTH, jsonObject.getJSONObject("result"));
                    } else {
                        WritableMap writableMap = Arguments.createMap();
                        writableMap.putString("productKey",lockKeyCache.getProductKey());
                        writableMap.putString("deviceName",lockKeyCache.getDeviceName());
                        packRNEvent("addFlow", 100, writableMap, "LANLOCK_NOTIFY_MESSAGE", lockKeyCache.getMac());
                    }
                } catch (Exception e) {
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("productKey",lockKeyCache.getProductKey());
                    writableMap.putString("deviceName",lockKeyCache.getDeviceName());
                    packRNEvent("addFlow", 100, writableMap, "LANLOCK_NOTIFY_MESSAGE", lockKeyCache.getMac());
                }
            }

            @Override
            public void onFailure(String error) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("productKey",lockKeyCache.getProductKey());
                writableMap.putString("deviceName",lockKeyCache.getDeviceName());
                packRNEvent("addFlow", 100, writableMap, "LANLOCK_NOTIFY_MESSAGE", lockKeyCache.getMac());
            }
        });
    }

    /**
     * Builds an org.json payload, not fastjson, of the form {result:{deviceName, globalProductId,
     * bindData:{sign, bleDeviceName: mac}}, mac, type:"addFlow", code:200}. It sends it directly
     * through GNLockUtils, bypassing packRNEvent, so the payload has no "key" field.
     */
    private void bindLock(String sign, LockKeyModel model) {
        if (model == null) {
            return;
        }
        try {

            org.json.JSONObject result = new org.json.JSONObject();
            result.put("deviceName", model.getDeviceName());
            result.put("globalProductId", model.getPid());
            org.json.JSONObject bindData = new org.json.JSONObject();
            bindData.put("sign", sign);
            bindData.put("bleDeviceName", model.getMac());
            result.put("bindData", bindData);
            org.json.JSONObject data = new org.json.JSONObject();
            data.put("result", result);
            data.put("mac", model.getMac());
            data.put("type", "addFlow");
            data.put("code", 200);
            GNLockUtils.INSTANCE.setEventToRN("LockCmdManager:bindLock",data);
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked and propagates out of execute.
            throw new RuntimeException(e);
        }
    }

    /**
     * Only a 200 reply reaches the listener, with REQUEST_NTP. Other codes, parse errors and
     * network failures are just logged, and no event is sent to JavaScript.
     */
    private void startNTP(String enData, LockKeyModel model) {
        if (model == null) {
            return;
        }
        GNSmartLog.e(TAG, "startNTP");
        LockAgent.getAgent().syncNtp(model.getIotId(), enData, new ICallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    int code = jsonObject.getInteger("code");
                    if (code == 200) {
                        mLockListener.onCmdHandle(REQUEST_NTP, jsonObject.getJSONObject("result"));
                    }
                } catch (Exception e) {
                    GNSmartLog.e(TAG, "startNTP onSuccess Exception==" + e.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                GNSmartLog.e(TAG, "startNTP onFailure ==" + error);
            }
        });
    }

    /**
     * A 200 reply asks the listener for REQUEST_SURE_USERID. A non-200 reply forwards its own code
     * as a LANLOCK_STATE_MESSAGE event, while parse errors and network failures send code 100 as a
     * LANLOCK_NOTIFY_MESSAGE event.
     */
    private void verifyShareUser(LockKeyModel lockKeyCache) {
        if (lockKeyCache == null) {
            return;
        }
        GNSmartLog.e(TAG, "verifyShareUser");
        LockAgent.getAgent().verifyShareUser(lockKeyCache.getIotId(), new ICallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    int code = jsonObject.getInteger("code");
                    if (code == 200) {
                        mLockListener.onCmdHandle(REQUEST_SURE_USERID, jsonObject.getJSONObject("result"));
                    } else {
                        packRNEvent("verifyShareUser", code, "", "LANLOCK_STATE_MESSAGE", lockKeyCache.getMac());
                    }
                } catch (Exception e) {
                    GNSmartLog.e(TAG, "verifyShareUser onSuccess Exception==" + e.getMessage());
                    packRNEvent("verifyShareUser", 100, "", "LANLOCK_NOTIFY_MESSAGE", lockKeyCache.getMac());
                }
            }

            @Override
            public void onFailure(String error) {
                GNSmartLog.e(TAG, "verifyShareUser onFailure =" + error);
                packRNEvent("verifyShareUser", 100, "", "LANLOCK_NOTIFY_MESSAGE", lockKeyCache.getMac());
            }
        });
    }

    /**
     * The type selects the kind of data: 1 is user management, 2 is operation logs and 3 is
     * cancelled shares. The payload is hex-encoded with byteArray2HexString, a different helper
     * from the one used in execute. On 200, types 1 and 2 go to the listener and type 3 emits a
     * "sync" event with code 200. Every failure path emits a "sync" event with code 100 and the
     * matching type name. Any other type number leaves "type" unset.
     */
    private void syncLogs(int type, byte[] data, LockKeyModel lockKeyCache) {
        LockAgent.getAgent().syncLockData(lockKeyCache.getIotId(), DataUtils.byteArray2HexString(data), type, new ICallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    int code = jsonObject.getInteger("code");
                    if (code == 200) {
                        if (type == 1) {
                            mLockListener.onCmdHandle(REQUEST_UDATA, jsonObject.getJSONObject("result"));
                        } else if (type == 2) {
                            mLockListener.onCmdHandle(REQUEST_LOGS, jsonObject.getJSONObject("result"));
                        } else if (type == 3) {
                            WritableMap result2 = Arguments.createMap();
                            result2.putString("type", "syncShareUser");
                            packRNEvent("sync", 200, result2, "LANLOCK_NOTIFY_MESSAGE", lockKeyCache.getMac());
                        }
                    } else {
                        WritableMap result2 = Arguments.createMap();
                        if (type == 1) {
                            result2.putString("type", "syncUserManagement");
                        } else if (type == 2) {
                            result2.putString("type", "syncLog");
                        } else if (type == 3) {
                            result2.putString("type", "syncShareUser");
                        }
                        packRNEvent("sync", 100, result2, "LANLOCK_NOTIFY_MESSAGE", lockKeyCache.getMac());
                    }
                } catch (Exception e) {
                    WritableMap result2 = Arguments.createMap();
                    if (type == 1) {
                        result2.putString("type", "syncUserManagement");
                    } else if (type == 2) {
                        result2.putString("type", "syncLog");
                    } else if (type == 3) {
                        result2.putString("type", "syncShareUser");
                    }
                    packRNEvent("sync", 100, result2, "LANLOCK_NOTIFY_MESSAGE", lockKeyCache.getMac());
                }
            }

            @Override
            public void onFailure(String error) {
                WritableMap result2 = Arguments.createMap();
                if (type == 1) {
                    result2.putString("type", "syncUserManagement");
                } else if (type == 2) {
                    result2.putString("type", "syncLog");
                } else if (type == 3) {
                    result2.putString("type", "syncShareUser");
                }
                packRNEvent("sync", 100, result2, "LANLOCK_NOTIFY_MESSAGE", lockKeyCache.getMac());
            }
        });
    }


    /**
     * Builds the common event shape {type, code, result, key, mac}. A null map leaves out
     * "result".
     */
    private void packRNEvent(String type, int code, WritableMap data, String cmdKey, String mac) {
        WritableMap payload = Arguments.createMap();
        payload.putString("type", type);
        payload.putInt("code", code);
        if (data != null) {
            payload.putMap("result", data);
        }
        payload.putString("key", cmdKey);
        payload.putString("mac", mac);
        GNSmartLog.e(TAG, "packRNEvent==>" + payload.toString());
        sendTransMisson(payload);
    }

    /**
     * String form of the event builder. Both null and "" leave out "result", which is why callers
     * pass "" when there is nothing to report.
     */
    private void packRNEvent(String type, int code, String data, String cmdKey, String mac) {
        WritableMap payload = Arguments.createMap();
        payload.putString("type", type);
        payload.putInt("code", code);
        if (data != null && data.length() > 0) {
            payload.putString("result", data);
        }
        payload.putString("key", cmdKey);
        payload.putString("mac", mac);
        GNSmartLog.e(TAG, "packRNEvent==>" + payload.toString());
        sendTransMisson(payload);
    }

    /*
    转给javascript
    * */
    private void sendTransMisson(WritableMap result) {
        if (result == null) {
            Log.INSTANCE.e(TAG, "sendTransMisson:data is null");
            return;
        }
        // Converts the React map into JSON and forwards it to JavaScript. A conversion failure is
        // logged and the event is dropped.
        try {
            GNLockUtils.INSTANCE.setEventToRN(TAG,JsonConvert.reactToJSON(result));
        } catch (JSONException e) {
            Log.INSTANCE.e(TAG,e);
        }
    }


    /**
     * The type is a REQUEST_* code naming the command the caller should send next, or
     * RECEVE_CONNECT_RAND, RESPONSE_STATUS or RESPONSE_DEV_VERSION. The last two always pass null.
     * The others pass the cloud "result" object or the connect JSON, and the cloud result can be
     * null if the reply lacks it.
     */
    public interface LockManagerListener {
        void onCmdHandle(int type, JSONObject data);
    }


}
