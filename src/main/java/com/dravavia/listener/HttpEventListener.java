package com.dravavia.listener;

/**
 * Result of one cloud request made through GNHttpWrapper: the raw body on an HTTP 2xx answer,
 * otherwise the HTTP status (or IxmeNixConstant.Error.INVALID_NETWORK when no answer came) and a
 * message. The url is the one the caller passed.
 */
public interface HttpEventListener {

    void onSuccess(String url, String response);

    void onFailed(int code, String url, String msg);
}
