// Stand-in for the company SDK com.bull.iotweb (not served).
// App profile values and flags in the app's SharedPreferences "bull_profile".
package com.bull.iotweb.utlis.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.bull.iotweb.app.Bull;

public class BullPreference {
    private static SharedPreferences prefs() {
        return Bull.get().getContext().getSharedPreferences("bull_profile", Context.MODE_PRIVATE);
    }

    public static String getCustomAppProfile(String key) {
        return prefs().getString(key, null);
    }

    public static void addCustomAppProfile(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void setAppFlag(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static boolean getAppFlag(String key) {
        return prefs().getBoolean(key, false);
    }
}
