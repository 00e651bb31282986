package cn.com.dravavia.gnblelib.http;

public interface ICallBack {
    void onSuccess(String response);

    void onFailure(String error);
}
