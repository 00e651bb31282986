package com.jaltavo.zxing.scanner.common;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * The scan's intent extras and the frame decoder: a QR scan reads QR codes only, a barcode scan
 * the one-dimensional formats.
 */
public final class Scanner {
    public static final int REQUEST_CODE = 0x5C4;
    public static final String EXTRA_TITLE = "scanner_title";
    public static final String EXTRA_IS_QRCODE = "scanner_is_qrcode";
    public static final String EXTRA_RESULT = "scanner_result";

    private Scanner() {
    }

    public static String parseScanResult(Intent intent) {
        return intent.getStringExtra(EXTRA_RESULT);
    }

    /** Decodes one camera frame (luminance plane first, as NV21 is); null when it shows no code. */
    public static Result decode(byte[] frame, int width, int height, boolean isQrcode) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, isQrcode ? EnumSet.of(BarcodeFormat.QR_CODE)
                : EnumSet.of(BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E));
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            return null;
        }
    }
}
