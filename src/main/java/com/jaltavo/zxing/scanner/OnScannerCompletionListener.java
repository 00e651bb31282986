/*
 * Receives a finished scan: the raw ZXing Result, its ParsedResult form and a barcode Bitmap.
 */
package com.jaltavo.zxing.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public interface OnScannerCompletionListener {
    void onScannerCompletion(Result result, ParsedResult parsedResult, Bitmap barcodeBmp);
}
