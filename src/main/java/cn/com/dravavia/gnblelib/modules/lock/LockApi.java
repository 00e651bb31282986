/*
 * Builds the request paths for door-lock and device endpoints by formatting device codes and query
 * values into fixed templates, and hands out a header map for requests.
 */
package cn.com.dravavia.gnblelib.modules.lock;

import java.util.HashMap;

public class LockApi {
    private HashMap<String, Object> head;

    public HashMap<String, Object> getHead() {
        return head;
    }

    public String SYNC_NTP(String deviceCode, String time) {
        // Values are inserted without URL encoding, so deviceCode D1 and time abc give a path
        // ending /v1/D1/ntp?encryptStr=abc.
        return String.format("%s/doorLocks/bleSeries/v1/%s/ntp?encryptStr=%s", "", deviceCode, time);
    }

    public String SYNC_LOCK_DATA(String deviceCode) {
        return String.format("%s/doorLocks/bleSeries/v1/%s/dataSync", "", deviceCode);
    }

    public String VERIFY_SHARE_USER(String deviceCode) {
        return String.format("%s/doorLocks/bleSeries/v1/%s/verifyShareUser", "", deviceCode);
    }

    public String GET_LOCK_LAST_INDEX(String deviceCode, int index) {
        // The index argument becomes the actionType query value, e.g. 3 gives actionType=3.
        return String.format("%s/doorLocks/bleSeries/v1/%s/dataSync/index?actionType=%d", "", deviceCode, index);
    }

    public String AUTH_DEVICE() {
        return String.format("%s/device/v1/devices/auth", "");
    }

    public String APPLY_ENCRYPT_SK(String mac, String agreement) {
        return String.format("%s/doorLocks/bleSeries/v1/%s/applyEncryptSk?encryptStr=%s", "", mac, agreement);
    }

    public String BIND_LOCK() {
        return String.format("%sv1/devices", "");
    }

    /**
     * Returns the URL unchanged.
     */
    public String DOWNLOAD(String downloadUrl) {
        return downloadUrl;
    }
}
