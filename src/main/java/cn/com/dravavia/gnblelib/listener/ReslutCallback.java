package cn.com.dravavia.gnblelib.listener;

public interface ReslutCallback {
    void onAction(String data);

    void onError(String code, String msg);
}
