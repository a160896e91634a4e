/*
 * Shows the details of a paid order as a full-width dialog, reading the order number, payment
 * mode, date, amount and payment reference from intent extras. The screen is filled only when a
 * notifData extra is present. The dismiss button finishes the activity and cancels notification 1.
 */
package com.lannonex.logisticsdk;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

public class NotificationOrder extends Activity {
    String data = null;
    TextView amt,paymentDate,orderId,paymentMode,refNumber,status;
    ImageView stateImg;
    Button dismissBtn;
    @Override
   protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // добавление заголовков - при использовании стандартного стиля диалога
        // необходимо убрать заголовок
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Comes after requestWindowFeature because window features must be requested before any
        // content is set, or Android throws.
        setContentView(R.layout.transactiondetail);

        // адаптируем диалог под наш контент
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        amt = (TextView) findViewById(R.id.amount);
        paymentDate = (TextView) findViewById(R.id.paymentDate);
        orderId = (TextView) findViewById(R.id.orderId);
        paymentMode = (TextView) findViewById(R.id.paymentMode);
        refNumber = (TextView) findViewById(R.id.refNumber);
        status = (TextView) findViewById(R.id.status);
        stateImg = (ImageView) findViewById(R.id.stateImg);
        dismissBtn = (Button) findViewById(R.id.dismissBtn);
        // Called only after every view is looked up, because it writes into those views and
        // attaches the dismiss listener.
        generateNotificationPopup();

    }
    public void generateNotificationPopup() {
        String data = getIntent().getStringExtra("notifData");
        // notifData serves only as a presence flag; the values shown come from the other extras.
        if(data!=null) {


            String orderIdValue = getIntent().getStringExtra("orderID");
            String paymentModeValue = getIntent().getStringExtra("paymentMode");
            String paymentDateValue = getIntent().getStringExtra("paymentDateTime");
            String amtValue = getIntent().getStringExtra("amountPaid");
            String refValue = getIntent().getStringExtra("paymentID");

            DecimalFormat df = new DecimalFormat();
            df.setMinimumFractionDigits(2);

            // A missing amountPaid makes parseDouble throw NullPointerException, and a non-numeric
            // one throws NumberFormatException. For example, 1500 becomes Rs. 1500.00 through the
            // format below, whose decimal separator follows the default locale.
            Double amtFloat = Double.parseDouble(amtValue);
            df.format(amtFloat);

            String date =  Utility.getFullDate(paymentDateValue);


            // Status is always shown as Paid with the checked image, whatever the extras say.
            stateImg.setBackgroundResource(R.drawable.pchecked);
            status.setText("Paid");
            amt.setText("Rs. " + String.format("%.2f", amtFloat));
            paymentDate.setText(date);
            orderId.setText(orderIdValue);
            paymentMode.setText(paymentModeValue);
            refNumber.setText(refValue);
        }
        else
        {
            System.out.println("data is empty");
        }
        // The listener is set outside the if, so the dismiss button works even when no data
        // arrived.
        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
                String ns = Context.NOTIFICATION_SERVICE;
                NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(ns);
                // Clears only the notification posted with id 1.
                nMgr.cancel(1);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity without cancelling the notification, unlike the dismiss
        // button.
        finish();
    }
}
