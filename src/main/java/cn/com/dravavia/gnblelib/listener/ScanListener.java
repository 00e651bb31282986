package cn.com.dravavia.gnblelib.listener;

public interface ScanListener {
    void onLeScan(String json);

    void onScanFailed(int code);
}
