/*
 * Runs one card sale on a payment terminal through the EzeAPI library for a single AWB and reports
 * the outcome to the SDK caller. onCreateView reads the bundle, picks demo or production mode and
 * posts for terminal credentials. A 200 reply stores the user name, key, charges and server
 * transaction numbers, then starts terminal initialize and prepare. A button tap sends a SALE, and
 * onActivityResult turns the terminal reply into a response code and description that UpdateServer
 * posts back. When that post doesn't settle the outcome, CheckTransStatus either reports the
 * terminal result directly or, after an approval, asks the AWB endpoint whether the payment is
 * recorded as Paid, with SharedPreferences "AppSdk" holding the token and transaction-state
 * markers throughout.
 */
package com.lannonex.logisticsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eze.api.EzeAPI;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card payment screen for the Ezetap terminal. It fetches terminal credentials for the AWB,
 * initializes and prepares the device, runs a SALE, reports the result to the server, and returns
 * the outcome through LannoNexSdk.onPaymentResponse.
 */
public class EzeTapFragment extends Fragment {
    /**
     * Argument keys written by newInstance and read back in onCreate; the payment data itself is
     * read under other keys by GetBundleData.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    /**
     * Request codes for EzeAPI calls, matched again in onActivityResult. INITIALIZE, PREPARE and
     * SALE_TXN are the codes this class passes to EzeAPI; the switch there groups SALE_TXN with
     * five other transaction codes.
     */
    private  final int REQUEST_CODE_INITIALIZE = 10001;
    private  final int REQUEST_CODE_PREPARE = 10002;
    private  final int REQUEST_CODE_WALLET_TXN = 10003;
    private  final int REQUEST_CODE_CHEQUE_TXN = 10004;
    private  final int REQUEST_CODE_SALE_TXN = 10006;
    private  final int REQUEST_CODE_CASH_BACK_TXN = 10007;
    private  final int REQUEST_CODE_CASH_AT_POS_TXN = 10008;
    private  final int REQUEST_CODE_CASH_TXN = 10009;
    private  final int REQUEST_CODE_SEARCH = 10010;
    private  final int REQUEST_CODE_VOID = 10011;
    private  final int REQUEST_CODE_ATTACH_SIGN = 10012;
    private  final int REQUEST_CODE_UPDATE = 10013;
    private  final int REQUEST_CODE_CLOSE = 10014;
    private  final int REQUEST_CODE_GET_TXN_DETAIL = 10015;
    private  final int REQUEST_CODE_GET_INCOMPLETE_TXN = 10016;
    private  final int REQUEST_CODE_PAY = 10017;
    private  final int REQUEST_CODE_UPI = 10018;
    private  final int REQUEST_CODE_REMOTE_PAY = 10019;
    private  final int REQUEST_CODE_QR_CODE_PAY = 10020;
    /**
     * Terminal transaction id taken from the SALE result. If the result has no txnId it stays
     * null, and JSONObject.put with null removes the key, so txnID is then left out of
     * UpdateServer's payload.
     */
    private String strTxnId = null;
    private String emiID = null;

    /**
     * Bundle-backed fields default to empty strings, so a key missing from the arguments still
     * yields a present, empty JSON value rather than a dropped key.
     */
    String merchantId = "";
    String additionalInfo = "";
    String serviceChargeAmt = "";
    JSONObject serchargeResponse;
    String secureToken = "";
    /**
     * Starts as the bundle's value and is replaced by merchantTxnNo from the credentials reply;
     * that server value is what UpdateServer sends.
     */
    String merchatTxnNo = "";
    String invoiceNo = "";
    String customerEmailID = "";
    String currencyCode = "";
    String deviceID = "";
    String addlParam1;
    String addlParam2;
    TextView amt;
    String amnt;
    String allowBack;
    String mobileNo = "";
    String awbNumber;
    /**
     * Written by getTransactionData from the AWB status reply: responseStatus holds
     * respHeader.responseCode and status holds respBody.Status.
     */
    int responseStatus = 0;
    String status;
    /**
     * Shared by GetCredentails, UpdateServer and getPostData; each of them overwrites it with the
     * body of the next request before posting.
     */
    ByteArrayEntity entity;
    /**
     * Caller tag from the bundle; when it equals "App", a 403 from the credentials call ends with
     * code 6 instead of code 3.
     */
    String transFrom;
    View view;
    String customerName ="";
    String deviceSro="";
    String transDesc="";
    Button initilizetransButton;
    SharedPreferences sharedpreferences;
    /**
     * Terminal outcome sent to the server and checked by CheckTransStatus: "0000" after an
     * AUTHORIZED sale, "039" after a cancelled result with status "fail", otherwise whatever an
     * earlier result left, which is "" on a first run.
     */
    private String transRespCode = "";
    private String transAuthCode = "";
    private String transRrn = "";
    /**
     * Holds the server's requestID from the credentials reply until an AUTHORIZED sale that has a
     * tid overwrites it; UpdateServer sends whichever value it holds at that point as requestID.
     */
    private String requestId = "";
    private String transDateTime = "";

