/*
 * Hosts a full-screen barcode view that decodes once and hands the text back to the activity that
 * started it through setResult, then finishes. The camera follows the activity lifecycle: onResume
 * starts it and onPause stops it.
 */
package com.gardavex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

/**
 * The camera QR scanner. The first code it reads goes back to MainActivity as result code 9999 with
 * the text in the extra "SCAN_RESULT".
 */
public class TestCaptureActivity extends Activity implements BarcodeCallback {

    public static final int RESULT_SCAN = 9999;
    public static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";

    private DecoratedBarcodeView mBarcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBarcodeView = new DecoratedBarcodeView(this);
        setContentView(mBarcodeView);
        // decodeSingle stops after the first successful read, so barcodeResult runs at most once
        // per request.
        mBarcodeView.decodeSingle(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBarcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBarcodeView.pause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        // Callers must check for RESULT_SCAN, since RESULT_OK is never set; leaving with back sets
        // no result and so gives the default canceled code.
        setResult(RESULT_SCAN, new Intent().putExtra(EXTRA_SCAN_RESULT, result.getText()));
        finish();
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
    }
}
