// Stand-in for BleLib (cn.com.heaton.blelibrary, not served): one remote device and its link state.
package cn.com.heaton.blelibrary.ble.model;

public class BleDevice {
    public static final int DISCONNECT = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;

    private final String address;
    private volatile int connectionState = DISCONNECT;

    public BleDevice(String address) {
        this.address = address;
    }

    public String getBleAddress() { return address; }

    public int getConnectionState() { return connectionState; }

    public void setConnectionState(int state) { connectionState = state; }

    public boolean isConnected() { return connectionState == CONNECTED; }

    public boolean isConnectting() { return connectionState == CONNECTING; }

    public boolean isDisconnected() { return connectionState == DISCONNECT; }
}
