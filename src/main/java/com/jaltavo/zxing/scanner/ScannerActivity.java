/*
 * Ties the camera to the preview surface's life. The camera opens when the surface exists and is
 * released on pause or when the surface goes away, and onResume reopens it if the surface outlived
 * a pause. Each frame goes from onPreviewFrame to onFrame to Scanner.decode, with the format
 * choice read from the intent. The first frame that decodes ends the activity through
 * onScannerCompletion. If the camera cannot be opened or started, the activity finishes with no
 * result set, so the caller gets RESULT_CANCELED.
 */
package com.jaltavo.zxing.scanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.jaltavo.zxing.scanner.common.Scanner;

/**
 * The scanner screen: the camera preview fills it and each preview frame is decoded until a code
 * is found; the code's text is then returned as the activity result (Scanner.EXTRA_RESULT).
 */
@SuppressWarnings("deprecation")
public class ScannerActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback, OnScannerCompletionListener {
    /**
     * Non-null only while the camera is open. releaseCamera resets it, and onResume uses null to
     * decide whether to reopen.
     */
    private Camera camera;
    private boolean isQrcode;
    /**
     * Kept past onPause so onResume can reopen the camera on the same surface; cleared once the
     * surface is destroyed.
     */
    private SurfaceHolder surfaceHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(Scanner.EXTRA_TITLE));
        // Defaults to true when the extra is absent, so a caller that omits it scans QR codes
        // only.
        isQrcode = getIntent().getBooleanExtra(Scanner.EXTRA_IS_QRCODE, true);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        try {
            // Camera.open() returns null when there is no back-facing camera. The
            // NullPointerException on the next line then lands in the catch.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Releases whatever was opened before the failure, so the camera is not held after
            // finish.
            releaseCamera();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared first so a later onResume does not try to reopen on a destroyed surface.
        surfaceHolder = null;
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the surface outlives a pause, surfaceCreated is not called again, so this reopens
        // the camera on it. On a first start the surface is not ready yet, and surfaceCreated does
        // the opening.
        if (surfaceHolder != null && camera == null) {
            surfaceCreated(surfaceHolder);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the camera while the activity is not in front, so other apps can open it.
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            // Detaches this activity from frame delivery before the camera is released.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read on every frame, because decode needs the width and height the
        // bytes were laid out in.
        Camera.Size size = camera.getParameters().getPreviewSize();
        onFrame(data, size.width, size.height);
    }

    /** One camera frame, luminance plane first (NV21). */
    public void onFrame(byte[] frame, int width, int height) {
        // A null result means this frame held no readable code, and the next frame is tried.
        Result result = Scanner.decode(frame, width, height, isQrcode);
        // isFinishing drops frames that arrive after a code was already accepted, so the result is
        // set and finish is called once.
        if (result != null && !isFinishing()) {
            onScannerCompletion(result, ResultParser.parseResult(result), null);
        }
    }

    @Override
    public void onScannerCompletion(Result result, ParsedResult parsedResult, Bitmap barcodeBmp) {
        setResult(RESULT_OK, new Intent().putExtra(Scanner.EXTRA_RESULT, result.getText()));
        finish();
    }
}
