// Stand-in for the company SDK com.bull.iotweb (not served).
// Holds the app context and the company cloud's address, taken from the setting "smart.host"
// (a system property, e.g. -Dsmart.host=http://127.0.0.1:8080).
package com.bull.iotweb.app;

import android.content.Context;

public class Bull {
    private static Bull instance;
    private final Context context;
    private String host = "http://localhost";

    private Bull(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Bull init(Context context) {
        instance = new Bull(context);
        return instance;
    }

    public static Bull get() {
        return instance;
    }

    public Bull configure() {
        host = System.getProperty("smart.host", host);
        return this;
    }

    public Context getContext() {
        return context;
    }

    public String getHost() {
        return host;
    }
}
