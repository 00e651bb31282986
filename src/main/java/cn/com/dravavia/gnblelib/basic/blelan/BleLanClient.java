/*
 * Keeps one Bluetooth LE link to a device chosen by product id, using the Ble library's singleton
 * for scanning, connecting and queued writes. A connect request resets the attempt count and
 * starts a 30-second deadline, then connect() and gattConnect() make up to five attempts. When the
 * link is ready, notifications are enabled and a 10-second watchdog starts. A notification of type
 * 0x11 derives the AES key mAuthSgin, and the handshake counts as done when a write whose second
 * byte is 0x14 succeeds; optConnectedStatus then reports code 257 to the listener. After that,
 * send() encrypts outgoing data in 16-byte packets, and notifications of type 1 or 3 are
 * decrypted, reassembled and reported with code 258.
 */
package cn.com.dravavia.gnblelib.basic.blelan;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import cn.com.dravavia.gnblelib.basic.BasicBle;
import cn.com.dravavia.gnblelib.listener.ScanListener;
import cn.com.dravavia.gnblelib.modules.lock.GNLockScanAdvertiseProtocol;
import cn.com.dravavia.gnblelib.modules.lock.GNLockScanResult;
import cn.com.dravavia.gnblelib.utils.AES;
import cn.com.dravavia.gnblelib.utils.DataUtils;
import cn.com.dravavia.gnblelib.utils.HexUtil;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

public class BleLanClient extends BasicBle {
    /**
     * Mixed with the device's 16-byte random during the handshake to derive mAuthSgin.
     */
    private String mDeviceSecret="YOUR_DEVICE_SECRET";
    /**
     * Returned with every status callback; "lan_connect_opt" delays the first attempt by 1000 ms.
     */
    private String mConnectedMode="lan_connect_opt";
    private LanCallBackListener mCallback;
    private int mCurrentPid=0;
    /**
     * First header byte of each outgoing frame; it advances once per message and cycles through
     * 17..31.
     */
    private int mDataIndex=17;
    private BleDevice mTargetDevice;
    /**
     * Watchdog started when the link is ready; it fires after 10 seconds if the handshake has not
     * finished.
     */
    private Timer mConnStatusHandler;
    /**
     * 30-second deadline for one connect request; optConnectedStatus and stopScan cancel it.
     */
    private Timer mTimeOutTimer;
    /**
     * Attempt counter checked by connect(); disconnected() sets it to 5 so that no further retry
     * passes the check.
     */
    private int mReConnectNum=0;
    /**
     * True from connect(mac, ...) until a status is reported; it blocks overlapping requests and
     * allows retries.
     */
    private boolean mIsConnecting=false;
    private String mTargetMac;
    private Object mLock= new Object();
    private Ble<BleDevice> ble;
    /**
     * SHA-256 key derived from notify type 0x11; it stays null until then, which blocks types 1, 3
     * and 19.
     */
    private byte[] mAuthSgin;
    private static BleLanClient ourInstance=null;

    /**
     * Creates the client on the first call; later calls return the same instance and ignore their
     * context.
     */
    public static BleLanClient getInstance(Context context){
        if (ourInstance == null) {
            ourInstance = new BleLanClient(context);
        }
        return ourInstance;
    }

    private BleLanClient(Context context) {
        ble=Ble.getInstance();
    }

    @Override
    public void setDeviceSecret(String secret) {
        mDeviceSecret=secret;
    }

    @Override
    public void startScan(String pid, ScanListener scanListener) {

    }

