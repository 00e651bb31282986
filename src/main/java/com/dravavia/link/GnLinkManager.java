/*
 * Runs one device-provisioning session. startEasyLink resets the session flags and builds two CoAP
 * URLs on the phone's Wi-Fi subnet. It encodes the SSID, password and product key through
 * ConfigData into the SendBroadcast instance, starts a countdown, and posts message 1 so LHandler
 * calls listenModulepack. That method subscribes to GnBus replies and starts a background loop
 * that alternates two CoAP GET requests until isStopCoap is set. A "notify" reply ends the session
 * through onSuccess, while the timer's onFinish reports failure 201. The fields isStopCoap,
 * disposable, cdt and elcb are shared by these paths.
 */
package com.dravavia.link;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dravavia.coap.CoapClient;
import com.dravavia.gnbus.GnBus;
import com.dravavia.gnbus.GnBusBaseMessage;
import com.dravavia.utils.LogUtils;

import io.reactivex.disposables.Disposable;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GnLinkManager {
    /**
     * Lazily created by getInstence, so every caller shares one session state.
     */
    private static GnLinkManager gnLinkManager;
    private GnLinkCallBack elcb;
    private CountDownTimer cdt;
    private Context mContext;
    private final String TAG = "FYSDK_GnAddDeviceBiz";
    /**
     * Volatile because the polling thread and the bus callback read it while the main thread and
     * the timer write it; true ends the polling loop and makes incoming replies ignored.
     */
    private volatile boolean isStopCoap;
    int count2 = 0;
    /**
     * Ensures a non-type-2 product reports onSuccess at most once per session; startEasyLink
     * resets it.
     */
    boolean isgetToken = false;
    /**
     * Shared by both notify methods as the request id, so successive requests get ids "0", "1",
     * "2" and so on across the two URLs.
     */
    int count = 0;
    /**
     * One instance is mutated by both notify methods; both run on the single executor thread, so
     * their writes do not interleave.
     */
    CoapBean coapBean = new CoapBean();
    boolean connectapSucc = false;


    /**
     * ConfigData encodes the credentials into this object, and its stop flag is cleared at start
     * and set at stop or timeout.
     */
    private SendBroadcast aws = new SendBroadcast();

    public static GnLinkManager getInstence() {
        if (gnLinkManager == null) {
            gnLinkManager = new GnLinkManager();
        }
        return gnLinkManager;
    }

    //发送配网数据
    private static boolean threadtag = true;

    /**
     * While threadtag is true, sends config data to port 50000 every 20 ms on a new thread;
     * startEasyLink sets threadtag to false.
     */
    private void sendTargetPack() {
        new Thread() {
            final int d_port = 50000;

            @Override
            public void run() {
                UdpSend udpSend = new UdpSend();
                while (threadtag) {
                    try {

                        udpSend.sendConfigData(1248, d_port);
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }


    /**
     * Empty until startEasyLink fills both URLs from the local address.
     */
    public String CONNECTTAP = "";
    public String GETINFO = "";

    private void listenModulepack() {
        LogUtils.d("开始配网了~");
        // Listens on bus code 0; parse errors are caught inside the callback so a malformed reply
        // is only logged.
        disposable = GnBus.getDefault().toObservable(0, GnBusBaseMessage.class).subscribe(gnBusBaseMessage -> {
            Log.d("FYSDK_GnAddDeviceBiz", "收到消息通知 : " + gnBusBaseMessage.getData().toString());
            if (!isStopCoap) {
                try {
                    getDataConfig(gnBusBaseMessage);
                } catch (Exception e) {
                    Log.e(TAG, "coap请求回复解析失败", e);
                }
            }
        });

        // Each pass waits 2 s, sends the connectap request, waits 2 s, then sends the info
        // request, so each URL is polled about every 4 s. The flag is checked only at the top, but
        // both notify methods check it again before sending.
        executor.execute(() -> {
            while (isStopCoap == false) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                notifyCoap2(CONNECTTAP);

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                notifyCoap1(GETINFO);

            }
        });

    }

    private final Executor executor = Executors.newSingleThreadExecutor();
    private Disposable disposable;

    /**
     * Acts only when the reply's "method" contains "notify". Type 2 succeeds at once with an empty
     * token if none is present; other types need the text "token" and succeed only the first time.
     */
    private void getDataConfig(GnBusBaseMessage baseMessage) {
        String msg = baseMessage.getData().toString();
        Log.i(TAG, "coap请求回复:/sys/device/info/get==>" + msg);


        String method = JSONObject.parseObject(msg).getString("method");

        if (TextUtils.isEmpty(method)) {
            return;
        }

        if (method.contains("notify")) {
            // proType was stored by getData from the PRODUCTTAG passed to startEasyLink.
            if (proType == 2) {
                // 获取token
                String token = "";
                if (msg.contains("token")) {
                    token = JSONObject.parseObject(msg).getJSONObject("params").getString("token");
                }
                String pk = JSONObject.parseObject(msg).getJSONObject("params").getString("productKey");
                String dn = JSONObject.parseObject(msg).getJSONObject("params").getString("deviceName");
                Log.i("FYSDK: ", "coap请求回复:token网关无token");

                // The callback runs before teardown; stopEasyLink then cancels the timer, sets
                // isStopCoap and stops the broadcast, so no later timeout failure follows.
                elcb.onSuccess(200, pk, dn, token);

                disposable.dispose();// 这是手动取消订阅的
                stopEasyLink(elcb);
                cdt.cancel();
                isStopCoap = true;
            } else {  //其他产品
                // The check looks at the raw text, so "token" appearing anywhere in the message
                // qualifies.
                if (msg.contains("token") && !isgetToken) {
                    String pk = JSONObject.parseObject(msg).getJSONObject("params").getString("productKey");
                    String token = JSONObject.parseObject(msg).getJSONObject("params").getString("token");
                    String devin = JSONObject.parseObject(msg).getJSONObject("params").getString("deviceName");
                    Log.i("FYSDK_GnAddDeviceBiz", ":coap请求回复:token" + token);

                    elcb.onSuccess(200, pk, devin, token);
                    isgetToken = true;

                    disposable.dispose();// 这是手动取消订阅的
                    stopEasyLink(elcb);
                    cdt.cancel();
                    isStopCoap = true;
                }
            }
        }

    }


    /**
     * Builds a device.info.get request with an empty Params on a new client per call, and skips
     * the GET once the session has stopped.
     */
    public void notifyCoap1(String url) {
        LogUtils.d("发送coap请求：" + url);
        coapBean.setVersion("1.0");
        CoapBean.Params p = new CoapBean.Params();
        coapBean.setParams(p);
        coapBean.setMethod("device.info.get");
        // Post-increment uses the current value, e.g. count 4 gives id "4" and leaves count at 5.
        coapBean.setId(count++ + "");

        cc = new CoapClient(url);
        cc.useNONs();
        cc.useExecutor();
        if (!isStopCoap)
            cc.get(JSON.toJSONString(coapBean));

    }

    public void notifyCoap2(String url) {
        LogUtils.d("发送coap请求：" + url);

        coapBean.setVersion("1.0");
        CoapBean.Params p = new CoapBean.Params();
        coapBean.setParams(p);
        coapBean.setMethod("awss.device.connectap.info.get");
        coapBean.setId(count++ + "");

        cc = new CoapClient(url);
        cc.useNONs();
        cc.useExecutor();
        if (!isStopCoap)
            cc.get(JSON.toJSONString(coapBean));

    }

    /**
     * Stores the type in proType before encoding; returns null if the encoding throws.
     */
    private String getData(String ssid, String psw, String pk, int type) {
        this.proType = type;
        String str00 = null;
        try {
            str00 = new ConfigData().bgProtocol(aws, ssid, psw, pk, type);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str00;
    }


    private CoapClient cc;
    private String chanelname;

    /**
     * 发送配网数据
     */
    public void startEasyLink(Context context, GnLinkParams simpleLinkParams, GnLinkCallBack elcb) {
        this.mContext = context;

        // getLocalIpAddress reads mContext, so the context must be assigned first; 5683 is the
        // standard CoAP port.
        CONNECTTAP = "coap://" + getLocalIpAddress() + ":5683/sys/awss/device/connectap/info/get/";
        GETINFO = "coap://" + getLocalIpAddress() + ":5683/sys/device/info/get/";

        this.elcb = elcb;
        threadtag = false;
        isStopCoap = false;
        isgetToken = false;
        // Message 1 makes LHandler start listenModulepack on the handler's thread; extraData rides
        // in obj but the handler does not read it.
        send2handler(1, simpleLinkParams.extraData);
        aws.set_stop_broad_flag(false);
        chanelname = getData(simpleLinkParams.ssid, simpleLinkParams.password, simpleLinkParams.pk, simpleLinkParams.PRODUCTTAG);

        // sleeptime is in seconds, so the default 60 gives a 60000 ms countdown ticking once a
        // second.
        cdt = new CountDownTimer(simpleLinkParams.sleeptime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtils.d("配网倒计时:" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                stopEasyLink_internel(GnLinkManager.this.elcb);
                if (disposable != null) {
                    disposable.dispose();
                }
                GnLinkManager.this.elcb.onFailure(201, "配网超时");
                isStopCoap = true;
            }
        };
        cdt.start();
    }

    private int proType;

    /**
     * The null checks let it run before any session has started.
     */
    public void stopEasyLink(GnLinkCallBack easyLinkCallBack) {
        if (cdt != null) {
            cdt.cancel();
        }
        isStopCoap = true;
        if (disposable != null) {
            disposable.dispose();
        }
        send2handler(2, "");
        if (aws != null)
            aws.set_stop_broad_flag(true);
    }

    private void stopEasyLink_internel(GnLinkCallBack easyLinkCallBack) {
        if (aws != null)
            aws.set_stop_broad_flag(true);
    }

    private void send2handler(int what, String extr) {
        Message m = new Message();
        m.what = what;
        m.obj = extr;
        LHandler.sendMessage(m);
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that first calls
     * getInstence, which must therefore have one.
     */
    Handler LHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                listenModulepack();
            } else if (msg.what == 3) {
                sendTargetPack();
            }
        }
    };

    String getLocalIpAddress() {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + ".255";
    }
}
