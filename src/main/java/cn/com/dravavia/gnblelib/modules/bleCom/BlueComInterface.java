package cn.com.dravavia.gnblelib.modules.bleCom;

public interface BlueComInterface {
    void btStateChange();

    void scanDevice(boolean isGNDevice);

    void stopScan();

    void connectDevice(String mac);

    void disconnectDevice(String mac);

    boolean blueToothIsEnable();

    void receiverMsg(String mac, String dataPoint);

    void sendMsg(String mac, String dataPoint);
}
