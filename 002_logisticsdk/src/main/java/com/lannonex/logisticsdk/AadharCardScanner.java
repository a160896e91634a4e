package com.lannonex.logisticsdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Portrait QR scanner for an Aadhaar card. On success it passes the uid and name to
 * AadhaarProcessing through that class's static method and closes.
 */
public class AadharCardScanner extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;
    boolean status=false;
    ImageButton flashimg;
    TextView uidno;
    String awbNo;
    String amnt;
   AadhaarProcessing aadhaarProcessing =new AadhaarProcessing();
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_aadhar_scanner);
        FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        flashimg=(ImageButton)findViewById(R.id.flashId);
        scannerView = new ZXingScannerView(this);
        contentFrame.addView(scannerView);

        if(getIntent().getSerializableExtra("amnt")!=null)
        {
            amnt = getIntent().getSerializableExtra("amnt").toString();
        }
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    public void onCLick(View v){
        Toast.makeText(this,"Hello Android",Toast.LENGTH_SHORT).show();
    }
    public void toggleflash(View v){
        if (!status){
            status = true;
            flash(true);
            flashimg.setBackgroundResource(R.drawable.flashon);
        }
        else{
            flash(false);
            status = false;
            flashimg.setBackgroundResource(R.drawable.flashoff);
        }


    }
    public void flash(boolean option){
        scannerView.setFlash(option);
    }

    @Override
    public void onResume(){
        super.onResume();
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void onPause(){
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {

        Intent intent= new Intent();
        System.out.println("Aadhar.."+result.toString());
        try {
            // Takes the text between the keys, skipping each key plus one following character. For
            // example, uid="123412341234" name=... yields 123412341234 once trimmed and with its
            // quotes removed. "uid" must come before "name", and "name" before "gender".
            String uid = result.toString().substring(result.toString().indexOf("uid") + 4, result.toString().indexOf("name")).trim();
            uid = uid.replace("\"", "");

            String name = result.toString().substring(result.toString().indexOf("name") + 5, result.toString().indexOf("gender")).trim();
            name = name.replace("\"", "");
            setResult(1, intent);
            Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibe.vibrate(100);
            AadhaarProcessing.aadharCardResponse(uid, name);
            finish();// Scanner close
        }
        catch(Exception e)
        {
            e.printStackTrace();
            finish();
            startActivity(getIntent());
        }

    }

}
