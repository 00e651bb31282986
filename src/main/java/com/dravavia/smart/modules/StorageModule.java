/*
 * Persists string key-value pairs for JavaScript in a private SharedPreferences file named
 * "Storage". setStorage writes synchronously and resolves true or false. getStorage reads a value
 * back and resolves an empty string when it cannot return one. Neither method rejects its promise.
 */
package com.dravavia.smart.modules;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * 文件存储
 *
 */

public class StorageModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext mContext;
    private SharedPreferences sp;
    /**
     * Reopened on each write, so the field keeps only the latest editor.
     */
    private SharedPreferences.Editor editor;

    public StorageModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = reactContext;

    }


    @Override
    public String getName() {
        return "StorageModule";
    }


    @ReactMethod
    public void setStorage(@Nullable String key, @Nullable String value, final Promise promise) {

        // Stays false for a null key or when the write throws, so JS sees false instead of an
        // error.
        boolean res = false;
        if (key != null) {
            try {
                sp = this.mContext.getSharedPreferences("Storage", Context.MODE_PRIVATE);
                this.editor = sp.edit();
                // A null value removes the key, because SharedPreferences treats putString with
                // null as a removal.
                this.editor.putString(key, value);
                // commit finishes the write before returning, so the resolved true reflects a
                // completed write.
                this.editor.commit();
                res = true;
            } catch (Exception e) {

            }
        }
        promise.resolve(res);

    }

    @ReactMethod
    public void getStorage(@Nullable String key, final Promise promise) {

        if (key != null) {
            try {
                sp = this.mContext.getSharedPreferences("Storage", Context.MODE_PRIVATE);
                // A missing key resolves to the empty-string default, as do a null key and a
                // failed read. JS therefore cannot tell a stored empty value from absence.
                promise.resolve(sp.getString(key, ""));
            } catch (Exception e) {
                promise.resolve("");
            }
        } else {
            promise.resolve("");
        }
    }
}
