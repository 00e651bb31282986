/*
 * Bridges a JavaScript call to a barcode or QR scanner and returns the decoded text through a
 * React Native callback. startScan stores the JS callback in mCallBack and checks for an activity
 * and a camera. It then starts QrHelper once camera permission is held or granted. The result
 * arrives in onActivityResult, which the constructor registers. That method parses the intent with
 * Scanner.parseScanResult and hands the text to the stored callback. Only one callback is held, so
 * a second startScan before a result replaces the first.
 */
package com.jaltavo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.jaltavo.zxing.scanner.common.Scanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class QrcodeModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    /**
     * Error codes reach JS as the callback's only argument, in place of the scanned text.
     */
    private static final String E_PERMISSIONS_MISSING = "E_PERMISSION_MISSING";
    private static final String E_CALLBACK_ERROR = "E_CALLBACK_ERROR";
    private ReactContext mReactContext;
    /**
     * React Native callbacks may be invoked only once, so each path clears this field when it
     * invokes or drops it.
     */
    private Callback mCallBack = null;


    public QrcodeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Without this registration onActivityResult would never see the scanner's result, and the
        // callback would never fire.
        reactContext.addActivityEventListener(this);
        this.mReactContext = reactContext;

    }

    @ReactMethod
    public void startScan(final String title, final boolean isQrcode, Callback callback) {
        // Stored before the early returns; with no activity or no camera the callback gets
        // E_CALLBACK_ERROR.
        mCallBack = callback;
        final Activity activity = mReactContext.getCurrentActivity();
        if (activity == null) {
            mCallBack = null;
            callback.invoke(E_CALLBACK_ERROR);
            return;
        }
        if (!isCameraAvailable(activity)) {
            mCallBack = null;
            callback.invoke(E_CALLBACK_ERROR);
            return;
        }
        final QrHelper qrHelper = new QrHelper(mReactContext.getCurrentActivity());

        // Only the camera permission is checked; the scan starts inside the Callable once that
        // permission is settled.
        permissionsCheck(activity, Arrays.asList(Manifest.permission.CAMERA), new Callable<Void>() {
            @Override
            public Void call() {
                qrHelper.startScan(title, isQrcode);
                return null;
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent intent) {
        // A cancelled scan or a missing intent leaves mCallBack set and uninvoked. Results are not
        // filtered by requestCode, so any OK result with an intent is parsed.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return;
        }
        String result = Scanner.parseScanResult(intent);
        if (mCallBack != null) {
            // The field is cleared before invoking, so a later activity result cannot reach an
            // already spent callback.
            Callback cb = mCallBack;
            mCallBack = null;
            cb.invoke(result);
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * Runs callback at once if every permission is held, otherwise after the request; if any is
     * denied it does not run and the JS callback gets E_PERMISSION_MISSING. The activity must be a PermissionAwareActivity for the cast.
     * Exceptions from callback are swallowed.
     */
    private void permissionsCheck(final Activity activity, final List<String> requiredPermissions, final Callable<Void> callback) {
        List<String> missingPermissions = new ArrayList<>();
        int permissionCheckResult;

        for (String permission : requiredPermissions) {
            permissionCheckResult = ActivityCompat.checkSelfPermission(activity, permission);
            if (permissionCheckResult != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        if (!missingPermissions.isEmpty()) {
            ((PermissionAwareActivity) activity).requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), 1, new PermissionListener() {
                @Override
                public boolean onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
                    if (requestCode == 1) {
                        // An empty grantResults array contains no denial, so the callback still
                        // runs.
                        for (int grantResult : grantResults) {
                            if (grantResult == PackageManager.PERMISSION_DENIED) {
                                // A refusal reaches JS as E_PERMISSION_MISSING.
                                if (mCallBack != null) {
                                    mCallBack.invoke(E_PERMISSIONS_MISSING);
                                    mCallBack = null;
                                }
                                return true;
                            }
                        }

                        try {
                            callback.call();
                        } catch (Exception e) {
                        }
                    }
                    return true;
                }
            });
        } else {
            try {
                callback.call();
            } catch (Exception e) {
            }
        }
    }

    private boolean isCameraAvailable(final Activity activity) {
        // Either the back camera feature or any camera counts as available.
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
                activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    @Override
    public String getName() {
        // JS reaches this module under this name.
        return "QrcodeModule";
    }
}
