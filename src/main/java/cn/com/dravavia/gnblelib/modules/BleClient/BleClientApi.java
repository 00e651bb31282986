/*
 * Builds the request path for fetching a device secret and hands out a header map for requests.
 */
package cn.com.dravavia.gnblelib.modules.BleClient;

import java.util.HashMap;

public class BleClientApi {
    private HashMap<String, Object> head;

    public HashMap<String, Object> getHead(){
        return head;
    }

    public String GET_DEVICE_SECRET(String mac, int pid) {
        // %d writes pid in decimal, so pid 12 gives a query ending globalProductId=12.
        return String.format("%sv1/devices/%s/cipher?globalProductId=%d", "", mac, pid);
    }
}