    //连接
    @Override
    public void connect(final String mac, final int productId, String connectedMode){
        // The deadline is scheduled before the busy check, so a repeated call during an attempt
        // does not restart it; if it expires, the device is disconnected and a false status is
        // reported.
        synchronized (mLock) {
            //如果超过30秒
            if (mTimeOutTimer==null) {
                mTimeOutTimer = new Timer();
                mTimeOutTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        //超时处理
                        if (mTimeOutTimer != null) {
                            mTimeOutTimer.cancel();
                        }
                        mTimeOutTimer = null;
                        disconnected(mac);
                        optConnectedStatus(false);
                    }
                }, 30000);
            }
            if (mIsConnecting){
                return;
            }
            mConnectedMode=connectedMode;
            mTargetMac=mac;
            mCurrentPid=productId;
            // Every new request gets a fresh budget of five attempts.
            mReConnectNum=0;
            GNSmartLog.e("BleLanClient connect mac-->"+mac);
            mIsConnecting=true;
            //局域网连接优化参数
            if (connectedMode.equals("lan_connect_opt")){
                GNSmartLog.e("LAN_CONNECT_OPT---" +mac);
                // Hands connect() to excTaskDelay with 1000 instead of calling it right away.
                excTaskDelay(new TimerTask() {
                    @Override
                    public void run() {
                        connect();
                    }
                }, 1000);
            }
            else{
                connect();
            }
        }

    }

    @Override
    public void startScan(List<ReadableMap> pids, ScanListener scanListener) {

    }

    @Override
    public void startScan(List<Integer> pids, boolean isPending, final ScanListener scanListener) {
        ble.startScan(new BleScanCallback<BleDevice>() {
            @Override
            public void onLeScan(BleDevice device, ScanResult scanResult) {
                int rssi=scanResult.getRssi();
                // Advertisements that are not from the lock format parse to null.
                GNLockScanResult gnLockScanResult=GNLockScanAdvertiseProtocol.Companion.parseResult(scanResult);
                // Other devices' advertisements parse to null and are skipped.
                if (gnLockScanResult == null) return;
                GNSmartLog.d( "onLeScan===mac=="+device.getBleAddress()+"==rssi ==="+rssi+"==pid=="+gnLockScanResult.getPid());
                // The first advertisement whose pid is in the list stops the scan; its mac, name
                // and pid are reported as JSON and the pid is kept for status reports.
                for (Integer pid : pids) {
                    //找到设备
                    if (pid==gnLockScanResult.getPid()){
                        ble.stopScan();
                        JSONObject scanObject=new JSONObject();
                        scanObject.put("mac",device.getBleAddress());
                        scanObject.put("deviceName",gnLockScanResult.getDeviceName());
                        scanObject.put("productId",gnLockScanResult.getPid());
                        scanListener.onLeScan(scanObject.toJSONString());
                        mCurrentPid=gnLockScanResult.getPid();
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void stopScan() {
        // Stopping also aborts any connect in progress: the busy flag and the deadline are cleared
        // before the target is cancelled or disconnected. No status is reported here.
        mIsConnecting=false;
        if (mTimeOutTimer!=null){
            mTimeOutTimer.cancel();
            mTimeOutTimer=null;
        }
        if (mTargetMac!=null){
            BleDevice device = ble.getBleDevice(mTargetMac);
            if (device!=null){
                if (device.isConnectting()){
                    ble.cancelConnectting(device);
                }
                ble.disconnect(device); //断开该连接
            }
        }
        ble.stopScan();
        ble.disconnectAll();
    }

    @Override
    public void disconnected(String btDevMac){
        if (mConnStatusHandler!=null){
            mConnStatusHandler.cancel();
            mConnStatusHandler=null;
        }
        // An empty mac during an attempt is ignored, so that such a call cannot abort the attempt.
        if (btDevMac.length()==0 && mIsConnecting){
            return;
        }

        synchronized (mLock) {
            // Makes any delayed connect() call see a count above 4 and stop.
            mReConnectNum=5;
            GNSmartLog.d( "BleLanClient disconnected--->mac-->"+btDevMac);
            BleDevice device = ble.getBleDevice(btDevMac);
            if (device!=null){
                if (device.isConnectting()){
                    ble.cancelConnectting(device);
                }
                else{
                    ble.disconnect(device); //断开该连接
                }
            }

            ble.disconnectAll();
            mAuthMacSet.clear();
            mIsConnecting=false;
            // Only the empty-mac case reports here; the other callers report a status themselves.
            if (btDevMac.length()==0){
                optConnectedStatus(false);
            }

        }
    }

    public void disConnectException(){
        // Acts only if the target was reported connected. It refreshes the cache around a
        // disconnect, then retries through connect(), which still honours the attempt limit.
        if (mAuthMacSet.contains(mTargetMac)){
            GNSmartLog.e("disConnectException reset reconnect");
            ble.refreshDeviceCache(mTargetMac);
            if (mTargetDevice!=null){
                ble.disconnect(mTargetDevice); //断开该连接
            }
            ble.refreshDeviceCache(mTargetMac);
            connect();
        }
    }
    //发起认证
    private BleNotiftCallback<BleDevice> bleNotiftCallback=new BleNotiftCallback<BleDevice>() {
        @Override
        public void onChanged(final BleDevice device, BluetoothGattCharacteristic characteristic) {
            GNSmartLog.e("onChanged"+"==data:"+ HexUtil.bytes2HexStr(characteristic.getValue()));
            byte[] resultByte=characteristic.getValue();
            if (resultByte==null || resultByte.length<2){
                return;
            }
            final int notifyType=resultByte[1];
            authClient(notifyType,resultByte,device);
        }

        @Override
        public void onNotifySuccess(BleDevice device) {
            GNSmartLog.e("onNotifySuccess");
            super.onNotifySuccess(device);
        }

        @Override
        public void onNotifyCanceled(BleDevice device) {
            GNSmartLog.e("onNotifyCanceled");
            super.onNotifyCanceled(device);
        }
    };
    private BleWriteCallback<BleDevice> mBleWirteCallListener=new BleWriteCallback<BleDevice>() {
        @Override
        public void onWriteSuccess(BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
            byte[] result=characteristic.getValue();
            // A successful write whose second byte is 0x14 completes the handshake: the device
            // becomes the send target and is reported as connected.
            int notifyType=result[1];
            GNSmartLog.e("onWriteSuccess:"+result[1]);
            if (notifyType==0x14){
                mTargetDevice=bleDevice;
                optConnectedStatus(true);
            }
        }

        @Override
        public void onWiteFailed(BleDevice device, String errorMsg) {
            super.onWiteFailed(device, errorMsg);
            GNSmartLog.e(device.getConnectionState()+"--onWiteFailed:"+errorMsg+"---"+device.isConnected());
        }
    };
    //缓存生成MAP
    private Map<Integer,String> mDataMap=new HashMap<>();
    //底层发送数据时候
    @Override
    public void send(String opt){
        // The hex string is turned into bytes, then split, encrypted and queued by sendEntityData.
        sendEntityData(DataUtils.hexString2ByteArray(opt));
    }

    @Override
    public String getConnectedMac() {
        if (mTargetDevice==null){
            // Returns a fixed address string when no device is connected, never null.
            return "AA:BB:CC:DD:EE:FF";
        }
        return mTargetDevice.getBleAddress();
    }

    @Override
    public void registListener(LanCallBackListener callback) {
        mCallback=callback;
    }

    @Override
    public void removeListener() {
        mCallback=null;
    }

    /**
     * MACs reported as connected; optConnectedStatus adds and removes entries and disconnected()
     * clears it.
     */
    private Set<String> mAuthMacSet=new CopyOnWriteArraySet<>() ;

    @Override
    public boolean isBleDevConnected(String targetMac) {
        return mAuthMacSet.contains(targetMac);
    }

    private void connect(){
        // Without a target mac or with Bluetooth off, the attempt ends without a status report.
        if (mTargetMac==null || mTargetMac.length()==0 ||!ble.isBleEnable()) {
            mIsConnecting=false;
            return;
        }
        // Example: the count starts at 0, and calls one to five raise it to 5; the sixth call sees
        // 5 > 4 and reports disconnected.
        if (mReConnectNum>4){
            optConnectedStatus(false);
            mIsConnecting=false;
            return;
        }
        mReConnectNum++;
        gattConnect();

    }

    private void gattConnect(){
        ble.connect(mTargetMac, new BleConnectCallback<BleDevice>() {

            @Override
            public void onConnectionChanged(BleDevice device) {
                // Connection changes are acted on only when Bluetooth has been switched off.
                if (!ble.isBleEnable()){
                    GNSmartLog.e( "onConnectionChanged");
                    disconnected(mTargetMac);
                    optConnectedStatus(false);
                }
            }

            @Override
            public void onConnectCancel(BleDevice device) {
                super.onConnectCancel(device);
                GNSmartLog.e( "onConnectCancel");
            }

            @Override
            public void onReady(BleDevice device) {
                super.onReady(device);
                GNSmartLog.e( "onReady");
                // Notifications must be on before the device can send the 0x11 random; the
                // watchdog then bounds the handshake.
                ble.startNotify(device,bleNotiftCallback);
                handleErrorTask();
            }

            @Override
            public void onConnectException(final BleDevice device,int errorCode) {
                super.onConnectException(device, errorCode);
                GNSmartLog.e( mReConnectNum+"onConnectException-->"+errorCode);
                // During an attempt, fewer than five tries leads to disconnect, cache refresh and
                // a retry after 500 ms. Outside an attempt, such as after the watchdog cleared the
                // flag, the failure is final.
                if (mIsConnecting) {
                    if (mReConnectNum<5) {
                        ble.disconnect(device);
                        ble.refreshDeviceCache(mTargetMac);
                        excTaskDelay(new TimerTask() {
                            @Override
                            public void run() {
                                GNSmartLog.e("reconnect-->"+mTargetMac);
                                connect();
                            }
                        }, 500);
                    }
                    else{
                        optConnectedStatus(false);
                    }
                }
                else{
                    ble.disconnectAll();
                    optConnectedStatus(false);
                }
            }

            @Override
            public void onConnectTimeOut(BleDevice device) {
                super.onConnectTimeOut(device);
                //非主动断开
                if (mIsConnecting) {
                    GNSmartLog.e( "onConnectTimeOut-->");
                    disconnected(device.getBleAddress());
                    ble.disconnectAll();
                    optConnectedStatus(false);
                }
            }
        });
    }
    //处理部分异常
    private void handleErrorTask() {
        if (mConnStatusHandler==null)  {
            mConnStatusHandler=new Timer();
        }
        // If the handshake has not reported a status within 10 seconds, the flag is cleared before
        // disconnected() so that call does not return early. gattConnect() is then called
        // directly, outside the attempt counter, and any later failure of that connection is
        // reported rather than retried.
        mConnStatusHandler.schedule(new TimerTask() {
            @Override
            public void run() {
                GNSmartLog.e("schedule connStatusHandler");
                if (mConnStatusHandler!=null) {
                    mConnStatusHandler.cancel();
                }
                mConnStatusHandler=null;
                if (mIsConnecting) {
                    GNSmartLog.e("reconnect-gattConnect->"+mTargetMac);
                    mIsConnecting=false;
                    disconnected(mTargetMac);
                    gattConnect();

                }
            }
        }, 10000);
    }

    private void sendEntityData(byte[] opt){
        int onceCount=16;
        synchronized (mLock){
            //并把所有包分解传
            if (mAuthSgin==null && mTargetDevice==null){
                return;
            }
            byte[] entityByte;
            int dataCount=onceCount;
            int packageIndex;
            int datalength = opt.length;
            // Messages of up to 16 bytes go as one packet with footNum and index both 0.
            if (datalength<=onceCount){
                sendQueue(0,0,opt);
            }
            else{
                // footNum is the index of the last packet. Example: 40 bytes gives 40/16-1 = 1
                // with remainder 8, so footNum is 2 and the packets hold 16, 16 and 8 bytes. 32
                // bytes gives footNum 1 and two full packets.
                int footNum =datalength/dataCount -1;
                int mod=datalength%dataCount;
                if (mod>0) {
                    footNum++;
                }
                for ( packageIndex = 0; packageIndex <= footNum; packageIndex++) {
                    if (packageIndex==footNum){
                        // A zero remainder means the last packet is a full 16 bytes.
                        if (mod==0){
                            mod=dataCount;
                        }
                        entityByte = new byte[mod];
                        System.arraycopy(opt, packageIndex * dataCount, entityByte, 0, mod);
                    }
                    else{
                        entityByte = new byte[onceCount];
                        System.arraycopy(opt, packageIndex * dataCount, entityByte, 0, dataCount);
                    }
                    sendQueue(footNum,packageIndex,entityByte);
                }
            }
            // Incremented once per message, so all of its packets share one index.
            mDataIndex++;
        }
    }

    private void sendQueue(int footNum,int index,byte[] opt){
        // Wraps before use, so an index of 32 is never sent.
        if (mDataIndex>31){
            mDataIndex=17;
        }
        byte[] sendByte;
        int entityLength=opt.length;
        byte[] entityByte = AES.encrypt(opt, mAuthSgin);
        // Four-byte header before the ciphertext: index, fixed 02, footNum and packet index as hex
        // digits, and the plaintext length. Example: index 17, footNum 2, packet 1, length 16
        // gives "11022110".
        byte[] prefixByte = DataUtils.hexString2ByteArray(String.format("%02X02%x%x%02X",mDataIndex,footNum,index,entityLength));
        sendByte = DataUtils.byteMergerAll(prefixByte, entityByte);
        GNSmartLog.e("sendQueue--sendData:"+ HexUtil.bytes2HexStr(sendByte));
        BleDevice device=mTargetDevice;
        if (device!=null) {
            // Messages of more than six packets are paced: the first packet is queued with a 1500
            // ms delay and the rest with 500.
            if (footNum>5){
                if (index==0){
                    ble.writeQueueDelay(1500, RequestTask.newWriteTask(mTargetDevice.getBleAddress(),sendByte));
                }
                else {
                    ble.writeQueue(RequestTask.newWriteTask(mTargetDevice.getBleAddress(),sendByte),500);
                }
            }
            else
            {
                ble.writeQueue(RequestTask.newWriteTask(mTargetDevice.getBleAddress(),sendByte));
            }
        }
    }
    //连接认证
    private void authClient(final int notifyType,byte[] resultByte,final BleDevice device){
        GNSmartLog.e("authClient-->notifyType=="+notifyType+"=="+"notifyData=="+HexUtil.bytes2HexStr(resultByte));
        byte[] sendByte;
        switch (notifyType) {
            case 1:
            case 3:
                if (mAuthSgin==null){
                    return;
                }
                // A data packet needs 20 bytes: a 4-byte header and one 16-byte cipher block.
                if (resultByte.length<20){
                    return;
                }
                int datalength=resultByte[2];
                if (datalength<0){
                    // Byte 2 is the total length, read unsigned: -128 becomes 128.
                    datalength=256+datalength;
                }
                int num=resultByte[0] ;   //第几包
                int footNum=datalength/16;
                int mod=datalength%16;

                StringBuffer buffer=new StringBuffer();
                // Stored text is prepended only when the length is not a multiple of 16.
                if (mod!=0) {
                    String str = mDataMap.get(num);
                    if (str != null) {
                        buffer.append(str);
                    }
                }
                byte[] authBytes = new byte[16];
                System.arraycopy(resultByte, 4, authBytes, 0, 16);
                String decodeString = AES.desEncrypt(authBytes, mAuthSgin);
                buffer.append(decodeString);
                // Example: length 16 gives footNum 1 and mod 0, so the block is stored under byte
                // 0. Length 17 gives 1 and 1, so stored plus new text is reported as 258 and the
                // entry is removed.
                if (footNum==mod){
                    String resultStr=buffer.toString();
                    GNSmartLog.e("all  decodeData:" + resultStr);
                    if (mCallback!=null) {
                        mCallback.onLanCallback(258, null, DataUtils.hexString2ByteArray(resultStr));
                    }
                    if (mDataMap.containsKey(num)){
                        mDataMap.remove(num);
                    }
                }
                else{
                    mDataMap.put(num,buffer.toString());
                }

                GNSmartLog.e("decodeData:" + AES.desEncrypt(authBytes, mAuthSgin));
                break;
            case 0x11: //接受服务器发送过来的16个byte 的随机数
                if (resultByte.length<20){
                    return;
                }
                byte[] randomBytes = new byte[16];
                // The device's random is at bytes 4 to 19; the key is SHA-256 of the secret bytes,
                // one byte 0x2C and that random.
                System.arraycopy(resultByte, 4, randomBytes, 0, 16);
                byte[] str2ByteArray=DataUtils.hexString2ByteArray("2C");
                byte[] contentByteArray=DataUtils.byteMergerAll(mDeviceSecret.getBytes(),str2ByteArray,randomBytes);
                mAuthSgin = DataUtils.getSHA256Sign(contentByteArray);
                String HI = "Hi,Server";
                byte[] hiResult = AES.encrypt(HI, mAuthSgin);

                byte[] prefixHexByte = DataUtils.hexString2ByteArray("10120009");
                sendByte = DataUtils.byteMergerAll(prefixHexByte, hiResult);
                GNSmartLog.e("17--sendData:" + HexUtil.bytes2HexStr(sendByte));
                final byte[] sendData = sendByte;
                // The greeting is written after 500 ms through mBleWirteCallListener, so its
                // success is checked there.
                excTaskDelay(new TimerTask() {
                    @Override
                    public void run() {
                        ble.write(device,sendData,mBleWirteCallListener);
                    }
                },500);

                break;
            case 19:
                String OK = "OK";
                // A reply is possible only after the key exists, that is after type 0x11.
                if (mAuthSgin==null){
                    return;
                }
                byte[] okResult = AES.encrypt(OK, mAuthSgin);


                //直接写
                byte[] prefixHexBytes = DataUtils.hexString2ByteArray("10140002");
                sendByte = DataUtils.byteMergerAll(prefixHexBytes, okResult);
                GNSmartLog.e("19--sendData:" + HexUtil.bytes2HexStr(sendByte));
                //发送给服务器OK
                ble.writeQueueDelay(500, RequestTask.newWriteTask(device.getBleAddress(),sendByte));

                break;
        }
    }

    private void optConnectedStatus(boolean connectState){
        // Each outcome ends the request: the deadline is cancelled and the busy flag cleared, so a
        // new connect can start.
        if (mTimeOutTimer!=null){
            mTimeOutTimer.cancel();
            mTimeOutTimer=null;
        }
        mIsConnecting=false;

        JSONObject creator=new JSONObject();
        creator.put("mac",mTargetMac==null?"":mTargetMac);
        creator.put("productId",mCurrentPid);
        if (connectState){
            GNSmartLog.e("onConnectionStateChange  连接成功");
            creator.put("connectStatus","connected");
            mAuthMacSet.add(mTargetMac);
        }
        else{
            // A failure also drops the send target, so sendQueue writes nothing until a new
            // handshake succeeds.
            mTargetDevice=null;
            creator.put("connectStatus","disconnected");
            mAuthMacSet.remove(mTargetMac);
        }
        if (mCallback!=null){
            // Code 257 carries the mode and a JSON object with mac (empty if unknown), productId
            // and connectStatus.
            mCallback.onLanCallback(257,mConnectedMode,creator);
        }
    }
}
