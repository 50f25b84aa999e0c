package de.velvitra.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import java.util.Collections;

import timber.log.Timber;

/**
 * Scans a QR code with the camera. The result is RESULT_OK with the scanned text in
 * {@link #EXTRA_RESULT}; going back gives RESULT_CANCELED.
 */
public class QRScannerActivity extends Activity implements ZXingScannerView.ResultHandler {

    public static final String EXTRA_RESULT = "result";

    private ZXingScannerView scannerView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        scannerView = new ZXingScannerView(this);
        scannerView.setFormats(Collections.singletonList(BarcodeFormat.QR_CODE));
        setContentView(scannerView);
    }

    @Override protected void onResume() {
        super.onResume();

        // The camera is only held while this activity is in the foreground.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override protected void onPause() {
        super.onPause();

        scannerView.stopCamera();
    }

    @Override public void handleResult(Result result) {
        Timber.d("Scanned %s", result.getBarcodeFormat());

        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT, result.getText());
        setResult(RESULT_OK, data);
        finish();
    }
}
