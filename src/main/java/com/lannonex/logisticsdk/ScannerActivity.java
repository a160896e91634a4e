/*
 * Reuses the Aadhaar card scanner screen, but hands any decoded text to OneFragment's singleton as
 * the AWB number and then closes.
 */
package com.lannonex.logisticsdk;

import com.google.zxing.Result;

/**
 * AWB barcode scanner: the Aadhaar card scanner's screen, whose decoded text is the AWB number
 * that OneFragment shows.
 */
public class ScannerActivity extends AadharCardScanner {

    @Override
    public void handleResult(Result rawResult) {
        OneFragment.getInstance().setAwnNumber(rawResult.getText());
        finish();
    }
}
