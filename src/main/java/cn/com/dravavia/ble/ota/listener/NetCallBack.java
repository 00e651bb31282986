package cn.com.dravavia.ble.ota.listener;

/**
 * A cloud answer: data with a null error on success, null data with the error text on failure.
 */
public interface NetCallBack {
    void result(String data, String error);
}
