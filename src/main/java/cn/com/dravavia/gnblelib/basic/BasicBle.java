package cn.com.dravavia.gnblelib.basic;

import cn.com.dravavia.gnblelib.listener.ScanListener;

import com.facebook.react.bridge.ReadableMap;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BasicBle {

    /**
     * One callback carries every event, and reqeustType says which. In LockClient, 259 carries a
     * byte[], 260 a JSONObject and 262 null data.
     */
    public interface LanCallBackListener {
        <T> void onLanCallback(int reqeustType, String message, T data);
    }

    /**
     * 开始扫描设备
     * @param readableMapList readableMapList
     * @param scanListener scanListener
     */

    public abstract void startScan(List<ReadableMap> readableMapList, ScanListener scanListener);

    /**
     * 开始扫描设备
     * @param targetMac 目标mac
     * @param scanListener scanListener
     */

    public abstract void startScan(String targetMac, ScanListener scanListener);

    /**
     * 开始扫描设备
     * @param productIdList   产品码
     * @param master          主从模式
     * @param scanListener    scanListener
     */

    public abstract void startScan(List<Integer> productIdList, boolean master, ScanListener scanListener);

    /**
     * 停止扫描
     */

    public abstract void stopScan();


    /**
     * 连接指定设备
     * @param targetMac  targetMac
     * @param type       type
     * @param connectedMode connectedMode
     */

    public abstract void connect(String targetMac, int type, String connectedMode);


    /**
     * 与指定设备断开连接
     * @param mac mac
     */

    public abstract void disconnected(String mac);


    /**
     * 获取连接的mac地址
     */

    public abstract String getConnectedMac();

    /**
     * 发送到连接的设备上
     * @param sendData
     */

    public abstract void send(String sendData);

    /**
     * 监听
     * @param callback LanCallBackListener
     */

    public abstract void registListener(LanCallBackListener callback);

    /**
     * 移除监听
     */

    public abstract void removeListener();

    /**
     * 指定mac设备是否已连接
     * @param mac mac
     * @return boolean
     */

    public abstract boolean isBleDevConnected(String mac);

    /**
     * 设置注册设备密钥
     * @param secret secret
     */

    public abstract void setDeviceSecret(String secret);


    /**
     * 延时执行
     * @param task
     * @param delay
     */
    protected void excTaskDelay(TimerTask task, long delay) {
        // Each call makes a new Timer with its own thread, ended once the task has run. The task runs
        // once on that thread after delay ms, not on the caller's thread.
        final Timer timer = new Timer();
        timer.schedule(task, delay);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
            }
        }, delay);
    }


}
