/*
 * Drives a BLE lock link through the Ble library: it scans for a matching device, connects with
 * limited retries, sends framed commands and reassembles framed notifications. A connection starts
 * with the public connect, which runs the private connect 500 ms later. onReady then starts the
 * write chain and enables notifications, and notify success reports "connected" through
 * connectLockChannel to the registered LanCallBackListener. Outgoing data is cut into headed
 * chunks of up to 16 bytes and queued in LockQueue, and write-success callbacks take the queued
 * tasks one at a time. Incoming frames are joined per command id in mRecDataMap and delivered once
 * complete. mBLStatus decides what stopScan and ACLDisconnected do, and a mReConnectNum above 2
 * turns a later drop into a disconnect report instead of a retry.
 */
package cn.com.dravavia.gnblelib.basic.bleLock;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanResult;

import cn.com.dravavia.gnblelib.basic.BasicBle;
import cn.com.dravavia.gnblelib.basic.LanSDKConstant;
import cn.com.dravavia.gnblelib.listener.ScanListener;
import cn.com.dravavia.gnblelib.modules.lock.GNLockScanAdvertiseProtocol;
import cn.com.dravavia.gnblelib.modules.lock.GNLockScanCallback;
import cn.com.dravavia.gnblelib.modules.lock.GNLockScanResult;
import cn.com.dravavia.gnblelib.utils.DataUtils;
import cn.com.dravavia.gnblelib.utils.HexUtil;
import cn.com.dravavia.utils.ObjectTool;
import cn.com.dravavia.utils.log.GNSmartLog;
import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotiftCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.queue.RequestTask;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.ReadableMap;
import com.dravavia.bluetooth.utils.BleUtils;
import com.dravavia.scan.GNScanWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class LockClient extends BasicBle {

    /**
     * Shared instance handed out by getInstance and made on its first call. The constructor is
     * public as well, so separate instances can also be made.
     */
    private static LockClient ourInstance;

    private final String TAG = "LockClient";

    // 获取蓝牙模块实例
    private Ble<BleDevice> ble;
    // 扫描之后的目标mac
    private String mTargetMac;
    // 当前连接状态
    private int mBLStatus;
    // 当前连接的设备
    private BleDevice mConnectedDevice;
    // 监听
    private LanCallBackListener mCallback;
    /**
     * Selects how connectLockChannel reports: "lan_connect_add" or "lan_connect_opt", the default.
     * Any other value makes connectLockChannel do nothing, so mConnectedDevice and LockQueue stay
     * as they are.
     */
    private String mConnectedMode;

    /**
     * Held by the public connect and by sendEntityData, so scheduling a connect and splitting or
     * queuing a message never run at the same time.
     */
    private Object mLock;

    /**
     * Message id written into every chunk header of one message. It runs from 1 to 15: sendQueue
     * wraps it and sendEntityData bumps it once per message.
     */
    private int mMsgID;

    public static LockClient getInstance() {

        if (ourInstance == null) {
            ourInstance = new LockClient();
        }
        return ourInstance;
    }

    // 初始化客户端
    public LockClient() {
        ble = Ble.getInstance();
        mBLStatus = LanSDKConstant.LAN_BT_NONE;
        mConnectedMode = "lan_connect_opt";
        mLock = new Object();
        mMsgID = 1;
    }

    @Override
    public void connect(String targetMac, int not_used, final String connectedMode) {
        // Returns without any report when the mac is empty, when Bluetooth is off, or when the
        // converted mac is already connected. Otherwise the private connect runs 500 ms later on a
        // Timer thread, after this lock has been released.
        synchronized (mLock) {
            // 判断目标mac是否有效以及当前的蓝牙模块是否打开
            if (targetMac == null || targetMac.length() == 0 || !ble.isBleEnable()) {
                return;
            }
            // The converted mac, not the given one, becomes mTargetMac, which ACLDisconnected
            // later reconnects to.
            final String realMac = BleUtils.dnToMac(targetMac);
            mTargetMac = realMac;
            if (ble.isConnected(realMac)) {
                return;
            } else {
                mConnectedMode = connectedMode;
                mBLStatus = LanSDKConstant.LAN_BT_CONNECTING;
                GNSmartLog.e(TAG, mConnectedMode + "--connect==>" + realMac);
                // onConnectException and ACLDisconnected each retry while this count is at most 2,
                // so a fresh connect gets up to three retries after its first attempt.
                mReConnectNum = 0;
                excTaskDelay(new TimerTask() {
                    @Override
                    public void run() {
                        connect(realMac);
                    }
                }, 500);
            }
        }
    }

    private int mReConnectNum = 0;

    /**
     * Starts one link attempt. The callbacks below either finish it (onReady, then onNotifySuccess
     * reports connected), retry it, or report failure through connectLockChannel(false, ...).
     */
    private void connect(final String mac) {
        mBLStatus = LanSDKConstant.LAN_BT_CONNECTING;
        ble.connect(mac, new BleConnectCallback<BleDevice>() {

            @Override
            public void onConnectionChanged(BleDevice device) {
                GNSmartLog.e("onConnectionChanged==isDisconnected=" + device.isDisconnected() + "==mBLStatus==" + mBLStatus + "==mReConnectNum==" + mReConnectNum);
                // With Bluetooth off, disconnected sets the count to 3 and clears LockQueue before
                // the failure is reported, so no retry follows.
                if (!ble.isBleEnable()) {
                    GNSmartLog.e("onConnectionChanged");
                    disconnected(device.getBleAddress());
                    connectLockChannel(false, device);
                    ble.close(mac);
                } else {
                    if (device.isDisconnected()) {
                        ble.close(mac);
                        mBLStatus = LanSDKConstant.LAN_BT_DISCONNECTED;
                        // A drop is reported only once the retries are used up. Otherwise only the
                        // status becomes LAN_BT_DISCONNECTED, which is the state ACLDisconnected
                        // needs before it tries again.
                        if (mReConnectNum > 2) {
                            connectLockChannel(false, device);
                        }
                    }
                }
            }

            @Override
            public void onConnectCancel(BleDevice device) {
                super.onConnectCancel(device); //用户断开连接或者主动断开
                GNSmartLog.e("onConnectCancel");
            }

            @Override
            public void onReady(BleDevice device) {
                super.onReady(device);
                mBLStatus = LanSDKConstant.LAN_BT_CONNECTED;
                GNSmartLog.e(TAG, "onReady");
                mConnectedDevice = device;
                // This empty write goes through mBleWirteCallListener, whose success handler
                // starts taking tasks from LockQueue. It goes before startNotify: notify success
                // queues the first frame, whose writes must not race this one's callback.
                ble.write(mConnectedDevice, new byte[0], mBleWirteCallListener);
                ble.startNotify(device, bleNotiftCallback);
            }

            @Override
            public void onConnectException(BleDevice device, int errorCode) {
                super.onConnectException(device, errorCode);
                GNSmartLog.e("onConnectException" + "-->mReConnectNum==" + mReConnectNum + "--errorCode--" + errorCode);
                //断开连接处理
                ble.disconnect(device, new BleConnectCallback<BleDevice>() {
                    @Override
                    public void onConnectionChanged(BleDevice device) {
                        GNSmartLog.e("onConnectException--->onConnectionChanged" + " isDisconnected=" + device.isDisconnected());
                        mBLStatus = LanSDKConstant.LAN_BT_DISCONNECTED;
                        if (mReConnectNum > 2) {
                            connectLockChannel(false, device);
                        } else {
                            mReConnectNum++;
                            connect(device.getBleAddress());
                        }
                    }
                });
            }

            @Override
            public void onConnectTimeOut(BleDevice device) {
                super.onConnectTimeOut(device);
                GNSmartLog.e(TAG, "onConnectTimeOut");
                //断开连接处理
                mBLStatus = LanSDKConstant.LAN_BT_DISCONNECTED;
                ble.disconnectAll();
                connectLockChannel(false, device);
            }
        });
    }

    @Override
    public String getConnectedMac() {
        return null;
    }

    /**
     * The hex text becomes bytes and goes on without the mConnectedDevice check the byte overload
     * makes. sendQueue then reports a failure for each chunk if no device is live.
     */
    public void send(String sendData, int type) {
        GNSmartLog.e(TAG, "sendDataS==" + sendData);
        sendEntityData(DataUtils.hexString2ByteArray(sendData), type);
    }

    public void send(byte[] sendData, int type) {
        // Data is dropped silently when neither onReady nor a successful connectLockChannel has
        // set a device.
        if (mConnectedDevice != null) {
            GNSmartLog.e(TAG, "sendDataB==" + DataUtils.bytes2HexUp(sendData));
            sendEntityData(sendData, type);
        }
    }

    /**
     * Cuts the message into chunks of at most 16 bytes and queues each with the last chunk index
     * and its own index. Example: 40 bytes give pkagCount 40/16 - 1 + 1 = 2, with chunks 0, 1 and
     * 2 of 16, 16 and 8 bytes. 32 bytes give pkagCount 1 and two chunks of 16.
     */
    private void sendEntityData(byte[] sendData, int type) {
        synchronized (mLock) {
            // Whether the queue was empty beforehand tells if a write chain is already running. If
            // it had tasks, mBleWirteCallListener is still taking them, so no second writeQueue
            // call is made below.
            boolean isempty = LockQueue.getInstance().isEmpty();
            byte[] newData;
            int sendLength = sendData.length;
            if (sendLength <= 16) {
                sendQueue(0, 0, sendData, type);
            } else {
                // pkagCount is the last chunk index, not the number of chunks. Both it and the
                // index are written as one hex digit, so only messages of up to 256 bytes (16
                // chunks) keep the header layout.
                int pkagCount = sendLength / 16 - 1;
                int restcount = sendLength % 16;
                if (restcount > 0) {
                    pkagCount += 1;
                }
                for (int i = 0; i <= pkagCount; i++) {
                    if (i == pkagCount) {
                        // A zero remainder means the last chunk is a full 16 bytes.
                        int rost = restcount == 0 ? 16 : restcount;
                        newData = new byte[rost];
                        System.arraycopy(sendData, i * 16, newData, 0, rost);
                    } else {
                        newData = new byte[16];
                        System.arraycopy(sendData, i * 16, newData, 0, 16);
                    }
                    sendQueue(pkagCount, i, newData, type);
                }
            }
            // The id is bumped only after all chunks are queued, so every chunk of one message
            // carries the same id.
            mMsgID++;
            // Writing is started only when this call turned an empty queue into a non-empty one.
            if (isempty && !LockQueue.getInstance().isEmpty()) {
                ble.writeQueue(LockQueue.getInstance().getWriteTask(), 20);
            }
        }
    }

    /**
     * The header is three bytes written as hex: a type digit and an id digit, the fixed A0, then a
     * last-index digit and an index digit, then the payload length as two digits. Example: type 1,
     * id 2, chunk 1 of 0..2 with 8 bytes gives "12A02108". type must stay within 0..15 to take one
     * digit.
     */
    private void sendQueue(int pkagCount, int i, byte[] newData, int type) {
        if (mMsgID > 15) {
            mMsgID = 1;
        }
        String first = String.format("%X%XA0%X%X%02X", type, mMsgID, pkagCount, i, newData.length);
        byte[] finaldata = DataUtils.byteMergerAll(DataUtils.hexString2ByteArray(first), newData);
        GNSmartLog.e("sendQueue--sendData:" + HexUtil.bytes2HexStr(finaldata));
        // Without a live device the chunk is not queued and a disconnect is reported, which also
        // clears LockQueue and mConnectedDevice.
        if (mConnectedDevice != null && mConnectedDevice.isConnected()) {
            LockQueue.getInstance().putWriteTask(RequestTask.newWriteTask(mConnectedDevice.getBleAddress(), finaldata));
        } else {
            GNSmartLog.e("sendQueue--sendData: ", "mConnectedDevice为空或已断开" + mConnectedDevice);
            connectLockChannel(false, null);
        }
    }

    /**
     * Scans with the Ble library for 60 s and parses each advertisement. The targets are checked
     * in order: a target matches when its globalProductId equals the advertised pid and isSetNet
     * is 1. The first match stops the scan, becomes mTargetMac and is reported as JSON. The scan
     * callbacks keep mBLStatus at SCANNING or STOPSCAN, which stopScan and ACLDisconnected read.
     */
    public void startScan(final List<ReadableMap> targetInfos, final ScanListener scanListener) {
        mReConnectNum = 0;
        ble.startScan(new BleScanCallback<BleDevice>() {

            @Override
            public void onLeScan(BleDevice device, ScanResult result) {
                GNLockScanResult mResult = GNLockScanAdvertiseProtocol.Companion.parseResult(result);
                // Advertisements the protocol cannot parse are ignored.
                if (mResult == null)
                    return;
                GNSmartLog.e(TAG, "onLeScan===mac==" + device.getBleAddress() + "==pid==" + mResult.getPid());
                for (ReadableMap readableMap : targetInfos) {
                    int getPid = readableMap.getInt("globalProductId");
                    if (getPid == mResult.getPid() && mResult.isSetNet() == 1) {
                        ble.stopScan();
                        mTargetMac = device.getBleAddress();
                        JSONObject object = new JSONObject();
                        object.put("mac", device.getBleAddress());
                        object.put("deviceName", mResult.getDeviceName());
                        object.put("productKey", readableMap.getString("productKey"));
                        object.put("isReset", mResult.isSetNet());
                        object.put("pid", getPid);
                        scanListener.onLeScan(object.toJSONString());
                        GNSmartLog.e("onLeScan===符合规则的mac==" + ObjectTool.INSTANCE.stringify(mResult));
                        break;
                    }
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                mBLStatus = LanSDKConstant.LAN_BT_STOPSCAN;
            }

            @Override
            public void onStart() {
                super.onStart();
                mBLStatus = LanSDKConstant.LAN_BT_SCANNING;
            }

            @Override
            public void onStop() {
                super.onStop();
                mBLStatus = LanSDKConstant.LAN_BT_STOPSCAN;
            }
        }, 60000L);
    }

    @Override
    public void startScan(List<Integer> productIdList, boolean isConfigNet, ScanListener scanListener) {

    }

    /**
     * Scans through GNScanWrapper under this class's TAG and reports the first result whose mac
     * equals targetMac exactly, with no dnToMac conversion, then stops that scan. targetMac must
     * not be null. mBLStatus is not changed here, so stopScan ends this scan only through
     * GNScanWrapper.
     */
    public void startScan(final String targetMac, final ScanListener scanListener) {
        mReConnectNum = 0;
        mTargetMac = targetMac;
        GNScanWrapper.INSTANCE.startScan(TAG, new GNLockScanCallback() {
            @Override
            public void onLeScan(GNLockScanResult scanResult) {
                GNSmartLog.e(TAG, targetMac + "==connect===mac==" + scanResult.getMac());
                if (targetMac.equals(scanResult.getMac())) {
                    GNScanWrapper.INSTANCE.stopScan(TAG);
                    JSONObject object = new JSONObject();
                    object.put("deviceName", scanResult.getDeviceName());
                    object.put("isReset", scanResult.isReset());
                    object.put("pid", scanResult.getPid());
                    scanListener.onLeScan(object.toJSONString());
                }
            }
        });
    }

    /**
     * Sets the count to 3 so no automatic reconnect follows, and stops the wrapper scan. It then
     * ends whatever mBLStatus says is in progress: a library scan, a pending connect or an open
     * link. Queued writes are cleared in the last two cases.
     */
    public void stopScan() {
        mReConnectNum = 3;
        GNSmartLog.e("stopScan-->" + "---mBLStatus-->" + mBLStatus);
        GNScanWrapper.INSTANCE.stopScan(TAG);
        if (mBLStatus == LanSDKConstant.LAN_BT_SCANNING) {
            ble.stopScan();
        } else if (mBLStatus == LanSDKConstant.LAN_BT_CONNECTING) {
            if (mConnectedDevice != null) {
                LockQueue.getInstance().clear();
                ble.cancelConnectting(mConnectedDevice);
            }
        } else if (mBLStatus == LanSDKConstant.LAN_BT_CONNECTED) {
            LockQueue.getInstance().clear();
            if (mConnectedDevice != null) {
                ble.disconnect(mConnectedDevice);
            }
        }
    }

    /**
     * Used as a command despite its name: it blocks retries, stops both scans and drops queued
     * writes. It then cancels and disconnects the device for the converted mac, or every device
     * when the library does not know that mac.
     */
    public void disconnected(String mac) {
        mReConnectNum = 3;
        GNSmartLog.e("disconnected-->" + mac + "---mBLStatus-->" + mBLStatus);
        GNScanWrapper.INSTANCE.stopScan(TAG);
        LockQueue.getInstance().clear();
        BleDevice device = ble.getBleDevice(BleUtils.dnToMac(mac));
        if (ble.isScanning()) ble.stopScan();
        if (device != null) {
            GNSmartLog.e("cancelConnectting->" + mac);
            ble.cancelConnectting(device);
            ble.disconnect(device);
        } else {
            ble.disconnectAll();
        }
    }

    public void disconnecteAll() {
        // Only blocks retries and drops all links; LockQueue is left as it is.
        mReConnectNum = 3;
        ble.disconnectAll();
    }

    @Override
    public void send(String sendData) {

    }

    @Override
    public void registListener(LanCallBackListener callback) {
        mCallback = callback;
    }

    @Override
    public void removeListener() {
        mCallback = null;
    }

    @Override
    public boolean isBleDevConnected(String mac) {
        // The mac is converted the same way connect converts it, so either form can be passed.
        return ble.isConnected(BleUtils.dnToMac(mac));
    }

    @Override
    public void setDeviceSecret(String secret) {

    }

    /**
     * Reacts to a link drop reported from outside this class, and does nothing while scanning.
     * With retries used up it reports the drop. Otherwise it reconnects to mTargetMac, counting
     * the attempt, but only when onConnectionChanged has already set LAN_BT_DISCONNECTED.
     */
    public void ACLDisconnected() {
        GNSmartLog.e(TAG, "ACLDisconnected" + " mBLStatus=" + mBLStatus + "==mReConnectNum==" + mReConnectNum);
        if (mBLStatus == LanSDKConstant.LAN_BT_SCANNING) return;
        if (mReConnectNum > 2) {
            GNSmartLog.e(TAG, "ACLDisconnected" + " 抛蓝牙断开连接通知");
            mBLStatus = LanSDKConstant.LAN_BT_DISCONNECTED;
            connectLockChannel(false, mConnectedDevice);
        } else {
            if (mBLStatus == LanSDKConstant.LAN_BT_DISCONNECTED) {
                GNSmartLog.e(TAG, "ACLDisconnected" + " 尝试重新连接");
                mReConnectNum++;
                connect(mTargetMac);
            }
        }
    }

    private BleNotiftCallback<BleDevice> bleNotiftCallback = new BleNotiftCallback<BleDevice>() {

        @Override
        public void onChanged(BleDevice device, BluetoothGattCharacteristic characteristic) {
            GNSmartLog.e(TAG, "onChanged" + "==data:" + DataUtils.bytes2HexUp(characteristic.getValue()));
            byte[] data = characteristic.getValue();
            if (data == null || data.length < 4) {
                return;
            }
            // Frame layout: byte 0 is the command id and byte 1 the 0xA2 marker. Byte 2 holds the
            // last index in its high nibble and this frame's index in its low nibble, byte 3 is
            // the payload length, and the payload follows. Frames with another marker are ignored.
            if ((data[1] & 0XFF) == 0XA2) {
                byte cmdId = data[0];
                // data[2] is signed, so a high nibble of 8 to F shifts to a negative value and
                // adding 16 maps it back. Example: 0xF3 is -13, -13 >> 4 is -1, and -1 + 16 is 15.
                int pkgMaxIndex = data[2] >> 4;
                if (pkgMaxIndex < 0) {
                    pkgMaxIndex += 16;
                }
                int pkgCurrentIndex = data[2] & 0x0F;
                GNSmartLog.e("pkgMaxIndex=" + pkgMaxIndex);
                GNSmartLog.e("pkgCurrentIndex=" + pkgCurrentIndex);
                StringBuffer sb = new StringBuffer();
                // A frame with index 0 starts a new message and ignores any partial stored for
                // that id; later indexes append to the stored partial.
                if (pkgCurrentIndex != 0) {
                    String storeData = mRecDataMap.get((int) cmdId);
                    if (storeData != null) {
                        sb.append(storeData);
                    }
                }
                int length = data[3] & 0xFF;
                // A length beyond the bytes present drops this frame and the partial message for
                // its id.
                if (length > data.length - 4) {
                    GNSmartLog.e(TAG, "onChanged==length:" + length + "==size:" + data.length);
                    mRecDataMap.remove((int) cmdId);
                    return;
                }
                byte[] data1 = new byte[length];
                //copy 数据；
                System.arraycopy(data, 4, data1, 0, length);
                sb.append(DataUtils.bytes2HexUp(data1));
                // Until the last index arrives, the hex text is kept in mRecDataMap. Example:
                // frames with byte 2 set to 0x10 and then 0x11 store the first payload, then
                // deliver both joined.
                if (pkgMaxIndex != pkgCurrentIndex) {
                    mRecDataMap.put((int) cmdId, sb.toString());
                } else {
                    if (mCallback != null) {
                        String resultData = sb.toString();
                        // Only a whole message framed by A9...9A is passed on, as bytes with code
                        // 259. The stored partial is removed either way, even when no listener is
                        // set.
                        if (resultData != null && resultData.startsWith("A9") && resultData.endsWith("9A")) {
                            mCallback.onLanCallback(259, null, DataUtils.hexString2ByteArray(resultData));
                        } else {
                            GNSmartLog.e("onChanged" + "==data:", "检查头部或尾部是否是A9、9A");
                        }
                    }
                    if (mRecDataMap.containsKey((int) cmdId)) {
                        mRecDataMap.remove((int) cmdId);
                    }
                }

            }
        }

        @Override
        public void onNotifySuccess(BleDevice device) {
            GNSmartLog.e(TAG, "onNotifySuccess");
            super.onNotifySuccess(device);
            // Once notifications work the count is set to 3, so a later drop is reported rather
            // than retried.
            mReConnectNum = 3;
            connectLockChannel(true, device);
        }

        @Override
        public void onNotifyCanceled(BleDevice device) {
            GNSmartLog.e(TAG, "onNotifyCanceled");
            super.onNotifyCanceled(device);
        }


    };

    /**
     * Records the link result and tells the listener. On success, device becomes mConnectedDevice;
     * on failure, mConnectedDevice and LockQueue are cleared. Add mode sends code 260 with JSON
     * naming mTargetMac and the result; opt mode sends code 262 with only the result string.
     */
    private void connectLockChannel(boolean isSuccess, BleDevice device) {
        switch (mConnectedMode) {
            case "lan_connect_add":
                JSONObject params = new JSONObject();
                params.put("type", "addFlow");
                params.put("mac", mTargetMac);
                params.put("key", "LANBT_STATE_MESSAGE");
                String result = "connected";
                if (isSuccess) {
                    mConnectedDevice = device;
                    params.put("result", "connected");
                } else {
                    result = "disconnected";
                    mConnectedDevice = null;
                    params.put("result", "disconnected");
                    LockQueue.getInstance().clear();
                }
                if (mCallback != null)
                    mCallback.onLanCallback(260, result, params);
                break;
            case "lan_connect_opt":
                result = "connected";
                if (isSuccess) {
                    mConnectedDevice = device;
                } else {
                    result = "disconnected";
                    mConnectedDevice = null;
                    LockQueue.getInstance().clear();
                }
                if (mCallback != null) mCallback.onLanCallback(262, result, null);
                break;
        }
    }

    /**
     * Returns bit 0 of the byte as 0 or 1 by reading the reversed 8-digit binary string;
     * isConfigNet below reads bit 1 the same way. Example: 0x02 gives 0 here and 1 there.
     */
    private int isRest(byte pkgCurrentIndex) {
        String s1 = String.format("%8s", Integer.toBinaryString(pkgCurrentIndex & 0xff)).replace(' ', '0');
        StringBuffer buffer = new StringBuffer(s1);
        String sb = buffer.reverse().toString();
        int restPkg = Integer.parseInt(String.valueOf(sb.charAt(0)));
        GNSmartLog.e(TAG, "isRest-->" + sb);
        return restPkg;
    }

    private int isConfigNet(byte pkgCurrentIndex) {
        String s1 = String.format("%8s", Integer.toBinaryString(pkgCurrentIndex & 0xff)).replace(' ', '0');
        StringBuffer buffer = new StringBuffer(s1);
        String sb = buffer.reverse().toString();
        int restPkg = Integer.parseInt(String.valueOf(sb.charAt(1)));
        GNSmartLog.e(TAG, "isConfigNet-->" + sb);
        return restPkg;
    }

    /**
     * Partial incoming messages as hex text, keyed by command id; only onChanged reads or changes
     * it.
     */
    private Map<Integer, String> mRecDataMap = new HashMap<>();

    /**
     * Keeps LockQueue moving: each successful write hands the next queued task to ble.writeQueue,
     * so chunks go out one after another. A failed write is only logged, and no next task is
     * taken.
     */
    private BleWriteCallback<BleDevice> mBleWirteCallListener = new BleWriteCallback<BleDevice>() {
        @Override
        public void onWriteSuccess(BleDevice device, BluetoothGattCharacteristic characteristic) {
            GNSmartLog.e(TAG, "wirte_callback" + DataUtils.bytes2HexUp(characteristic.getValue()));
            if (!LockQueue.getInstance().isEmpty()) {
                ble.writeQueue(LockQueue.getInstance().getWriteTask(), 20);
            }
        }

        @Override
        public void onWiteFailed(BleDevice device, String errorMsg) {
            GNSmartLog.e(TAG, "onWiteFailed" + errorMsg);
            super.onWiteFailed(device, errorMsg);
        }
    };

}
