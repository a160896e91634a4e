/*
 * Shows a portrait camera QR scanner with a flash toggle, and turns a decoded Aadhaar QR text into
 * a uid and name handed to AadhaarProcessing.aadharCardResponse. The camera runs only between
 * onResume and onPause, and each decode arrives in handleResult. A parsed scan sets result code 1,
 * vibrates and closes, while a text that fails parsing relaunches the activity with the same
 * intent for another try.
 */
package com.lannonex.logisticsdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class AadharCardScanner extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;
    /**
     * Tracks whether the flash is on, so toggleflash knows which way to switch it and which icon
     * to show.
     */
    boolean status = false;
    ImageButton flashimg;
    TextView uidno;
    String awbNo;
    String amnt;
    AadhaarProcessing aadhaarProcessing = new AadhaarProcessing();
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_aadhar_scanner);
        FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        flashimg = (ImageButton) findViewById(R.id.flashId);

        scannerView = new ZXingScannerView(this);
        contentFrame.addView(scannerView);
        // The extra is copied only when present, since toString on a missing extra would throw,
        // and amnt stays null otherwise.
        if (getIntent().getSerializableExtra("amnt") != null) {
            amnt = getIntent().getSerializableExtra("amnt").toString();
        }

    }

    @Override
    public void onBackPressed() {

        finish();
    }

    public void onCLick(View view) {

        Toast.makeText(this, "Hello Android", Toast.LENGTH_SHORT).show();
    }

    /**
     * Flips status, the torch and the button drawable together so the icon always matches the
     * flash state.
     */
    public void toggleflash(View view) {
        if (!status) {
            status = true;
            flash(true);
            flashimg.setBackgroundResource(R.drawable.flashon);
        } else {
            flash(false);
            status = false;
            flashimg.setBackgroundResource(R.drawable.flashoff);
        }
    }

    public void flash(boolean option) {
        scannerView.setFlash(option);

    }

    @Override
    public void onResume() {
        super.onResume();
        // This activity is registered as the result handler before the camera starts, and
        // stopCamera in onPause releases the camera whenever the screen is left.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {

        Intent intent = new Intent();

        // The scanned text holds the national ID, so only its format is logged
        System.out.println("Aadhar.." + rawResult.getBarcodeFormat());


        try {

            // Reads the uid and name attributes out of the scanned Aadhaar QR text; a text without
            // uid is no card and is scanned again below.
            if (!rawResult.toString().contains("uid")) {
                throw new IllegalArgumentException("No uid in the scanned text");
            }
            String uid = rawResult.toString().substring(rawResult.toString().indexOf("uid") + 4, rawResult.toString().indexOf("name")).trim();
            // The +4 skips the characters "uid=", e.g. uid="123456789012" yields "123456789012"
            // once trimmed and stripped of quotes. If "name" is absent, indexOf returns -1 and
            // substring throws.
            uid = uid.replace("\"", "");

            // The +5 skips "name=" and the text runs up to "gender", so name="ABC DEF" gender="M"
            // yields ABC DEF after trimming and removing quotes.
            String name = rawResult.toString().substring(rawResult.toString().indexOf("name") + 5, rawResult.toString().indexOf("gender")).trim();
            name = name.replace("\"", "");


            // Code 1 with an empty intent only signals success, because the parsed values go
            // through aadharCardResponse instead.
            setResult(1, intent);
            Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibe.vibrate(100);
            AadhaarProcessing.aadharCardResponse(uid, name);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            // Relaunching with the same intent keeps the amnt extra, so the fresh scanner starts
            // in the same state.
            startActivity(getIntent());
        }


    }
}
