/*
 * Adapts one BLE library to the BasicBle interface: it starts and stops scans, forwards matching
 * scan results as JSON, and connects to one target MAC. Connection changes go to a single
 * registered listener as event 774 with the text connected or disconnected. mTargetMac is set when
 * a connect is requested and cleared when that device drops, fails or times out, so
 * getConnectedMac reports the requested target rather than a confirmed link.
 */
package cn.com.dravavia.gnblelib.basic.blecommon;

import cn.com.dravavia.gnblelib.basic.BasicBle;
import cn.com.dravavia.gnblelib.listener.ScanListener;
import cn.com.dravavia.utils.ObjectTool;
import cn.com.dravavia.utils.log.GNSmartLog;
import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.facebook.react.bridge.ReadableMap;
import com.dravavia.bluetooth.bean.GNBISScanResult;
import com.dravavia.bluetooth.scan.GNBISScanCallback;
import com.dravavia.bluetooth.utils.BleLog;
import com.dravavia.scan.GNScanWrapper;
import com.dravavia.scan.bean.GNScanError;

import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class BleCommonClient extends BasicBle {
    private final String TAG = "BleCommonClient";
    private Ble<BleDevice> ble;
    private static BleCommonClient ourInstance;
    private String mTargetMac;
    private static final String SCAN_TAG = "BleScanTag";

    private BasicBle.LanCallBackListener mCallback;



    public static BleCommonClient getInstance() {
        if (ourInstance == null)
            ourInstance = new BleCommonClient();
        return ourInstance;
    }


    public BleCommonClient() {
        ble = Ble.getInstance();
    }


    private Object obj = new Object();

    @Override
    public void connect(String MAC, int eModel, String secret) {
        // Calls are serialized on obj, so two connect requests cannot interleave their check of
        // the link state with the update of mTargetMac. A null or empty MAC, or Bluetooth switched
        // off, returns without any callback.
        synchronized (obj) {
            if(MAC ==null || MAC.length() == 0){
                return;
            }
            if (ble.isBleEnable()) {
                mTargetMac = MAC;
                // An existing link is reported to the listener as connected at once instead of
                // being reconnected.
                if (ble.isConnected(MAC)) {
                    connectLockChannel(true, ble.getBleDevice(MAC));
                } else {
                    connect(MAC);
                }
            }
        }
    }

    @Override
    public void setDeviceSecret(String secret) {

    }

    @Override
    public void startScan(String options, ScanListener scanListener) {

    }

    @Override
    public void startScan(final List<Integer> filter,boolean isBull,ScanListener scanListener) {
        GNSmartLog.d(TAG, "startScan:开始扫描");
        // A null or empty filter lets every product id pass; otherwise only results whose pid is
        // in the set are forwarded.
        HashSet<Integer> filterSet = new HashSet<>();
        if(filter != null){
            filterSet.addAll(filter);
        }
        GNScanWrapper.INSTANCE.startScan(TAG, new GNBISScanCallback() {
            @Override
            public void onLeScan(GNBISScanResult result) {
                JSONObject jsonObject = ObjectTool.INSTANCE.asJson(result);
                BleLog.INSTANCE.log(TAG,"onLeScan==>"+jsonObject);
                // Results are first matched on their isBull flag, read as false when the JSON
                // lacks it, so one scan returns either flagged or unflagged devices, never both.
                if(jsonObject.optBoolean("isBull") != isBull){
                    return;
                }
                int pid = jsonObject.optInt("pid");
                if(!filterSet.isEmpty()){
                    if(filterSet.contains(pid) ){
                        scanListener.onLeScan(jsonObject.toString());
                    }
                }else{
                    scanListener.onLeScan(jsonObject.toString());
                }
            }
            @Override
            public void onError(GNScanError error) {
                super.onError(error);
                scanListener.onScanFailed(error.getCode());
            }
        });

    }

    @Override
    public void startScan(List<ReadableMap> target, ScanListener scanListener) {

    }

    @Override
    public void stopScan() {
        ble.stopScan();
        // Both the library scan and the wrapper scan started under TAG are stopped, so this ends
        // either kind of scan.
        GNScanWrapper.INSTANCE.stopScan(TAG);
    }


    public void delayStopScan() {
        ble.delayStopScan();
    }

    @Override
    public void send(String string) {

    }


    private void connect(final String mac) {
        ble.connect(mac, new BleConnectCallback<BleDevice>() {
            @Override
            public void onConnectionChanged(BleDevice device) {
                GNSmartLog.e("onConnectionChanged=="+device.isDisconnected());
                // Only a disconnect is handled here. The target is cleared only if it is still the
                // MAC this call connected, so a newer target set by a later connect is kept.
                if (device.isDisconnected()) {
                    ble.close(mac);
                    connectLockChannel(false, device);
                    if (mac.equals(mTargetMac)) mTargetMac = null;
                }
            }

            @Override
            public void onConnectCancel(BleDevice device) {
                super.onConnectCancel(device);
                GNSmartLog.e("onConnectCancel");
            }

            //第一次连接成功
            @Override
            public void onReady(BleDevice device) {
                super.onReady(device);
                // Connected is reported only once the library calls onReady, not on the raw
                // connection change.
                connectLockChannel(true, device);

            }

            @Override
            public void onConnectException(BleDevice device, int errorCode) {
                super.onConnectException(device, errorCode);
                GNSmartLog.e("onConnectException-->" + errorCode);
                connectLockChannel(false, device);
                if (mac.equals(mTargetMac)) mTargetMac = null;
            }

            @Override
            public void onConnectTimeOut(BleDevice device) {
                super.onConnectTimeOut(device);
                GNSmartLog.e(TAG,"onConnectTimeOut");
                // A timeout drops every link, not only this MAC, before reporting disconnected.
                ble.disconnectAll();
                connectLockChannel(false, device);
                if (mac.equals(mTargetMac)) mTargetMac = null;
            }
        });
    }

    private void connectLockChannel(boolean connect, BleDevice device) {
        if (mCallback != null) {
            mCallback.onLanCallback(774,
                    connect ? "connected" : "disconnected", null);
        }
    }

    @Override
    public void disconnected(String MAC) {
        BleDevice device = ble.getBleDevice(MAC);
        // Any running scan is stopped first. A known device has its pending connect cancelled and
        // is then disconnected, while an unknown MAC falls back to dropping all links. mTargetMac
        // is not cleared here; only the connect callbacks clear it.
        if (ble.isScanning()) {
            stopScan();
        }
        if(device!=null){
            GNSmartLog.e("cancelConnectting->"+MAC);
            ble.cancelConnectting(device);
            ble.disconnect(device);
        }else{
            ble.disconnectAll();
        }
    }

    @Override
    public String getConnectedMac() {
        return mTargetMac;
    }

    @Override
    public void registListener(LanCallBackListener pmcl) {
        // Only one listener is kept: a new registration replaces the old one, and removeListener
        // silences all events.
        mCallback = pmcl;
    }

    @Override
    public void removeListener() {
        mCallback = null;
    }

    public boolean blueToothIsEnable() {
        return ble.isBleEnable();
    }

    @Override
    public boolean isBleDevConnected(String MAC) {
        return ble.isConnected(MAC);
    }


}
