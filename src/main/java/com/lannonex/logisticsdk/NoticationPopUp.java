/*
 * Shows the outcome of a single transaction from the extras of the intent that opened it, filling
 * the title, status, date, order number and payment ID views. Each extra is read as a Serializable
 * and converted with toString into a field that defaults to an empty string. Those fields are then
 * written to their text views once the views are found. The refund button is hidden, and the
 * screen closes through finish from CloseActivity or the back key.
 */
package com.lannonex.logisticsdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * To show transaction response popup on notification.
 */
public class NoticationPopUp extends Activity {

    /**
     * The empty-string defaults make missing extras show as blank text and let the transPorC
     * comparisons below run without a null check.
     */
    String respCode = "", paymentDateTime = "", merchantTxnNo = "", paymentID = "", transPorC = "", desp = "", merchantId = "";
    TextView trnsHead, txnStatus, dateIdValue, MerchantRefNoValue, paymentIdValue;
    SharedPreferences sharedpreferences;
    String amount = "";

    /**
     * Public and static so the dialog can be reached without this instance. onCreate configures it
     * but does not show it, and each new instance replaces the previous reference.
     */
    public static ProgressDialog paydialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sucess_popup);
        sharedpreferences = getSharedPreferences("AppSdk", MODE_PRIVATE);

        paydialog = new ProgressDialog(this);
        paydialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        paydialog.setMessage("Please wait..");
        paydialog.setIndeterminate(true);
        paydialog.setCanceledOnTouchOutside(false);

        Button refundButton = (Button) findViewById(R.id.refundButon);
        // INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
        refundButton.setVisibility(View.INVISIBLE);



        // Get values from the intent extras; a missing one keeps its empty default
        if (getIntent().getExtras().getSerializable("respCode") != null)
            respCode = getIntent().getExtras().getSerializable("respCode").toString();
        if (getIntent().getExtras().getSerializable("paymentDateTime") != null)
            paymentDateTime = getIntent().getExtras().getSerializable("paymentDateTime").toString();
        if (getIntent().getExtras().getSerializable("merchantTxnNo") != null)
            merchantTxnNo = getIntent().getExtras().getSerializable("merchantTxnNo").toString();
        if (getIntent().getExtras().getSerializable("paymentID") != null)
            paymentID = getIntent().getExtras().getSerializable("paymentID").toString();
        if (getIntent().getExtras().getSerializable("transPorC") != null)
            transPorC = getIntent().getExtras().getSerializable("transPorC").toString();
        if (getIntent().getExtras().getSerializable("merchantId") != null)
            merchantId = getIntent().getExtras().getSerializable("merchantId").toString();
        if (getIntent().getExtras().getSerializable("desp") != null)
            desp = getIntent().getExtras().getSerializable("desp").toString();

        // This lookup must run after merchantTxnNo is read from the extras, because the preference
        // key is built from it. An absent key yields null.
        amount = sharedpreferences.getString("Qr_" + merchantTxnNo, null);


        trnsHead = (TextView) findViewById(R.id.txtTitle);
        txnStatus = (TextView) findViewById(R.id.txnStatus);
        dateIdValue = (TextView) findViewById(R.id.dateIdValue);
        MerchantRefNoValue = (TextView) findViewById(R.id.MerchantRefNoValue);
        paymentIdValue = (TextView) findViewById(R.id.paymentIdValue);

        // C gives the Current Transaction title and P gives Old Transaction. Any other value,
        // including the empty default, leaves the title set by the layout.
        if (transPorC.equals("C")) {
            trnsHead.setText("Current Transaction");
        } else if (transPorC.equals("P")) {
            trnsHead.setText("Old Transaction");
        }
        // The status view shows the desp text rather than respCode.
        txnStatus.setText(desp);
        dateIdValue.setText(paymentDateTime);
        MerchantRefNoValue.setText(merchantTxnNo);

        paymentIdValue.setText(paymentID);
    }




    /***
     * Method to update transactionforRefund
     *
     * @param merchantId
     * @param merchantTxnNo
     */
    private void UpdtaeTransaction(String merchantId, String merchantTxnNo) {
        // Creates a fresh DBHelper on the application context. updateTransactionforRefund opens
        // and closes its own handle, so nothing needs closing here.
        DBHelper dbHelper = new DBHelper(getApplicationContext());
        dbHelper.updateTransactionforRefund(merchantId, merchantTxnNo);
    }

    /**
     * Method to handle HttpError.
     */
    private void handleHttpError(int serverResponseCode) {
        String errorText = "Server communication error - #" + serverResponseCode;
        if (serverResponseCode == 403) {
            sessionError();
        }
    }

    private void sessionError() {

    }

    /**
     * Method to close transactionDetails activity
     *
     * @param v
     */
    public void CloseActivity(View v) {
        // A public method taking a View matches the signature that a layout onClick attribute
        // requires.
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
