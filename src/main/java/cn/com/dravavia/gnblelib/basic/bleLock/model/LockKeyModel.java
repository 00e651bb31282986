package cn.com.dravavia.gnblelib.basic.bleLock.model;

/**
 * What the app keeps of one lock while talking to it: its identity, the cloud's session keys
 * (tempKey as hex) and the last random the lock sent.
 */
public class LockKeyModel {
    private String mac;
    private String productKey;
    private String deviceName;
    private String tempKey;
    private String appToken;
    private String iotId;
    private String rand;
    private int reset;
    private int pid;

    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getProductKey() { return productKey; }
    public void setProductKey(String productKey) { this.productKey = productKey; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public String getTempKey() { return tempKey; }
    public void setTempKey(String tempKey) { this.tempKey = tempKey; }
    public String getAppToken() { return appToken; }
    public void setAppToken(String appToken) { this.appToken = appToken; }
    public String getIotId() { return iotId; }
    public void setIotId(String iotId) { this.iotId = iotId; }
    public String getRand() { return rand; }
    public void setRand(String rand) { this.rand = rand; }
    public int getReset() { return reset; }
    public void setReset(int reset) { this.reset = reset; }
    public int getPid() { return pid; }
    public void setPid(int pid) { this.pid = pid; }

    @Override
    public String toString() {
        return "LockKeyModel{mac=" + mac + ", productKey=" + productKey + ", deviceName=" + deviceName
                + ", iotId=" + iotId + ", reset=" + reset + ", pid=" + pid + "}";
    }
}
