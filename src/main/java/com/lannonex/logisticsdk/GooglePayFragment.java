/*
 * A fragment that takes one payment through the "GOOGLEPAY" payment mode for the transaction given
 * as awbNumber. It does this with three JSON POSTs to URLs from Settings. onCreateView reads the
 * launch arguments, then asks for the service charge, which reveals the Proceed button. Proceed
 * checks the typed mobile number and calls SendInitiate. When the response code is "R1000",
 * SendInitiate starts the countdowns and the 30-second poll, and these call
 * CheckStatusTransaction. The outcome always goes out through LannoNexSdk.onPaymentResponse,
 * usually followed by finishing the host activity. The request builders share the fields filled
 * from the arguments, the "AppSdk" preferences and the flag and expiryflag state.
 */
package com.lannonex.logisticsdk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use the {@link GooglePayFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class GooglePayFragment extends Fragment {
    /**
     * Argument keys written by newInstance and read back in onCreate; GetBundleData reads a
     * different set of keys from the same Bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    /**
     * Start as empty strings and are replaced only by non-null argument values in GetBundleData;
     * addlParam1 and addlParam2 stay null when absent.
     */
    String merchantId = "";
    String secureToken = "";
    String merchatTxnNo = "";
    String invoiceNo = "";
    String customerEmailID = "";
    String addlParam1;
    String addlParam2;

    /**
     * The transaction key sent in the payload of all three requests, and also as merchantTxnNo in
     * the service-charge request; null when the argument is missing.
     */
    String awbNumber;
    String transFrom;

    EditText mobileeditText;
    TextView amt;
    Button statButton;
    /**
     * Created by SceduleTask once initiation succeeds, so it is null before that; onDestroy checks
     * for null before clearing its callbacks.
     */
    Handler handler;
    /**
     * Set only when the initiate response carries an expiry; otherwise it stays null and onDestroy
     * skips it.
     */
    CountDownTimer expiryTimer;
    /**
     * The number from the "mobileNo" argument, sent as "mobileNo" on initiation; the number typed
     * on screen is kept separately in cutomerMobileNo.
     */
    String mobileNo;
    /**
     * Gates the automatic status checks; it stays true until StartCounter's 210-second countdown
     * finishes.
     */
    boolean flag=true;
    /**
     * The number typed by the user, set only after it passes the length check and sent as
     * "googlepayMbNo".
     */
    String cutomerMobileNo="";
    String msg = "";
    Map<Integer, String> map;
    CustomAlertAdapter customAlertAdapter;
    ImageView passwordToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments both params stay null; nothing else in this class reads them.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Sets only param1 and param2. The keys GetBundleData looks for, such as "Amount" and
     * "awbNumber", are not set here, so with only these arguments every field it fills keeps its
     * default.
     */
    public static GooglePayFragment newInstance(String param1, String param2) {
        GooglePayFragment fragment = new GooglePayFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    String currencyCode = "";
    String deviceID = "";
    SharedPreferences sharedpreferences;
    /**
     * Expiry in whole minutes as text, copied from the initiate response; empty until then.
     */
    private String expiry="";
    View view;
    static String name = "--";
    /**
     * Each onCreateView replaces it with one tied to the current activity.
     */
    public ProgressDialog paydialog;
    TextView servicechargeamt, totalaadhaaramt;
    TableRow serviceRow, totamountRow;
    LinearLayout para;
    String _ccNumber = "";
    /**
     * Amount as a two-decimal string, or null when no "Amount" argument was given.
     */
    String amnt;
    Button proceedbutton;
    String custmerMobileNo = "";
    String requestFrom = "";
    String invoiceList = "";
    String paymentInstID = "";
    String bankName = "";
    String serviceChargeAmt = "";
    /**
     * The "respBody" of the last successful service-charge answer.
     */
    JSONObject serchargeResponse;
    /**
     * Rebuilt by every request method before its post, so it always holds the most recent request
     * body.
     */
    ByteArrayEntity entity;

    String consumerNo = "";
    String customerID = "";
    TextView msgText;
    /**
     * Set by the expiry timer and cleared again when the expiry popup is shown, so the popup
     * appears at most once per expiry.
     */
    boolean expiryflag=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_google_pay, container, false);
        // Supplies "jwtTokenNew" and "sdkuserId" to every request builder, so it must be assigned
        // before GetSerCharge runs.
        sharedpreferences = this.getActivity().getSharedPreferences("AppSdk", Context.MODE_PRIVATE);
        proceedbutton = (Button) view.findViewById(R.id.buttonProceed);
        servicechargeamt = (TextView) view.findViewById(R.id.servicechargeamt);
        totalaadhaaramt = (TextView) view.findViewById(R.id.aadhaartotalamt);
        serviceRow = (TableRow) view.findViewById(R.id.serviceRowId);
        totamountRow = (TableRow) view.findViewById(R.id.totamountrowId);
        mobileeditText = (EditText) view.findViewById(R.id.mobileNumberId);
        msgText = (TextView) view.findViewById(R.id.txtmsg);
        msgText.setVisibility(View.INVISIBLE);
        statButton = (Button) view.findViewById(R.id.checkStatusUpiQr);
        statButton.setVisibility(View.INVISIBLE);
        // The back key can cancel it but a touch outside cannot; every request callback dismisses
        // it.
        paydialog = new ProgressDialog(getActivity());
        paydialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        paydialog.setMessage("Please wait..");
        paydialog.setIndeterminate(true);
        paydialog.setCancelable(true);
        paydialog.setCanceledOnTouchOutside(false);
        // The charge rows appear only for a nonzero charge, and Proceed appears only after the
        // service-charge call answers.
        serviceRow.setVisibility(View.INVISIBLE);
        totamountRow.setVisibility(View.INVISIBLE);
        proceedbutton.setVisibility(View.INVISIBLE);
        expiryflag=false;
        // GetBundleData must run before GetSerCharge, because the charge request reads amnt,
        // merchantId and awbNumber.
        GetBundleData();
        GetSerCharge();
        proceedbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobileNo=mobileeditText.getText().toString();
                // Only the length is checked: "98765" is rejected, while any text of ten or more
                // characters passes, including longer ones.
                if(mobileNo==null || mobileNo.equals("") || mobileNo.length() < 10){
                    Toast.makeText(getContext(),"Please enter valid mobile number",Toast.LENGTH_LONG).show();
                }
                else {
                    cutomerMobileNo = mobileeditText.getText().toString();
                    SendInitiate();
                }
            }
        });

        return view;
    }

    private void GetSerCharge() {
        // Either value may be null if the preferences were never written; JSONObject.put then
        // drops that key from the header.
        String token = sharedpreferences.getString("jwtTokenNew", null);
        String userId = sharedpreferences.getString("sdkuserId", null);
        JSONObject jsonObjectHeader = new JSONObject();
        JSONObject jsonObjectBody = new JSONObject();
        JSONObject jsonP =new JSONObject();
        JSONObject jsonReq =new JSONObject();
        try{
            // The same authHeader and payload, wrapped in "requestData", is used by all three
            // request builders.
            jsonObjectHeader.put("userID",userId);
            jsonObjectHeader.put("parentMID",merchantId);
            jsonObjectHeader.put("requestedAt",new Date());
            jsonObjectHeader.put("jwtToken",token);

            jsonObjectBody.put("userType","APP");

            jsonObjectBody.put("amount",amnt);
            // The literal "356" is sent here whatever currencyCode was passed in the arguments.
            jsonObjectBody.put("currencyCode","356");
            jsonObjectBody.put("merchantID",merchantId);
            jsonObjectBody.put("merchantTxnNo",awbNumber);
            jsonObjectBody.put("awbNumber",awbNumber);
            jsonObjectBody.put("paymentMode","GOOGLEPAY");
            jsonP.put("authHeader",jsonObjectHeader);
            jsonP.put("payload",jsonObjectBody);
            jsonReq.put("requestData",jsonP);
            entity = new ByteArrayEntity(jsonReq.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));;
            Context context = getContext();
            AsyncHttpClient client = new AsyncHttpClient();
            // 2 * 60 * 1000 = 120000 ms, used as connect, response and retry timeout.
            int DEFAULT_TIMEOUT = 2 * 60 * 1000;

            client.setConnectTimeout(DEFAULT_TIMEOUT);
            // Zero retries, so a timed-out request fails once and is not resent.
            client.setMaxRetriesAndTimeout(0, DEFAULT_TIMEOUT);
            client.setTimeout(DEFAULT_TIMEOUT);
            client.post(context, Settings.getSettings().getSercharge(), entity,"application/json",
                    new JsonHttpResponseHandler() {
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            System.out.println("response of api call for qr...." + response);
                            try {
                                // A missing "respHeader" or "responseCode" throws, lands in the
                                // catch below, and leaves Proceed hidden.
                                int status = response.getJSONObject("respHeader").getInt("responseCode");
                                // Proceed becomes visible before the status is checked; a non-200
                                // status then ends the activity anyway.
                                proceedbutton.setVisibility(View.VISIBLE);
                                if (status == 200) {
                                    serchargeResponse = response.getJSONObject("respBody");
                                    // A charge of "0.00" parses to 0, so the charge and total rows
                                    // stay hidden and only the base amount is shown. A non-numeric
                                    // charge throws and is caught below.
                                    if (serchargeResponse.has("serviceCharge") && Float.parseFloat(serchargeResponse.getString("serviceCharge")) != 0) {
                                        serviceChargeAmt = serchargeResponse.getString("serviceCharge");
                                        // Example: amount "100.00" plus charge "1.5" gives 101.5,
                                        // shown as "101.50".
                                        Double tot = Double.parseDouble(amnt) + Double.parseDouble(serviceChargeAmt);
                                        servicechargeamt.setText(serviceChargeAmt);
                                        String formattot = String.format(Locale.US, "%.2f", tot);
                                        System.out.println("amnt"+amnt);
                                        System.out.println("serviceChargeAmt"+serviceChargeAmt);
                                        System.out.println("Totoal"+tot);
                                        totalaadhaaramt.setText(formattot);
                                        serviceRow.setVisibility(View.VISIBLE);
                                        totamountRow.setVisibility(View.VISIBLE);
                                        if (getContext() != null) {
                                            Utility.updateAccessToken(getContext().getSharedPreferences("AppSdk", Context.MODE_PRIVATE), headers);
                                        }
                                    }
                                }else {
                                    // Any status other than 200 ends the flow with code 4 and
                                    // finishes the host activity, if there still is one.
                                    if(getActivity() != null) {
                                        if(getActivity() != null)
                                            paydialog.dismiss();
                                    }
                                    Intent intent = new Intent();
                                    LannoNexSdk.onPaymentResponse(0, 4, intent);
                                    if (getActivity() != null){
                                        getActivity().finish();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The library calls one of the two overloads depending on whether the
                        // error body parsed as JSON. Neither overload reveals Proceed, so the user
                        // cannot go on after a failed charge lookup.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            handleHttpError(statusCode);
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            handleHttpError(statusCode);
                        }
                    });
        }
        catch (UnsupportedEncodingException ue){}
        catch (Exception e){}
    }

    /**
     * Called with the HTTP status from every failure callback in this class.
     */
    private void handleHttpError(int statusCode){
        String errorText = "Server communication error -^^&&&*** #" + statusCode;
    }

    /**
     * Uses view.findViewById, so it must run after onCreateView has inflated and assigned view.
     */
    private void GetBundleData() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The amount TextView is looked up only when an amount is given; otherwise amt stays
            // null.
            if (bundle.getString("Amount") != null) {
                amt = (TextView) view.findViewById(R.id.transamt);
                // "Amount" must parse as a number, or onCreateView throws. "250" becomes "250.00".
                // When Amount is absent, amnt stays null and JSONObject.put drops "amount" from
                // the service-charge request.
                Double f = Double.parseDouble(bundle.getString("Amount"));
                amnt = String.format(Locale.US, "%.2f", f);
                amt.setText(amnt);
            }

            if (bundle.getString("merchantId") != null) {
                merchantId = bundle.getString("merchantId");
            }

            if (bundle.getString("secureToken") != null) {
                secureToken = bundle.getString("secureToken");
            }

            if (bundle.getString("customerEmailID") != null) {
                customerEmailID = bundle.getString("customerEmailID");
            }

            if (bundle.getString("merchatTxnNo") != null) {
                merchatTxnNo = bundle.getString("merchatTxnNo");
            }

            if (bundle.getString("invoiceNo") != null) {
                invoiceNo = bundle.getString("invoiceNo");
            }

            if (bundle.getString("currencyCode") != null) {
                currencyCode = bundle.getString("currencyCode");
            }

            if (bundle.getString("deviceID") != null) {
                deviceID = bundle.getString("deviceID");
            }
            if (bundle.getString("awbNumber") != null) {
                awbNumber = bundle.getString("awbNumber");
            }

            if (bundle.getString("addlParam1") != null)
                addlParam1 = bundle.getString("addlParam1");

            if (bundle.getString("addlParam2") != null)
                addlParam2 = bundle.getString("addlParam2");

            if(bundle.getString("mobileNo") != null)
                mobileNo = bundle.getString("mobileNo");

            // The key is "TransFrom" with a capital T, unlike the other keys.
            if(bundle.getString("TransFrom")!= null){
                transFrom = bundle.getString("TransFrom");
            }
        }}

        /**
         * Builds a request-state record: txnStatus "REQ", empty result fields and today's date.
         */
        private void StroreTransaction() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("responseCode", "");
        map.put("respDescription", "");
        map.put("merchantId", merchantId);
        map.put("merchantTxnNo", merchatTxnNo);
        map.put("txnStatus", "REQ");
        map.put("txnID", "");
        map.put("authID", "");
        map.put("paymentDateTime", "");
        map.put("paymentID", "");
        map.put("addlParam1", "");
        // Pattern year-month-day in the device's default locale and time zone.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        map.put("insertDate", date);

        // invoiceNo is added only when nonempty, so the key may be absent.
        if (invoiceNo != null && !invoiceNo.equals("")) {
            map.put("invoiceNo", invoiceNo);
        }
        // amnt may be null here when no "Amount" argument was supplied.
        map.put("amount", amnt);

    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // mListener is not assigned anywhere in this class; onDetach only clears it.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Polling and the expiry check end with the screen
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (expiryTimer != null) {
            expiryTimer.cancel();
        }
    }

    /**
     * Sent after a valid number is entered. It starts the payment request and, on success, the
     * countdowns and polling.
     */
    private void SendInitiate(){
        try{
            String token = sharedpreferences.getString("jwtTokenNew", null);
            String userId = sharedpreferences.getString("sdkuserId", null);

            JSONObject jsonObjectHeader = new JSONObject();
            JSONObject jsonObjectBody = new JSONObject();
            JSONObject jsonP =new JSONObject();
            JSONObject jsonReq =new JSONObject();
            jsonObjectHeader.put("userID",userId);
            jsonObjectHeader.put("parentMID",merchantId);
            jsonObjectHeader.put("requestedAt",new Date());
            jsonObjectHeader.put("jwtToken",token);

            jsonObjectBody.put("userType","APP");
            // Sends the argument-supplied number; the typed one goes in the "googlepayMbNo" field
            // below.
            jsonObjectBody.put("mobileNo", mobileNo);
            jsonObjectBody.put("awbNumber", awbNumber);

            jsonObjectBody.put("googlepayMbNo", cutomerMobileNo);
            jsonP.put("authHeader",jsonObjectHeader);
            jsonP.put("payload",jsonObjectBody);
            jsonReq.put("requestData",jsonP);
            entity = new ByteArrayEntity(jsonReq.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));;
            Context context = getContext();
            AsyncHttpClient client = new AsyncHttpClient();
            int DEFAULT_TIMEOUT = 2 * 60 * 1000;

            client.setConnectTimeout(DEFAULT_TIMEOUT);
            client.setMaxRetriesAndTimeout(0, DEFAULT_TIMEOUT);
            client.setTimeout(DEFAULT_TIMEOUT);

            // Shown before posting; each callback below dismisses it first.
            paydialog.show();
            client.post(context, Settings.getSettings().getGooglePayinitiateUrl(), entity,"application/json",
                    new JsonHttpResponseHandler() {
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            paydialog.dismiss();
                            System.out.println("response===..............." + response);
                            try {
                                int status = response.getJSONObject("respHeader").getInt("responseCode");
                                JSONObject jsonObject = response.getJSONObject("respBody");
                                if(status == 200){
                                    // Only "R1000" in respBody counts as started; another code
                                    // with HTTP-level status 200 ends the flow with code -1.
                                    if (jsonObject.has("responseCode") && jsonObject.get("responseCode").equals("R1000")) {
                                        proceedbutton.setVisibility(View.INVISIBLE);
                                        msgText.setVisibility(View.VISIBLE);
                                        // Expiry is optional. Without it, no expiry timer runs and
                                        // only the 210-second counter and polling apply.
                                        if (jsonObject.has("expiry") && jsonObject.getString("expiry") != null) {
                                            expiry = jsonObject.getString("expiry");
                                            System.out.println("Expiry="+expiry);
                                            StartCounterForExpiry();
                                        }
                                        // StartCounter sets the Verify button's click listener
                                        // after StartCounterForExpiry, so its listener is the one
                                        // kept; both call CheckStatusTransaction.
                                        StartCounter();
                                        SceduleTask();
                                        if (getContext() != null) {
                                            Utility.updateAccessToken(getContext().getSharedPreferences("AppSdk", Context.MODE_PRIVATE), headers);}
                                    }else {
                                        // Every top-level key of the whole response becomes a
                                        // string extra, passed back with code -1 before the
                                        // activity finishes.
                                        Map respMap=new HashMap<Object, Object>();
                                        respMap = Utility.toMap(response);
                                        Intent intent = new Intent();
                                        for (Object key : respMap.keySet()) {
                                            intent.putExtra(String.valueOf(key), String.valueOf(respMap.get(key)));
                                        }
                                        LannoNexSdk.onPaymentResponse(0, -1, intent);
                                        Utility.updateAccessToken(getContext().getSharedPreferences("AppSdk", Context.MODE_PRIVATE), headers);
                                        getActivity().finish();
                                    }
                                    // When respHeader's code is not 200, nothing else happens: the
                                    // dialog is gone, no callback is made, and the screen stays as
                                    // it was.
                                    if (getContext() != null) {
                                        Utility.updateAccessToken(getContext().getSharedPreferences("AppSdk", Context.MODE_PRIVATE), headers);
                                    }
                                }
                            }catch (JSONException e) {
                                paydialog.dismiss();
                                e.printStackTrace();
                                Intent intent = new Intent();
                                LannoNexSdk.onPaymentResponse(0, 2, intent);
                                getActivity().finish();
                            }
                        }
                        // Transport or HTTP errors during initiation report code 3 and close the
                        // activity.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            paydialog.dismiss();
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            Intent intent = new Intent();
                            LannoNexSdk.onPaymentResponse(0, 3, intent);
                            handleHttpError(statusCode);
                            getActivity().finish();
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            paydialog.dismiss();
                            super.onFailure(statusCode, headers, responseString, throwable);
                            Intent intent = new Intent();
                            LannoNexSdk.onPaymentResponse(0, 3, intent);
                            handleHttpError(statusCode);
                            getActivity().finish();
                        }
                    });
        }
        catch (Exception e){e.printStackTrace();}
    }

    /**
     * Arms a one-shot timer for the expiry minutes plus 30 seconds; when it ends, it marks
     * expiryflag and runs one status check.
     */
    private void StartCounterForExpiry() {
        int expiryTime = 0;
        int expmil = 0;
        if (expiry != null && !expiry.equals("")) {
            // expiry is given in minutes; allow an extra 30 seconds
            expmil = Integer.parseInt(expiry) * 60 * 1000;
            expiryTime = expmil + 30 * 1000;
        }
        // The timer ticks each second but its onTick does nothing; only onFinish matters.
        expiryTimer = new CountDownTimer(expiryTime, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                // Set before the check so that a still-pending answer triggers ShowExpiryPopUp.
                expiryflag = true;
                CheckStatusTransaction();
            }

        }.start();
        // Overwritten a moment later by StartCounter's listener, which does the same thing.
        statButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckStatusTransaction();
            }
        });


    }
    /**
     * Polls status every 30 s while flag is true. The runnable re-posts itself until onDestroy, so
     * after flag turns false it keeps waking every 30 s without sending anything. With the
     * 210-second counter this gives about seven automatic checks.
     */
    private void SceduleTask(){
        // A Handler with no Looper argument is bound to the thread that calls SceduleTask, so the
        // checks run on that thread.
        handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                if(flag){
                    CheckStatusTransaction();
                }
                // Re-posting happens whether or not flag is set.
                handler.postDelayed(this, 30*1000);
            }
        };
        // The first automatic check comes 30 seconds after initiation, not at once.
        handler.postDelayed(r, 30*1000);
    }

    private void StartCounter(){
        int expiryTime = 0;
        // Both branches use 210 seconds, so the expiry value does not change this countdown.
        if (expiry != null && !expiry.equals("")) {
            expiryTime = 210 * 1000;
        }else {
            expiryTime = 210 * 1000;
        }
        new CountDownTimer(expiryTime, 1000) {

            // Runs about once a second: with 209500 ms left, integer division shows "Wait 209
            // sec"; the button stays disabled and gray throughout.
            public void onTick(long millisUntilFinished) {
                statButton.setVisibility(View.VISIBLE);
                statButton.setEnabled(false);
                statButton.setBackgroundColor(Color.GRAY);
                statButton.setText("Wait " + millisUntilFinished / 1000 + " sec");
            }

            // Re-enables the button as "Verify Payment" and clears flag, so the poll keeps running
            // but sends nothing after this.
            public void onFinish() {
                statButton.setBackgroundResource(R.color.buttoncolor);
                statButton.setEnabled(true);
                statButton.setText("Verify Payment");
                flag=false;
                msgText.setText("Consumer must have recieved notification on GooglePay App Please request consumer to make payment.\n In case you have done payment click verify button below.");
            }

        }.start();
        statButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckStatusTransaction();
            }
        });

    }




    /**
     * Only respHeader responseCode 0 or 1 ends the flow. Any other value leaves the screen open
     * with no callback, so polling or a later Verify press can check again; the first such answer
     * after the request expired shows the expiry popup.
     */
    public void CheckStatusTransaction(){
        // Asks the server for the current outcome; it is called by the poll, by the expiry timer
        // and by the Verify button.
        try{
            String token = sharedpreferences.getString("jwtTokenNew", null);
            String userId = sharedpreferences.getString("sdkuserId", null);

            JSONObject jsonObjectHeader = new JSONObject();
            JSONObject jsonObjectBody = new JSONObject();
            JSONObject jsonP =new JSONObject();
            JSONObject jsonReq =new JSONObject();
            jsonObjectHeader.put("userID",userId);
            jsonObjectHeader.put("parentMID",merchantId);
            jsonObjectHeader.put("requestedAt",new Date());
            jsonObjectHeader.put("jwtToken",token);

            jsonObjectBody.put("userType","APP");
            // The payload carries only userType and awbNumber; the amount and number are not sent
            // again.
            jsonObjectBody.put("awbNumber", awbNumber);

            jsonP.put("authHeader",jsonObjectHeader);
            jsonP.put("payload",jsonObjectBody);
            jsonReq.put("requestData",jsonP);
            entity = new ByteArrayEntity(jsonReq.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));;
            Context context = getContext();
            AsyncHttpClient client = new AsyncHttpClient();
            int DEFAULT_TIMEOUT = 2 * 60 * 1000;

            client.setConnectTimeout(DEFAULT_TIMEOUT);
            client.setMaxRetriesAndTimeout(0, DEFAULT_TIMEOUT);
            client.setTimeout(DEFAULT_TIMEOUT);

            // Shown on every check, so each automatic poll also briefly shows the progress dialog.
            paydialog.show();
            client.post(context, Settings.getSettings().getGooglePayCheckStatus(), entity,"application/json",
                    new JsonHttpResponseHandler() {
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            paydialog.dismiss();
                            System.out.println("response===..............." + response);
                            try {
                                String txnId = "";
                                String responseCode = "";
                                // These locals hide the fields of the same names inside this
                                // callback.
                                String merchantId = "";
                                String merchantTxnNo = "";
                                String txnStatus = "";
                                String paymentDateTime = "";
                                String paymentID = "";
                                String txnAuthId = "";
                                String respDescription = "";
                                int status = response.getJSONObject("respHeader").getInt("responseCode");
                                JSONObject respObj = response.getJSONObject("respBody");
                                // The headers are passed to Utility.updateAccessToken before
                                // branching, so this runs for every parsed answer, including
                                // pending ones.
                                if (getContext() != null) {
                                    Utility.updateAccessToken(getContext().getSharedPreferences("AppSdk", Context.MODE_PRIVATE), headers);
                                }
                                // Status 0 means success here, and the respBody fields are
                                // forwarded as string extras.
                                if(status== 0){
                                    respDescription = "Transaction Successfull";
                                    int returnCode = status;
                                    Map respMap=new HashMap<Object, Object>();
                                    respMap = Utility.toMap(respObj);
                                    Intent intent = new Intent();
                                    intent.putExtra("description",respDescription);
                                    // "returnCode" is an int extra (0 or 1), while the respBody
                                    // fields go in as strings.
                                    intent.putExtra("returnCode",returnCode);
                                    for (Object key : respMap.keySet()) {
                                        intent.putExtra(String.valueOf(key), String.valueOf(respMap.get(key)));
                                    }
                                    if (getActivity() != null) {
                                        // Success and rejection both report -1; the receiver tells
                                        // them apart by the "returnCode" and "description" extras.
                                        LannoNexSdk.onPaymentResponse(0, -1, intent);
                                        getActivity().finish();
                                    }
                                }else if(status== 1){
                                    respDescription = "Transaction Rejected";
                                    int returnCode = status;
                                    Map respMap=new HashMap<Object, Object>();
                                    respMap = Utility.toMap(respObj);
                                    Intent intent = new Intent();
                                    intent.putExtra("description",respDescription);
                                    intent.putExtra("returnCode",returnCode);
                                    for (Object key : respMap.keySet()) {
                                        intent.putExtra(String.valueOf(key), String.valueOf(respMap.get(key)));
                                    }
                                    // Nothing runs once the screen is gone.
                                    if (getActivity() != null) {
                                        LannoNexSdk.onPaymentResponse(0, -1, intent);
                                        getActivity().finish();
                                    }
                                } else if (expiryflag && getActivity() != null) {
                                    // The request expired and was neither paid nor rejected.
                                    expiryflag = false;
                                    ShowExpiryPopUp();
                                }
                            }catch (JSONException e) {
                                paydialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                        // Unlike SendInitiate, failures here report code 3 but leave the activity
                        // open, so polling and Verify stay active and a later failure reports 3
                        // again.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            paydialog.dismiss();
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            Intent intent = new Intent();
                            LannoNexSdk.onPaymentResponse(0, 3, intent);
                            handleHttpError(statusCode);
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            paydialog.dismiss();
                            super.onFailure(statusCode, headers, responseString, throwable);
                            Intent intent = new Intent();
                            LannoNexSdk.onPaymentResponse(0, 3, intent);
                            handleHttpError(statusCode);
                        }
                    });
        }
        catch (Exception e){e.printStackTrace();}
    }
    /**
     * Tells the user the request expired. Only the Ok button reports code 0 and finishes; closing
     * the dialog any other way reports nothing and leaves the screen open.
     */
    private void ShowExpiryPopUp() {
        msg = "The payment request has been expired please initiate transaction.";
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent();
                        // Needs an attached activity when Ok is pressed, because getActivity() is
                        // not checked here.
                        LannoNexSdk.onPaymentResponse(0, 0, intent);
                        getActivity().finish();
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(msg).setPositiveButton("Ok", dialogClickListener).show();
    }


    /**
     * Builds a completed-transaction record from the given values. paymentID repeats txnID, and
     * addlParam1 holds customerID.
     */
    private void StoreTransaction(String responseCode, String txnRespDescription, String merchantId, String merchantTxnNo, String txnStatus, String txnID, String txnAuthID, String paymentDateTime,String invoiceNo,String customerID) {
        Map<String, String> map = new HashMap<String, String>();

        map.put("responseCode", responseCode);
        map.put("respDescription", txnRespDescription);
        map.put("merchantId", merchantId);
        map.put("merchantTxnNo", merchantTxnNo);
        map.put("txnStatus", txnStatus);
        map.put("txnID", txnID);
        map.put("authID", txnAuthID);
        map.put("paymentDateTime", paymentDateTime);
        map.put("paymentID", txnID);
        map.put("addlParam1", customerID);

        map.put("invoiceNo", invoiceNo);

        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        map.put("insertDate", date);
        // The amount comes from preferences under "Qr_" plus merchantTxnNo, and is null when
        // nothing was saved under that key.
        String amnt=sharedpreferences.getString("Qr_"+merchantTxnNo, null);
        map.put("amount", amnt);

    }

    /**
     * Callback contract for the host; its only method takes a Uri.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Concatenates the map's nonempty values in key order, with no separator, stores that text,
     * and returns Utility.generateHMAC of it keyed by secureToken. The fragment must be attached,
     * because getActivity() is used directly.
     */
    public String prepareSecureHash(String secureToken, TreeMap<String, String> paramsMap) {

        String test = "";
        boolean first = TextUtils.isEmpty(test);
        String hashInput = "";
        // TreeMap iterates keys in ascending order, so {"amount":"10.00", "merchantId":"M1",
        // "note":""} yields "10.00M1", with the empty note skipped.
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                hashInput += (entry.getValue());
            }
        }

        System.out.println("hashInput > " + hashInput);
        SharedPreferences sharedPreference = getActivity().getSharedPreferences("AppSdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        // commit() writes synchronously, so the saved input is on disk before the hash is
        // computed.
        editor.putString("hashInput", hashInput).commit();
        String secureHash = Utility.generateHMAC(hashInput, secureToken);
        return secureHash;
    }



}
