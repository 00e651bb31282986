// Stand-in for the company SDK com.bull.iotweb (not served).
package com.bull.iotweb.callback;

public interface AgentCallback<T> {
    void onSuccess(T result);

    void onFailure(String error);
}
