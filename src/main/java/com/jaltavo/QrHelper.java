package com.jaltavo;

import android.app.Activity;
import android.content.Intent;

import com.jaltavo.zxing.scanner.ScannerActivity;
import com.jaltavo.zxing.scanner.common.Scanner;

/** Opens the scanner screen over the activity; its result comes back to the activity's onActivityResult. */
public class QrHelper {
    private final Activity activity;

    public QrHelper(Activity activity) {
        this.activity = activity;
    }

    public void startScan(String title, boolean isQrcode) {
        Intent intent = new Intent(activity, ScannerActivity.class)
                .putExtra(Scanner.EXTRA_TITLE, title)
                .putExtra(Scanner.EXTRA_IS_QRCODE, isQrcode);
        activity.startActivityForResult(intent, Scanner.REQUEST_CODE);
    }
}
