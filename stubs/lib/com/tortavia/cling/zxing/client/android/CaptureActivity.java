package com.tortavia.cling.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the QR code scanner screen (the ZXing Barcode Scanner client the app embeds; not
 * served, and it needs a camera): it has no camera to scan with, so it closes at once with
 * RESULT_CANCELED and hands back no "result".
 */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