    SharedPreferences.Editor editor;
    /**
     * Server-supplied total; shown by DisplayCharges and reported as amountPaid when the AWB
     * status check finds the payment Paid.
     */
    private String txnTotalAmt ="";
    /**
     * Starts empty and is set to "False" once the server answers UpdateServer; a value of "True"
     * sends the AWB status results to CompareBothServerStatus instead of reporting them.
     */
    private String checkForLastTrans = "";
    private String merchantRefNo = "";
    private String userName = "";
    /**
     * Terminal login from the credentials reply, used by doInitializeEzeTap; the password is
     * passed as the app key.
     */
    private String password = "";
    private String txnCharges= "";
    TableRow totamountRow;
    TableRow serviceRow;
    TextView servicechargeamt;
    TextView totalamt;
    /**
     * Set by SelectEnv to "PROD" or "demo" and sent as appMode when initializing the terminal.
     */
    String env="";
    private String deviceId;

    public EzeTapFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EzeTapFragment.
     */
    public static EzeTapFragment newInstance(String param1, String param2) {
        // A fragment built only by this factory carries none of the keys GetBundleData reads, so
        // the amount, AWB and merchant fields keep their defaults.
        EzeTapFragment fragment = new EzeTapFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.card_frag_layout, container, false);
        initilizetransButton = (Button) view.findViewById(R.id.msinitransId);
        // Every request reads the JWT and user id from this "AppSdk" file, and the same file holds
        // the transaction-state markers written through editor.
        sharedpreferences = getActivity().getSharedPreferences("AppSdk", Context.MODE_PRIVATE);
        servicechargeamt=(TextView)view.findViewById(R.id.msservicechargeamt);
        totalamt=(TextView)view.findViewById(R.id.mstotalamt);
        serviceRow=(TableRow)view.findViewById(R.id.msserviceRowId);
        totamountRow=(TableRow)view.findViewById(R.id.mstotamountrowId);
        // Charge rows stay hidden until DisplayCharges sees a non-zero charge in the credentials
        // reply.
        serviceRow.setVisibility(View.INVISIBLE);
        totamountRow.setVisibility(View.INVISIBLE);
        editor = sharedpreferences.edit();
        // GetBundleData has to run after inflate because it looks up the amount view inside view.
        // GetDeviceId has to run before GetCredentails, whose argument it sets.
        GetBundleData();
        GetDeviceId();
        SelectEnv();
        GetCredentails(deviceId);
        initilizetransButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Expects GetCredentails to have already run its initialize and prepare calls; the
               // listener itself checks nothing before starting the sale.
               doSaleTxn();
            }
        });
        return view;
    }

    private void GetDeviceId() {
        // This fixed value becomes deviceSrNo in the credentials request; it is separate from
        // deviceID, which comes from the bundle and goes into the auth header.
        deviceId="210022299486";
    }

    private void SelectEnv() {
        // An exact string match against the configured sale base URL decides the mode; any other
        // value, even one differing by a trailing slash, selects "demo".
        if (Settings.getSettings().getSaleBaseUrl().equals("https://secure-ptg.example/")){
            env="PROD";
        }else{
            env = "demo";
        }
    }

    private void GetBundleData() {
        Bundle bundle = getArguments();
        if(bundle!=null) {
            if(bundle.getString("Amount")!=null) {
                amt = (TextView) view.findViewById(R.id.transamt);
                // A missing Amount leaves amnt null and the amount view untouched; a non-numeric
                // Amount throws NumberFormatException here, and onCreateView does not catch it.
                Double f = Double.parseDouble(bundle.getString("Amount"));
                // amnt holds the amount sent to the terminal, with two decimals and a decimal
                // point. For example, "12.5" becomes "12.50".
                amnt = String.format(Locale.US, "%.2f", f);
                amt.setText(amnt);
            }
            if(bundle.getString("merchantId")!=null) {
                merchantId = bundle.getString("merchantId");
            }
            if(bundle.getString("secureToken")!=null) {
                secureToken = bundle.getString("secureToken");
            }
            if(bundle.getString("customerEmailID")!=null) {
                customerEmailID = bundle.getString("customerEmailID");
            }
            if(bundle.getString("merchatTxnNo")!=null) {
                merchatTxnNo = bundle.getString("merchatTxnNo");
            }
            if(bundle.getString("invoiceNo")!=null) {
                invoiceNo = bundle.getString("invoiceNo");
            }
            if(bundle.getString("currencyCode")!=null) {
                currencyCode = bundle.getString("currencyCode");
            }
            if(bundle.getString("deviceID")!=null) {
                deviceID = bundle.getString("deviceID");
            }
            if(bundle.getString("awbNumber")!=null) {
                awbNumber = bundle.getString("awbNumber");
            }
            if(bundle.getString("addlParam1")!=null) {
                addlParam1 = bundle.getString("addlParam1");
            }
            if(bundle.getString("addlParam2")!=null) {
                addlParam2= bundle.getString("addlParam2");
            }
            if(bundle.getString("mobileNo")!=null) {
                mobileNo= bundle.getString("mobileNo");
            }
            if(bundle.getString("TransFrom")!=null) {
                transFrom= bundle.getString("TransFrom");
            }
        }
    }

    private void GetCredentails(String deviceId) {
        // Both values are null if never stored; JSONObject.put with null removes the key, so the
        // auth header then goes out without userID or jwtToken.
        String token=sharedpreferences.getString("jwtTokenNew",null);
        String userId=sharedpreferences.getString("sdkuserId",null);

        JSONObject jsonObjectHeader=new JSONObject();
        JSONObject jsonObjectBody=new JSONObject();
        JSONObject jsonP=new JSONObject();
        JSONObject jsonReq=new JSONObject();
        try {
            jsonObjectHeader.put("userID",userId);
            // deviceID (from the bundle) goes into the header, while the deviceId parameter (from
            // GetDeviceId) becomes deviceSrNo in the payload.
            jsonObjectHeader.put("deviceID",deviceID);
            jsonObjectHeader.put("parentMID",merchantId);
            jsonObjectHeader.put("requestedAt",new Date());
            jsonObjectHeader.put("jwtToken",token);
            jsonObjectBody.put("awbNumber",awbNumber);
            jsonObjectBody.put("mobileNo",mobileNo);
            jsonObjectBody.put("deviceSrNo",deviceId);
            // addlParam1 is sent only when non-empty. A stored "posopt" preference overrides the
            // bundle's addlParam2, which is then always put, so a null leaves the key out.
            if(addlParam1 !=null && !addlParam1.equals("")) {
                jsonObjectBody.put("addlParam1", addlParam1);
            }if(sharedpreferences.getString("posopt",null)!=null) {
                addlParam2 = sharedpreferences.getString("posopt", null);
            }
            jsonObjectBody.put("addlParam2", addlParam2);
            jsonP.put("authHeader",jsonObjectHeader);
            jsonP.put("payload",jsonObjectBody );
            jsonReq.put("requestData",jsonP);
             // The nested requestData/authHeader/payload envelope is serialized as UTF-8 bytes,
             // which is the form UpdateServer and getPostData also send.
             entity = new ByteArrayEntity(jsonReq.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            Context context = getContext();
            AsyncHttpClient client = new AsyncHttpClient();
            // 120000 ms gives two minutes for connecting and for the socket, and zero retries
            // means a timed-out post goes straight to onFailure.
            int DEFAULT_TIMEOUT=120000;
            client.setConnectTimeout(DEFAULT_TIMEOUT);
            client.setMaxRetriesAndTimeout(0,DEFAULT_TIMEOUT);
            client.setTimeout(DEFAULT_TIMEOUT);
            showProgress("Please Wait!!", false);
            client.post(context, Settings.getSettings().getGetBijliPayCredentials(), entity, "application/json",
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            // The response carries the terminal credentials, so it is not printed
                            System.out.println("response of api call for qr....");
                            try {
                                // A missing respHeader or responseCode, or a missing body key
                                // under 200, throws. It is caught below and reported as code 2.
                                int status = response.getJSONObject("respHeader").getInt("responseCode");
                                // Outcomes by responseCode: 200 continues to terminal setup, 201
                                // reports 6, 101 reports 3, 403 reports 6 only for an "App"
                                // caller, and anything else reports 3. For example, 404 from an
                                // "App" caller reaches the last branch and reports 3.
                                if (status == 200) {
                                    JSONObject jsonObject = response.getJSONObject("respBody");
                                    // Each getString throws if its key is missing, so a 200 body
                                    // lacking any of these six fields ends in the catch below with
                                    // code 2, before initialization starts.
                                    merchatTxnNo =jsonObject.getString("merchantTxnNo");
                                    userName=jsonObject.getString("userName");
                                    password=jsonObject.getString("userPassword");
                                    txnCharges=jsonObject.getString("txnCharges");
                                    txnTotalAmt=jsonObject.getString("totalAmount");
                                    requestId =jsonObject.getString("requestID");
                                    if (getContext() != null) {
                                        // The access token is refreshed from the reply headers
                                        // only while the fragment still has a context.
                                        Utility.updateAccessToken(getContext().getSharedPreferences("AppSdk", Context.MODE_PRIVATE), headers);
                                    }
                                    // Charges are shown first; then initialize and prepare are
                                    // issued one after the other without waiting, and their
                                    // results come back under codes that onActivityResult does not
                                    // handle.
                                    DisplayCharges();
                            doInitializeEzeTap();
                            doPrepareDeviceEzeTap();

                                } else if(status==201){
                                    sessionError();
                                }else if(status==101){
                                    Intent retrn = new Intent();
                                    LannoNexSdk.onPaymentResponse(0, 3, retrn);
                                    if (PaymentOptionIntent.getInstace() != null) {
                                        PaymentOptionIntent.getInstace().CloseActivity();
                                    }
                                } else if(status==403 && "App".equals(transFrom)){
                                    sessionError();
                                } else {
                                    // A 403 for another caller and any other status end with
                                    // code 3, as a failed request does.
                                    String s = "Server communication error";
                                    Intent retrn = new Intent();
                                    LannoNexSdk.onPaymentResponse(0, 3, retrn);
                                    if (PaymentOptionIntent.getInstace() != null) {
                                        PaymentOptionIntent.getInstace().CloseActivity();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Intent retrn = new Intent();
                                LannoNexSdk.onPaymentResponse(0, 2, retrn);
                                if (PaymentOptionIntent.getInstace() != null) {
                                    PaymentOptionIntent.getInstace().CloseActivity();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // The JSON variant runs when the error body parses as a JSON object;
                            // the String variant below covers other error bodies with the same
                            // handling.
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            handleHttpError(statusCode);
                            // A 403 for an "App" caller ends the session with code 6. Code 3 is
                            // reported and the activity closed for every other failure.
                            if (statusCode == 403) {
                                if ("App".equals(transFrom)) {
                                    sessionError();
                                    return;
                                } else if (transFrom != null && transFrom.equals("")) {

                                }
                            }
                            Intent retrn = new Intent();
                            LannoNexSdk.onPaymentResponse(0, 3, retrn);
                            if (PaymentOptionIntent.getInstace() != null) {
                                PaymentOptionIntent.getInstace().CloseActivity();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            handleHttpError(statusCode);
                            if (statusCode == 403) {
                                if ("App".equals(transFrom)) {
                                    sessionError();
                                    return;
                                } else if (transFrom != null && transFrom.equals("")) {

                                }
                            }
                            Intent retrn = new Intent();
                            LannoNexSdk.onPaymentResponse(0, 3, retrn);
                            if (PaymentOptionIntent.getInstace() != null) {
                                PaymentOptionIntent.getInstace().CloseActivity();
                            }
                        }
                    });
        }catch (UnsupportedEncodingException e) {
            // Failing to encode the body ends the flow with code 3 before any request is sent.
            Intent retrn = new Intent();
            LannoNexSdk.onPaymentResponse(0, 3, retrn);
            if (PaymentOptionIntent.getInstace() != null) {
                PaymentOptionIntent.getInstace().CloseActivity();
            }
            e.printStackTrace();
        }catch (Exception e){
            // Any other exception while building or posting the request also reports code 3 and
            // closes the payment activity.
            Intent retrn = new Intent();
            LannoNexSdk.onPaymentResponse(0, 3, retrn);
            if (PaymentOptionIntent.getInstace() != null) {
                PaymentOptionIntent.getInstace().CloseActivity();
            }
            e.printStackTrace();
        }
    }

    private void DisplayCharges() {
        // The comparison is on the exact string, so "0" keeps both rows hidden while "0.00" or
        // "15.00" shows the charge and the total.
        if (null != txnCharges) {
            if (txnCharges.equals("0")) {

            } else {
                serviceRow.setVisibility(View.VISIBLE);
                totamountRow.setVisibility(View.VISIBLE);
                servicechargeamt.setText(txnCharges);
                totalamt.setText(txnTotalAmt);
            }
        }
    }

    private void handleHttpError(int statusCode) {
        String errorText = null;
        errorText = "Server communication error -^^&&&*** #" + statusCode;
    }

    /**
     * Reports code 6 through LannoNexSdk and closes the hosting payment activity if it is still
     * registered.
     */
    private void sessionError() {
        Intent retrn = new Intent();
        LannoNexSdk.onPaymentResponse(0, 6, retrn);
        if (PaymentOptionIntent.getInstace() != null) {
            PaymentOptionIntent.getInstace().CloseActivity();
        }
    }

    /**
     * Starts the card sale on the terminal; the terminal's answer returns through onActivityResult
     * under REQUEST_CODE_SALE_TXN.
     */
    private void doSaleTxn() {
        try {
            JSONObject jsonRequest = new JSONObject();
            JSONObject jsonField = new JSONObject();
            JSONObject jsonOptionalParams = new JSONObject();
            JSONObject jsonReferences = new JSONObject();
            JSONObject jsonCustomer = new JSONObject();

            jsonCustomer.put("name", customerName);
            jsonCustomer.put("mobileNo", mobileNo);
            jsonCustomer.put("email", customerEmailID);

            jsonReferences.put("reference1", merchatTxnNo);
            JSONArray array = new JSONArray();
            array.put(deviceSro);
            jsonReferences.put("additionalReferences", array);

            jsonOptionalParams.put("amountTip", 0.00);
            jsonOptionalParams.put("references", jsonReferences);
            jsonOptionalParams.put("customer", jsonCustomer);
            jsonOptionalParams.put("payToAccount", "12322");

            JSONObject addlData = new JSONObject();
            addlData.put("addl1", "addl1");
            addlData.put("addl2", "addl2");
            addlData.put("addl3", "addl3");
            jsonOptionalParams.put("addlData", addlData);

            JSONObject appData = new JSONObject();
            appData.put("app1", "app1");
            appData.put("app2", "app2");
            appData.put("app3", "app3");
            jsonOptionalParams.put("appData", appData);

            // amnt is the two-decimal string from GetBundleData; if no Amount was supplied it is
            // null, and put removes the key, so the request then carries only the mode.
            jsonRequest.put("amount", amnt);
            jsonRequest.put("mode", "SALE");


            EzeAPI.cardTransaction(getContext(), REQUEST_CODE_SALE_TXN, jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void doPrepareDeviceEzeTap() {
        // Issued right after initialize from the credentials callback; its result arrives under
        // REQUEST_CODE_PREPARE.
        EzeAPI.prepareDevice(getContext(), REQUEST_CODE_PREPARE);
    }

    private void doInitializeEzeTap() {
        JSONObject jsonRequest = new JSONObject();
        try {
            // The single server-supplied key is given under both the demo and the production name,
            // and appMode carries env from SelectEnv.
            jsonRequest.put("demoAppKey",password);
            jsonRequest.put("prodAppKey",password);
            jsonRequest.put("merchantName","EXAMPLE_COMMERCE");
            jsonRequest.put("userName", userName);
            jsonRequest.put("currencyCode", "INR");
            jsonRequest.put("appMode",env);
            jsonRequest.put("captureSignature", "false");
            jsonRequest.put("prepareDevice","true");
            // The result returns under REQUEST_CODE_INITIALIZE, for which the switch in
            // onActivityResult has no case.
            EzeAPI.initialize(getContext(), REQUEST_CODE_INITIALIZE, jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Only the six transaction request codes are acted on: the terminal JSON sets transDesc and
     * transRespCode, then UpdateServer reports them. Any exception inside the try, such as a null
     * intent or a missing error object, skips UpdateServer entirely.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        System.out.println("On Ezetap Activity result...");
        String status = "";
        try {
            JSONObject response;
            // The raw terminal response is logged whenever present, for every request code, before
            // the switch decides whether to act.
            if(intent!=null)
            {
                if(intent.hasExtra("response")) {
                    Log.d("SampleAppLogs", intent.getStringExtra("response"));
                }
            }
            switch(requestCode)
            {
                case REQUEST_CODE_SALE_TXN:
                case REQUEST_CODE_CASH_BACK_TXN:
                case REQUEST_CODE_CASH_AT_POS_TXN:
                case REQUEST_CODE_CASH_TXN:
                case REQUEST_CODE_WALLET_TXN:
                case REQUEST_CODE_UPI:
                {
                    // RESULT_OK requires an intent with a "response" string; a null intent throws
                    // here, and the catch below then skips UpdateServer.
                    if (resultCode == getActivity().RESULT_OK) {
                        response = new JSONObject(intent.getStringExtra("response"));
                        System.out.println("Response=="+response);
                        if (response.has("result")) {
                            response = response.getJSONObject("result");
                            if (response.has("txn")) {
                                response = response.getJSONObject("txn");
                                if (response.has("txnId")) {
                                    strTxnId = response.getString("txnId");
                                }
                                if (response.has("status")) {
                                    status = response.getString("status");
                                }
                                // Only "AUTHORIZED" sets the success code. For example, status
                                // "FAILED" leaves transRespCode and transDesc as they were, "" on
                                // a first run, and those are what UpdateServer sends.
                                if (status.equals("AUTHORIZED")) {
                                    transDesc = "Transaction successful";
                                    transRespCode = "0000";
                                    if (response.has("authCode")) {
                                        transAuthCode = response.getString("authCode");
                                    }
                                    if (response.has("rrNumber")) {
                                        transRrn = response.getString("rrNumber");
                                    }
                                    if (response.has("tid")) {
                                        // The terminal id replaces the server requestID from
                                        // GetCredentails, so UpdateServer reports the terminal's
                                        // tid under requestID.
                                        requestId = response.getString("tid");
                                    }
                                    if (response.has("txnDate")) {
                                        // txnDate is converted by Utility.getDateFromMillisecond
                                        // and becomes responseDateTime in UpdateServer.
                                        transDateTime = Utility.getDateFromMillisecond(response.getString("txnDate"));
                                    }

                                }
                            }
                        }
                    } else if (resultCode == getActivity().RESULT_CANCELED) {
                        // A cancelled result must carry an error object with both code and
                        // message; if any of them is missing, an exception is thrown and no update
                        // is sent.
                        response = new JSONObject(intent.getStringExtra("response"));
                        if (response.has("status")) {
                            status = response.getString("status");
                        }
                        JSONObject error = response.getJSONObject("error");
                        String errCode = error.getString("code");
                        String errMsg = error.getString("message");

                        // Only status "fail" is mapped to "039"; another cancelled status reaches
                        // UpdateServer with the previous code and description.
                        if (status.equals("fail")) {
                            transDesc ="Transaction Rejected";
                            transRespCode ="039";
                        }


                    }
                    // Reached for any result code of the six transaction cases, including one that
                    // is neither OK nor CANCELED, in which case the earlier values are sent
                    // unchanged.
                    UpdateServer();
                }
                    break;

            }

        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Posts the terminal outcome to the server. On a 200 reply its returnCode decides between the
     * success and the rejection report; any other status goes to CheckTransStatus("S"), and
     * failures or unreadable replies go to CheckTransStatus("F").
     */
    private void UpdateServer() {
        String token=sharedpreferences.getString("jwtTokenNew",null);
        String userId=sharedpreferences.getString("sdkuserId",null);

        JSONObject jsonObjectHeader=new JSONObject();
        JSONObject jsonObjectBody=new JSONObject();
        JSONObject jsonP=new JSONObject();
        JSONObject jsonReq=new JSONObject();
        new JSONObject();
        String payObjString = "";
        try {
            jsonObjectHeader.put("userID",userId);
            jsonObjectHeader.put("parentMID",merchantId);
            jsonObjectHeader.put("requestedAt",new Date());
            jsonObjectHeader.put("jwtToken",token);
            jsonObjectBody.put("awbNumber",awbNumber);
            jsonObjectBody.put("mobileNo",mobileNo);
            jsonObjectBody.put("merchantTxnNo",merchatTxnNo);
            jsonObjectBody.put("requestID",requestId);
            jsonObjectBody.put("responseDescription",transDesc);
            jsonObjectBody.put("responseCode",transRespCode);
            jsonObjectBody.put("txnID",strTxnId);
            jsonObjectBody.put("authCode",transAuthCode);
            // The invoiceNo key carries the AWB number; the invoiceNo field from the bundle is not
            // used here.
            jsonObjectBody.put("invoiceNo",awbNumber);
            jsonObjectBody.put("rrn",transRrn);
            jsonObjectBody.put("responseDateTime",transDateTime);
            jsonObjectBody.put("additionalPaymentInfo",payObjString);
            jsonP.put("authHeader",jsonObjectHeader);
            jsonP.put("payload",jsonObjectBody );
            jsonReq.put("requestData",jsonP);
            entity = new ByteArrayEntity(jsonReq.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            Context context = getContext();
            AsyncHttpClient client = new AsyncHttpClient();
            int DEFAULT_TIMEOUT=120000;
            client.setConnectTimeout(DEFAULT_TIMEOUT);
            client.setMaxRetriesAndTimeout(0,DEFAULT_TIMEOUT);
            client.setTimeout(DEFAULT_TIMEOUT);
            showProgress("Please Wait!!", false);
            // TransState is stored before the post and cleared only on a 200 reply or by
            // CheckTransStatus("S") without an approval, so it persists after a failed update.
            MarkTransState(String.valueOf(BiljliPayFragment.TransState.REQ));
            client.post(context, Settings.getSettings().getUpdateBijlipayResponse(), entity, "application/json",
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            System.out.println("response of api txnresp...." + response);
                            String amountPaid = "", rescode = "", responseCode = "", merchantTxnNo = "", paymentDateTime = "", paymentID = "", description = "";
                            try {
                                // A reply without respHeader or responseCode throws JSONException
                                // and goes to CheckTransStatus("F").
                                int status = response.getJSONObject("respHeader").getInt("responseCode");
                                JSONObject jsonObject = null;
                                try {
                                    // respBody is read before the status test, so a reply missing
                                    // it goes to "F" even when its status is not 200.
                                    jsonObject = response.getJSONObject("respBody");
                                    // Any status other than 200 leaves the answer to
                                    // CheckTransStatus("S").
                                    if (status == 200) {
                                            MarkTransProgress(null);
                                            MarkTransState(null);
                                        try{
                                            // A missing returnCode only logs, leaving rescode "",
                                            // which falls into the non-success branch below and is
                                            // reported with code -1.
                                            rescode =  response.getJSONObject("respBody").getString("returnCode");
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    } else {
                                        CheckTransStatus("S");
                                        return;
                                    }

                                    // returnCode "0" copies every respBody key into the result
                                    // intent as a string extra and stores paymentID as the last
                                    // successful payment.
                                    if (rescode.equals("0")) {
                                        showProgress("Payment successful !", false);
                                        Map respMap = new HashMap<>();
                                        respMap = Utility.toMap(jsonObject);
                                        Intent intent = new Intent();
                                        for(Object key: respMap.keySet())
                                        {
                                            intent.putExtra(String.valueOf(key),String.valueOf(respMap.get(key)));
                                            if ("paymentID".equals(String.valueOf(key))) {
                                                SaveLastSucTrans(String.valueOf(respMap.get(key)));
                                                checkForLastTrans = "False";
                                            }
                                        }
                                        if (getActivity() != null) {
                                            // The result is delivered only while the fragment is
                                            // attached; the activity is finished afterwards either
                                            // way, if one is still attached.
                                            LannoNexSdk.onPaymentResponse(0, -1, intent);
                                        }
                                        if (getContext() != null) {
                                            Utility.updateAccessToken(getContext().getSharedPreferences("AppSdk", Context.MODE_PRIVATE), headers);
                                        }
                                        if (getActivity() != null) {
                                            getActivity().finish();
                                        }
                                    } else {
                                        checkForLastTrans = "False";
                                        Map respMap = new HashMap<>();
                                        respMap = Utility.toMap(jsonObject);
                                        Intent intent = new Intent();
                                        for(Object key: respMap.keySet())
                                        {
                                            intent.putExtra(String.valueOf(key),String.valueOf(respMap.get(key)));
                                        }
                                        // The rejection report carries the same respBody extras
                                        // plus additionalInfo, with no paymentID saved.
                                        intent.putExtra("additionalInfo",additionalInfo);
                                        if (getActivity() != null) {
                                            LannoNexSdk.onPaymentResponse(0, -1, intent);
                                        }
                                        if (getContext() != null) {
                                            Utility.updateAccessToken(getContext().getSharedPreferences("AppSdk", Context.MODE_PRIVATE), headers);
                                        }
                                        if (getActivity() != null) {
                                            getActivity().finish();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any failure while building the report, such as a respBody
                                    // that Utility.toMap cannot read, falls back to
                                    // CheckTransStatus("F").
                                    CheckTransStatus("F");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CheckTransStatus("F");
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            // An HTTP failure in either variant means the server's record is
                            // unknown, so CheckTransStatus decides using the terminal code alone.
                            CheckTransStatus("F");
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            CheckTransStatus("F");
                        }
                    });
        }catch (UnsupportedEncodingException e) {
            Intent retrn = new Intent();
            CheckTransStatus("F");
        }catch (Exception e){
            // Any exception while building or posting the update also falls back to
            // CheckTransStatus("F").
            CheckTransStatus("F");
        }
    }

    /**
     * Writes the message into the status TextView on the UI thread, because the HTTP callbacks can
     * also call it.
     */
    protected void showProgress(final String message, final boolean showProgress) {
        runOnUiThreadIfNotDestroyed(new Runnable() {
            @Override
            public void run() {
                ((TextView) view.findViewById(R.id.status)).setText(message);
            }
        });
    }

    /**
     * When the fragment has no activity the runnable is dropped; an exception while posting it
     * reports code 2 and closes the payment activity if one is registered.
     */
    protected void runOnUiThreadIfNotDestroyed(Runnable runnable) {
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(runnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (PaymentOptionIntent.getInstace() != null) {
                Intent retrn = new Intent();
                LannoNexSdk.onPaymentResponse(0, 2, retrn);
                PaymentOptionIntent.getInstace().CloseActivity();
            }
        }
    }

    private void MarkTransState(String vlaue) {
        // Putting null removes the key in SharedPreferences; commit writes synchronously, so the
        // marker is on disk before the next step runs.
        editor.putString("TransState", vlaue).commit();
    }

    private void MarkTransProgress(String awbNo) {
        editor.putString("InProgress", awbNo).commit();
    }

    private void SaveLastSucTrans(String payId) {
        // Stores the payment id under mLastPaymentId; called on a server returnCode "0" and when
        // the AWB check finds the payment Paid.
        editor.putString("mLastPaymentId", payId).commit();
    }

    /**
     * A terminal approval ("0000") is never reported without a server check: it goes to
     * CheckStatus for the AWB. Otherwise the terminal outcome is reported with code -1. For
     * example, "039" with "S" clears both markers and reports the rejection.
     */
    private void CheckTransStatus( final String respStatus) {
        if(transRespCode.equals("0000")){
            CheckStatus(awbNumber);
        }else {
            // Only "S" (server answered with a non-200 status) clears the markers; after "F" the
            // TransState marker written by UpdateServer stays stored.
            if(respStatus.equals("S")){
               MarkTransProgress(null);
                MarkTransState(null);
            }
            Intent intent = new Intent();
            intent.putExtra("description",transDesc);
            intent.putExtra("returnCode",transRespCode);
            if(getActivity()!=null) {
                LannoNexSdk.onPaymentResponse(0, -1, intent);
            }
            if(getActivity()!=null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Builds a body that holds just the AWB number and posts it to the AWB status endpoint from
     * Settings.
     */
    private void CheckStatus( String awbNo) {
        System.out.println("In check Status");
        ByteArrayEntity byteArrayEntity = getPostData(awbNo);
        String awbIp = Settings.getSettings().getAwbObjectIp();
        showProgress("Please Wait!!", false);
        getTransactionData(byteArrayEntity, "A", awbIp);
    }

    private ByteArrayEntity getPostData(final String awb) {
        String token = sharedpreferences.getString("jwtTokenNew", null);
        String userId = sharedpreferences.getString("sdkuserId", null);
        JSONObject jsonObjectHeader = new JSONObject();
        JSONObject jsonObjectBody = new JSONObject();
        JSONObject jsonP = new JSONObject();
        JSONObject jsonReq = new JSONObject();
        try {
            jsonObjectHeader.put("userID", userId);
            jsonObjectHeader.put("parentMID", merchantId);
            jsonObjectHeader.put("requestedAt", new Date());
            jsonObjectHeader.put("jwtToken", token);
            jsonObjectBody.put("awbNumber", awb);
            jsonP.put("authHeader", jsonObjectHeader);
            jsonP.put("payload", jsonObjectBody);
            jsonReq.put("requestData", jsonP);
            entity = new ByteArrayEntity(jsonReq.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (Exception e) {
        }
        // If building the body throws, the shared entity field is returned as the previous request
        // left it.
        return entity;
    }

    /**
     * Reads the AWB's recorded status after a terminal approval. "Paid" reports success with code
     * -1; any other status, a non-200 reply, an unreadable reply or an HTTP failure calls
     * ReverseTransaction and reports code 2, unless checkForLastTrans is "True".
     */
    private void getTransactionData(final ByteArrayEntity entity,final String type,final String ip) {
        Context context = getContext();
        AsyncHttpClient client = new AsyncHttpClient();
        int DEFAULT_TIMEOUT = 120000;
        client.setConnectTimeout(DEFAULT_TIMEOUT);
        client.setMaxRetriesAndTimeout(0, DEFAULT_TIMEOUT);
        client.setTimeout(DEFAULT_TIMEOUT);
        client.post(context, ip, entity, "application/json",
                new JsonHttpResponseHandler() {
                    JSONArray trsarry;
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        System.out.println("AWB DATA response fragment==>" + response);
                        try {
                            responseStatus = response.getJSONObject("respHeader").getInt("responseCode");
                            if (responseStatus == 200) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject = response.getJSONObject("respBody");
                                // TransactionDate is required even for an unpaid status; if it is
                                // missing, the catch below runs ReverseTransaction and reports
                                // code 2.
                                String date = Utility.getMonthDate(jsonObject.getString("TransactionDate"));
                                status = jsonObject.getString("Status");
                                // The match is exact and case-sensitive: only "Paid" counts, so
                                // "PAID" takes the reversal path.
                                if (status.equals("Paid")) {
                                    String paymentId = "";
                                    if(jsonObject.has("paymentID")){
                                         paymentId = jsonObject.getString("paymentID");
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra("returnCode", "0");
                                    intent.putExtra("description", "Transaction Successful");
                                    intent.putExtra("paymentDateTime", date);
                                    intent.putExtra("paymentID", paymentId);
                                    intent.putExtra("additionalInfo",additionalInfo);
                                    // amountPaid comes from the credentials reply's total rather
                                    // than from this response.
                                    intent.putExtra("amountPaid",txnTotalAmt);
                                    SaveLastSucTrans(paymentId);
                                    if (getContext() != null) {
                                        Utility.updateAccessToken(getContext().getSharedPreferences("AppSdk", Context.MODE_PRIVATE), headers);
                                    }
                                    if (getActivity() != null) {
                                        if (checkForLastTrans != null && checkForLastTrans.equals("True")) {
                                            CompareBothServerStatus();
                                        } else {
                                            // Markers are cleared before reporting so that state
                                            // stored for this AWB doesn't remain after a confirmed
                                            // payment.
                                            MarkTransProgress(null);
                                            MarkTransState(null);
                                            if (getActivity() != null) {
                                                LannoNexSdk.onPaymentResponse(0, -1, intent);
                                            }
                                            getActivity().finish();
                                        }
                                    }
                                }else{
                                    if (checkForLastTrans != null && checkForLastTrans.equals("True")) {
                                        CompareBothServerStatus();
                                    } else {
                                        // Not paid after an approval: reversed, and reported as
                                        // code 2 as the other unconfirmed outcomes are.
                                        ReverseTransaction();
                                        Intent retrn = new Intent();
                                        LannoNexSdk.onPaymentResponse(0, 2, retrn);
                                        if (PaymentOptionIntent.getInstace() != null) {
                                            PaymentOptionIntent.getInstace().CloseActivity();
                                        }
                                    }
                                }
                            }else{
                               // A non-200 status always calls ReverseTransaction, but it reports
                               // code 2 only when checkForLastTrans is not "True".
                               ReverseTransaction();
                                if (checkForLastTrans == null || !checkForLastTrans.equals("True")) {
                                    Intent retrn = new Intent();
                                    LannoNexSdk.onPaymentResponse(0, 2, retrn);
                                    if (PaymentOptionIntent.getInstace() != null) {
                                        PaymentOptionIntent.getInstace().CloseActivity();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ReverseTransaction();
                            if (checkForLastTrans == null || !checkForLastTrans.equals("True")) {
                                Intent retrn = new Intent();
                                LannoNexSdk.onPaymentResponse(0, 2, retrn);
                                if (PaymentOptionIntent.getInstace() != null) {
                                    PaymentOptionIntent.getInstace().CloseActivity();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // An HTTP failure takes the same route as a non-200 reply:
                        // ReverseTransaction, then code 2 unless checkForLastTrans is "True".
                        ReverseTransaction();
                        if (checkForLastTrans == null || !checkForLastTrans.equals("True")) {
                            Intent retrn = new Intent();
                            LannoNexSdk.onPaymentResponse(0, 2, retrn);
                            if (PaymentOptionIntent.getInstace() != null) {
                                PaymentOptionIntent.getInstace().CloseActivity();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        ReverseTransaction();
                        if (checkForLastTrans == null || !checkForLastTrans.equals("True")) {
                            Intent retrn = new Intent();
                            LannoNexSdk.onPaymentResponse(0, 2, retrn);
                            if (PaymentOptionIntent.getInstace() != null) {
                                PaymentOptionIntent.getInstace().CloseActivity();
                            }
                        }
                    }
                });
    }

    private void AskAgent( final String lastAmbNo) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        String lastTransDate = sharedpreferences.getString("mLastTransDate", null);
                        String amount = sharedpreferences.getString("mAmount", null);
                        String last4Digit = sharedpreferences.getString("mLast4Digit", null);
                        String stanIDDate = sharedpreferences.getString("mStanId", null);
                        String voucherNo = sharedpreferences.getString("mVoucherNo", null);
                        break;

                    // "No" clears both stored markers, resets the status text to the start prompt
                    // and sets checkForLastTrans to "False".
                    case DialogInterface.BUTTON_NEGATIVE:
                        MarkTransProgress(null);
                        MarkTransState(null);
                        showProgress("Press Initiate Transaction", false);
                        checkForLastTrans = "False";
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("You want to reverse last Transaction  for AwbNumber" + lastAmbNo).setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    private void ReverseTransaction() {
        System.out.println("In Reverce");
    }
    private void CompareBothServerStatus() {
        System.out.println("In CompareBothServerStatus");
    }

}
