/*
 * Runs one card payment for an AWB number on a single paired terminal and reports the outcome to
 * the host through LannoNexSdk.onPaymentResponse. When discovery finds exactly one terminal, a
 * credentials request starts. Its answer initializes AcceptSDK and logs in, and a payment left
 * over from an earlier run is settled before the Initiate button appears. A live payment runs from
 * the terminal flow to UpdateServer. When the result is unclear, the server is asked for the AWB's
 * status, and the card payment is reversed if the server has not recorded it. The
 * SharedPreferences keys InProgress and TransState carry the unfinished-payment state from one run
 * to the next.
 */
package com.lannonex.logisticsdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lannonex.logisticsdk.BijliPay.ConfigurationAndFirmwareUpdateActivity;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import de.wirecard.accept.extension.refactor.AcceptThyronPaymentFlowController;
import de.wirecard.accept.extension.refactor.FirmwareVersionCheckAsyncTask;
import de.wirecard.accept.sdk.AcceptSDK;
import de.wirecard.accept.sdk.ApiResult;
import de.wirecard.accept.sdk.OnRequestFinishedListener;
import de.wirecard.accept.sdk.backend.AcceptBackendService;
import de.wirecard.accept.sdk.backend.AcceptTransaction;
import de.wirecard.accept.sdk.extensions.Device;
import de.wirecard.accept.sdk.extensions.PaymentFlowController;
import de.wirecard.accept.sdk.model.Payment;
import de.wirecard.accept.sdk.model.PaymentItem;
import de.wirecard.accept.sdk.util.CurrencyCode;
import de.wirecard.accept.sdk.util.ReceiptBuilder;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in package-private fields shared by the many asynchronous callbacks below. A
 * field such as payment, status or checkForLastTrans therefore holds whatever the last callback to
 * run left there. PaymentOptionIntent.getInstace() must return an instance whenever showProgress
 * runs, because that call has no null check.
 */
public class BiljliPayFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    FragmentActivity fragmentActivity;

    /**
     * Values stored under the TransState preference. NEW is written once the terminal waits for a
     * card, and REQ just before UpdateServer posts the result. Recovery in
     * ProceddToCheckForReversal compares the stored text with name(), which equals the
     * String.valueOf form used when writing.
     */
    enum TransState {
        NEW, REQ;
    }

    private Dialog signatureConfirmationDialog = null;
    /**
     * Set only in onDestroy, and only while AcceptSDK reports a logged-in session. Once it is
     * true, runOnUiThreadIfNotDestroyed drops any work handed to it.
     */
    protected boolean isDestroyed = false;
    /**
     * Holds the message of an exception caught in InitiateBijlipayConfig; getErrorMessage returns
     * it.
     */
    String errorMessage = "";
    String merchantId = "";
    /**
     * Text after the first hyphen of the terminal's error details. It is sent as the
     * additionalInfo extra with failure results and with server-confirmed successes.
     */
    String additionalInfo = "";
    String serviceChargeAmt = "";
    JSONObject serchargeResponse;
    String secureToken = "";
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
    /**
     * responseCode from the last AWB status lookup in getTransactionData.
     */
    int responseStatus = 0;
    /**
     * Status string from the server's AWB lookup. getTransactionData compares it case-sensitively
     * with Paid; CompareBothServerStatus compares it with PAID in any case.
     */
    String status;
    /**
     * Request body shared by InitalizeBijlipay, UpdateServer and getPostData; each of them
     * overwrites it before its request goes out.
     */
    ByteArrayEntity entity;
    /**
     * Created in onCreateView and used to run the terminal payment flow; SendResponseToApp and
     * onDestroy cancel it.
     */
    protected PaymentFlowController paymentFlowController;
    View view;
    Button initButton;
    Button firmwareUpdateButton;
    String awbNumber;
    String transFrom;
    private Bitmap signature;
    TextView servicechargeamt;
    TextView totalamt;
    TableRow serviceRow;
    TableRow totamountRow;
    /**
     * Second hyphen-separated part of the terminal's display name. DiscoverDevices sets it before
     * the credentials request sends it, and login stores it as LastUsedDevice.
     */
    String deviceSrNo = "";
    /**
     * Static, so it outlives this fragment. It stays null until InitiateBijlipayConfig completes
     * without an exception and then becomes "C". After that, later credential responses in the
     * same process skip AcceptSDK.init.
     */
    public static String intiflag;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor qreditor;
    /**
     * Static host activity reference, copied into fragmentActivity in onCreateView; it must be
     * assigned before the view is created.
     */
    public static PaymentOptionIntent paymentsOption;
    private ProgressDialog progressDialog;
    /**
     * Static reference to the most recently created instance, set in onCreateView.
     */
    private static BiljliPayFragment payins;
    /**
     * The single terminal chosen in DiscoverDevices. It stays null until then, and the firmware
     * button refuses to act while it is null.
     */
    protected Device currentUsedDevice;
    protected Boolean usb = false;
    /**
     * Passed to AcceptSDK.loadExtensions in InitiateBijlipayConfig; onCreateView sets it to false.
     */
    protected Boolean contactless = false;
    String clientID = "";
    String clientSecret = "";
    String userName = "";
    String password = "";
    String apiPath = "";
    String merchantRefNo = "";
    /**
     * Terminal payment that UpdateServer describes, CompareBothServerStatus inspects and
     * ReverseTransaction reverses. It is set from the live payment flow or, during recovery, from
     * the terminal's latest listed payment.
     */
    Payment payment;


    // payment response
    String requestId = "";
    /**
     * Result fields posted by UpdateServer. transRespCode becomes "0000" only in
     * onPaymentSuccessful, and CheckTransStatus relies on that value to tell whether the card side
     * succeeded.
     */
    String transDesc = "";
    String transRespCode = "";
    String transId = "";
    String transAuthCode = "";
    String transRrn = "";
    String transDateTime = "";
    /**
     * Charges and total from the credentials response. StartPayment charges txnTotalAmt, not the
     * displayed Amount argument.
     */
    String txnCharges = "";
    String txnTotalAmt = "";
    /**
     * Number of payment-flow errors since onCreateView reset it to 0; only the first error is
     * reported to the server and shown as declined.
     */
    int count;
    /**
     * Time of the latest status message, handed to the host activity together with the message.
     */
    Date startDatetime;
    /**
     * Latest payment in the terminal's list, fetched at the start of recovery.
     */
    Payment paymentobjtocheck;
    SharedPreferences.Editor editor;
    String serverTranStat;
    /**
     * "True" while a payment left from an earlier run is being settled, "False" once it is settled
     * or a live result is reported, null before either. While it is "True", failed status lookups
     * stay silent and outcomes go to the agent in dialogs instead of to the host.
     */
    String checkForLastTrans;
    long diffsec;
    long diffMs;
    /**
     * lastAmbNo, trnasState and lastSucPaymentId are copies of InProgress, TransState and
     * LastPaymentId taken when recovery starts.
     */
    String lastAmbNo;
    String trnasState;
    String lastSucPaymentId;

    /**
     * Request code that ties both kinds of ConfigurationAndFirmwareUpdateActivity launch to
     * onActivityResult.
     */
    private static final int REQUEST_CONFIG_OR_FIRMWARE_UPDATE_ACTIVITY = 11;

    /**
     * Stores the two values under ARG_PARAM1 and ARG_PARAM2. GetBundleData reads other keys such
     * as Amount and awbNumber, so a payment needs a Bundle carrying those keys set through
     * setArguments.
     */
    public static BiljliPayFragment newInstance(String param1, String param2) {
        BiljliPayFragment fragment = new BiljliPayFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Builds the screen and starts the chain of steps. Everything after DiscoverDevices continues
     * in discovery and HTTP callbacks, so this method returns with both buttons still hidden.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentActivity = paymentsOption;
        getArguments();

        // Views and preferences are set up first: GetBundleData looks up the amount TextView
        // through view, and CheckStatusVariables writes through editor.
        payins = this;
        view = inflater.inflate(R.layout.biljlipay_layout, container, false);
        sharedpreferences = getActivity().getSharedPreferences("AppSdk", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        paymentFlowController = new AcceptThyronPaymentFlowController();
        initButton = (Button) view.findViewById(R.id.initransId);
        firmwareUpdateButton = (Button) view.findViewById(R.id.firmwareupdateId);
        count = 0;
        servicechargeamt = (TextView) view.findViewById(R.id.servicechargeamt);
        totalamt = (TextView) view.findViewById(R.id.totalamt);
        serviceRow = (TableRow) view.findViewById(R.id.serviceRowId);
        totamountRow = (TableRow) view.findViewById(R.id.totamountrowId);
        // The charge and total rows stay hidden unless DisplayCharges finds a charge other than
        // "0".
        serviceRow.setVisibility(View.INVISIBLE);
        totamountRow.setVisibility(View.INVISIBLE);
        usb = true;
        contactless = false;
        // Both buttons stay hidden until later steps reveal them. A successful login shows the
        // firmware button; CheckPrevTransStatus or the recovery lookup shows the Initiate button.
        initButton.setVisibility(View.INVISIBLE);
        firmwareUpdateButton.setVisibility(View.INVISIBLE);
        GetBundleData();
        // Normalizes the two recovery markers before discovery can lead to CheckPrevTransStatus
        // reading them.
        CheckStatusVariables();
        DiscoverDevices();// initializes BijliPay once a device is found
        initButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgress("Wait..", false);
                StartPayment();
                // Disabling and greying the button keeps a second tap from starting another flow.
                // disablePaymentControls enables it again when a result section is shown.
                initButton.setEnabled(false);
                initButton.setBackgroundColor(
                        initButton.getContext().getResources().getColor(R.color.graylight));
            }
        });
        // From the first click on, the button runs the device check and the firmware screen.
        CheckAndUpdateFirmware();

        return view;
    }

    /**
     * Keeps InProgress and TransState either both present or both absent; putString with a null
     * value removes a key. Example: InProgress holds an AWB but TransState is missing, so
     * InProgress is removed and CheckPrevTransStatus later treats the run as having nothing to
     * recover.
     */
    private void CheckStatusVariables() {
        if (sharedpreferences.getString("InProgress", null) == null) {
            MarkTransState(null);
        } else if (sharedpreferences.getString("TransState", null) == null) {
            MarkTransProgress(null);
        }
    }

    /**
     * Only attaches the firmware button's listener; nothing is checked until the button is tapped.
     * A tap before a device is discovered just shows a status message.
     */
    private void CheckAndUpdateFirmware() {
        if (firmwareUpdateButton != null) {
            firmwareUpdateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentUsedDevice == null) {
                        showProgress("Device not found > discover devices", false);
                        return;
                    }
                    showFirmwareAndConfigActivity(true);
                }
            });
        }
    }


    /**
     * With firmware true, a FirmwareVersionCheckAsyncTask queries the terminal first. The update
     * screen opens only when an update is available; the other outcomes appear as status text.
     * With false, the screen opens at once in configuration-only mode. Both launches use the same
     * request code, so onActivityResult shows their message extra the same way.
     */
    protected void showFirmwareAndConfigActivity(boolean firmware) {
        if (firmware) {
            showFwUpdateCheck();
            new FirmwareVersionCheckAsyncTask(currentUsedDevice, new PaymentFlowController.FirmwareUpdateListener() {
                @Override
                public void onFirmwareUpdateAvailable() {
                    hideFwUpdateCheck();
                    startActivityForResult(ConfigurationAndFirmwareUpdateActivity.intent(getContext())
                            .putExtra("selected_device", currentUsedDevice)
                            .putExtra("firmware_update_alowed_mode",
                                    true), REQUEST_CONFIG_OR_FIRMWARE_UPDATE_ACTIVITY);
                }

                @Override
                public void onFirmwareUpdateNotNeeded() {
                    hideFwUpdateCheck();
                    showProgress("Firmware version on terminal not need to be updated", false);
                }

                @Override
                public void onConfigureError(PaymentFlowController.Error error, String errorDetails) {
                    hideFwUpdateCheck();
                    showProgress(error.name() + "\n " + errorDetails, false);

                }
            }).execute();

        } else {
            showProgress("Press Initiate Transaction", false);
            startActivityForResult(ConfigurationAndFirmwareUpdateActivity.intent(getContext())
                    .putExtra("selected_device", currentUsedDevice)
                    .putExtra("firmware_update_alowed_mode", false)
                    , REQUEST_CONFIG_OR_FIRMWARE_UPDATE_ACTIVITY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the launched screen finishes without setting a result; the status text
        // is then left as it was.
        if (requestCode == REQUEST_CONFIG_OR_FIRMWARE_UPDATE_ACTIVITY && data != null) {
            showProgress(data.getStringExtra("message"), false);
        }
    }

    private void showFwUpdateCheck() {
        showProgress("Checking availability of firmware update\u2026", true);
    }

    private void hideFwUpdateCheck() {
    }

    private void GetBundleData() {// reads the payment data passed in the arguments
        // Each key is copied only when present, so a missing key keeps the field's default. Most
        // fields default to an empty string; awbNumber, addlParam1, addlParam2 and transFrom
        // default to null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getString("Amount") != null) {
                amt = (TextView) view.findViewById(R.id.transamt);
                DecimalFormat df = new DecimalFormat();
                df.setMinimumFractionDigits(2);
                // Amount must parse as a number, or NumberFormatException leaves onCreateView. It
                // is only displayed, for example "150.5" as "150.50".
                Double f = Double.parseDouble(bundle.getString("Amount"));
                df.format(f);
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
                this.deviceID = bundle.getString("deviceID");
            }

            if (bundle.getString("awbNumber") != null) {
                awbNumber = bundle.getString("awbNumber");
            }

            if (bundle.getString("addlParam1") != null) {
                addlParam1 = bundle.getString("addlParam1");
            }
            if (bundle.getString("addlParam2") != null) {
                addlParam2 = bundle.getString("addlParam2");
            }
            if (bundle.getString("mobileNo") != null) {
                mobileNo = bundle.getString("mobileNo");
            }
            // transFrom decides how a 403 from the credentials request is handled. "App" ends with
            // sessionError, null or empty starts sdkloginagain, and any other value adds nothing.
            if (bundle.getString("TransFrom") != null) {
                transFrom = bundle.getString("TransFrom");
            }
        }

    }

    private void handleHttpError(int statusCode) {
        String errorText = "Server communication error -^^&&&*** #" + statusCode;
    }

    /**
     * Reverses or refunds the current payment field on a background thread. Clearing the markers
     * and reporting to the host or the agent happen in ReverseOrRefundAsyncTask.onPostExecute.
     */
    private void ReverseTransaction() {
        showProgress("Sending Reversal wait..", false);
        System.out.println("In ReverseTransaction");
        new ReverseOrRefundAsyncTask(payment).execute();

    }

    /**
     * Posts the AWB and the terminal serial to the credentials endpoint. The answer supplies the
     * AcceptSDK client credentials, the terminal login, the server URL, the charges and the
     * request ID used by every later step. Runs only after discovery finds exactly one terminal.
     * Login and recovery are both chained from its success handler.
     */
    private void InitalizeBijlipay() {


        // Token and user ID come from the AppSdk preferences. If one is missing, org.json's put
        // with a null value leaves that key out of the header.
        String token = sharedpreferences.getString("jwtTokenNew", null);
        String userId = sharedpreferences.getString("sdkuserId", null);


        JSONObject jsonObjectHeader = new JSONObject();
        JSONObject jsonObjectBody = new JSONObject();
        JSONObject jsonP = new JSONObject();
        JSONObject jsonReq = new JSONObject();
        try {

            jsonObjectHeader.put("userID", userId);
            jsonObjectHeader.put("deviceID", deviceID);
            jsonObjectHeader.put("parentMID", merchantId);
            jsonObjectHeader.put("requestedAt", new Date());
            jsonObjectHeader.put("jwtToken", token);

            jsonObjectBody.put("awbNumber", awbNumber);
            jsonObjectBody.put("mobileNo", mobileNo);
            jsonObjectBody.put("deviceSrNo", deviceSrNo);
            // addlParam1 is sent only when non-empty. addlParam2 is always sent, and a stored
            // posopt preference replaces the argument value.
            if (addlParam1 != null && !addlParam1.equals("")) {
                jsonObjectBody.put("addlParam1", addlParam1);
            }
            if (sharedpreferences.getString("posopt", null) != null) {
                addlParam2 = sharedpreferences.getString("posopt", null);
            }

            jsonObjectBody.put("addlParam2", addlParam2);

            jsonP.put("authHeader", jsonObjectHeader);
            jsonP.put("payload", jsonObjectBody);
            // Body shape: requestData wraps authHeader and payload, the same envelope UpdateServer
            // and getPostData build.
            jsonReq.put("requestData", jsonP);
            entity = new ByteArrayEntity(jsonReq.toString().getBytes("UTF-8"));

            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            Context context = getContext();

            AsyncHttpClient client = new AsyncHttpClient();
            // 120000 ms gives two-minute connect and response timeouts, and automatic retries are
            // turned off so the client does not resend the request on its own.
            int DEFAULT_TIMEOUT = 120000;
            client.setConnectTimeout(DEFAULT_TIMEOUT);
            client.setMaxRetriesAndTimeout(0, DEFAULT_TIMEOUT);
            client.setTimeout(DEFAULT_TIMEOUT);
            showProgress("Please Wait!!", false);
            client.post(context, Settings.getSettings().getGetBijliPayCredentials(),
                 entity, "application/json", new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            // The response carries the terminal credentials, so it is not printed
                            System.out.println("response of api call for qr....");
                            try {

                                JSONObject responseHead = null;
                                responseHead = response.getJSONObject("respHeader");
                                int status = responseHead.getInt("responseCode");

                                // Branches on responseCode inside respHeader, not on the HTTP
                                // status. 200 continues the setup, 201 ends with sessionError, 403
                                // depends on transFrom, and 101 or any other code reports 3 to the
                                // host and closes the activity.
                                if (status == 200) {
                                    JSONObject jsonObject = response.getJSONObject("respBody");
                                    // getString throws when a key is absent, so a 200 body missing
                                    // any of these nine fields falls to the catch below and
                                    // reports code 2.
                                    clientID = jsonObject.getString("clientID");
                                    clientSecret = jsonObject.getString("clientSecretKey");
                                    apiPath = jsonObject.getString("serverUrl");
                                    merchantRefNo = jsonObject.getString("merchantTxnNo");
                                    userName = jsonObject.getString("userName");
                                    password = jsonObject.getString("userPassword");
                                    txnCharges = jsonObject.getString("txnCharges");
                                    txnTotalAmt = jsonObject.getString("totalAmount");
                                    requestId = jsonObject.getString("requestID");

                                    System.out.println("Before url==" + apiPath);
                                    // The regex matches one backslash character, so an escaped
                                    // value such as x\/y\/z becomes x/y/z before AcceptSDK.init
                                    // receives it.
                                    apiPath = apiPath.replaceAll("\\\\", "");
                                    System.out.println("After url==" + apiPath);

                                    if (getContext() != null) {
                                        // Passes the response headers to Utility.updateAccessToken
                                        // together with the AppSdk preferences; skipped once the
                                        // fragment has no context.
                                        Utility.updateAccessToken(getContext().getSharedPreferences("AppSdk", Context.MODE_PRIVATE), headers);
                                    }
                                    DisplayCharges();
                                    if (intiflag == null) {
                                        InitiateBijlipayConfig();// Init only once
                                    } else if (intiflag.equals("C")) {
                                    }
                                    // Login is skipped only when AcceptSDK already has a session
                                    // and the stored LastUsedDevice equals this terminal's serial.
                                    // Example: LastUsedDevice 0042 with deviceSrNo 0042 goes
                                    // straight to CheckPrevTransStatus, while 0042 with 0077 logs
                                    // in again.
                                    String lastdeviceNo = sharedpreferences.getString("LastUsedDevice", null);
                                    if (AcceptSDK.isLoggedIn() && lastdeviceNo != null && lastdeviceNo.equals(deviceSrNo)) {
                                        System.out.println("Aleady login..");
                                        CheckPrevTransStatus();// Chk with server for payment status
                                    } else {
                                        System.out.println("New login..");
                                        login(false);
                                    }
                                } else if (status == 201) {
                                    sessionError();

                                } else if (status == 101) {
                                    Intent retrn = new Intent();

                                    LannoNexSdk.onPaymentResponse(0, 3, retrn);
                                    if (PaymentOptionIntent.getInstace() != null) {
                                        PaymentOptionIntent.getInstace().CloseActivity();
                                    }
                                } else if (status == 403) {
                                    // Only "App" and null or empty transFrom values are handled.
                                    // Any other value leaves the activity open with the last
                                    // status text.
                                    if ("App".equals(transFrom)){
                                        sessionError();
                                    }else if(transFrom==null || transFrom.equals("")){
                                        sdkloginagain();
                                    }
                                } else {
                                    String s = "Server communication error";
                                    Intent retrn = new Intent();
                                    LannoNexSdk.onPaymentResponse(0, 3, retrn);
                                    if (PaymentOptionIntent.getInstace() != null) {
                                        PaymentOptionIntent.getInstace().CloseActivity();
                                    }
                                }

                            } catch (Exception e) {

                                e.printStackTrace();
                                // A body without the expected fields is an unreadable answer
                                Intent retrn = new Intent();
                                LannoNexSdk.onPaymentResponse(0, 2, retrn);
                                if (PaymentOptionIntent.getInstace() != null) {
                                    PaymentOptionIntent.getInstace().CloseActivity();
                                }
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            handleHttpError(statusCode);
                            if (statusCode == 403) {
                                if ("App".equals(transFrom)) {
                                    sessionError();
                                } else if (transFrom == null || transFrom.equals("")) {
                                    sdkloginagain();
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
                                } else if (transFrom == null || transFrom.equals("")) {
                                    sdkloginagain();
                                }
                            }

                                Intent retrn = new Intent();

                                LannoNexSdk.onPaymentResponse(0, 3, retrn);
                                if (PaymentOptionIntent.getInstace() != null) {
                                    PaymentOptionIntent.getInstace().CloseActivity();
                                }

                        }

                    });



        }catch (UnsupportedEncodingException e){
            Intent retrn = new Intent();

           LannoNexSdk.onPaymentResponse(0, 3, retrn);
            if (PaymentOptionIntent.getInstace() != null) {
                PaymentOptionIntent.getInstace().CloseActivity();
            }
            e.printStackTrace();
        }catch (Exception e){
            Intent retrn = new Intent();

            LannoNexSdk.onPaymentResponse(0, 3, retrn);
            if (PaymentOptionIntent.getInstace() != null) {
                PaymentOptionIntent.getInstace().CloseActivity();
            }
            e.printStackTrace();
        }



    }

    /**
     * The rows appear only when txnCharges is non-null and not exactly the string "0". A value
     * such as "0.00" differs from "0" and still shows them.
     */
    private void DisplayCharges() {
        if (txnCharges != null && !txnCharges.equals("0")) {
            serviceRow.setVisibility(View.VISIBLE);
            totamountRow.setVisibility(View.VISIBLE);
            servicechargeamt.setText(txnCharges);
            totalamt.setText(txnTotalAmt);
        }

    }

    /**
     * Registers the SDK again through Application.setAppInfo with the mid and appId stored in
     * preferences. Both keys must be stored beforehand, because toString is called on what
     * getString returns.
     */
    private void sdkloginagain() {
        String mid = sharedpreferences.getString("mid", null).toString();
        String appId = sharedpreferences.getString("appId", null).toString();
        Application app = new Application();
        app.setAppInfo(mid, appId, getContext(), new Application.IAppInitializationListener() {
            @Override
            public void onSuccess(String status) {
            }

            @Override
            public void onFailure(String errorCode) {
                int code = 3;
            }
        });
    }


    /**
     * Logs AcceptSDK in with the terminal user name and password from the credentials response.
     * With firmwareupdate false, a success stores deviceSrNo as LastUsedDevice, which lets the
     * next credentials response skip login for the same terminal; it then shows the firmware
     * button and starts recovery. With true, a success only attaches the firmware listener again.
     * A rejected login reports code 4, an exception code 2.
     */
    private void login(boolean firmwareupdate) {
        try {
            AcceptSDK.login(userName, password, new OnRequestFinishedListener<Object>() {
                @Override
                public void onRequestFinished(ApiResult apiResult, Object result) {

                    if (apiResult.isSuccess()) {
                        if (!firmwareupdate) {
                            showProgress("Login Success!!", false);
                            SaveLastDevice(deviceSrNo);
                            firmwareUpdateButton.setVisibility(View.VISIBLE);
                            showProgress("Press Initiate Transaction", false);
                            CheckPrevTransStatus();
                        } else {
                            CheckAndUpdateFirmware();
                        }
                    } else {
                        Intent retrn = new Intent();
                        LannoNexSdk.onPaymentResponse(0, 4, retrn);
                        if (PaymentOptionIntent.getInstace() != null) {
                            PaymentOptionIntent.getInstace().CloseActivity();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Intent retrn = new Intent();
            LannoNexSdk.onPaymentResponse(0, 2, retrn);
            if (PaymentOptionIntent.getInstace() != null) {
                PaymentOptionIntent.getInstace().CloseActivity();
            }
        }
    }

    /**
     * Both markers absent means no unfinished payment, so the Initiate button is shown at once.
     * Otherwise recovery mode starts: the markers and LastPaymentId are copied into fields and the
     * terminal's latest payment is fetched.
     */
    private void CheckPrevTransStatus() {

        if (sharedpreferences.getString("InProgress", null) == null && sharedpreferences.getString("TransState", null) == null) {
            initButton.setVisibility(View.VISIBLE);
            showProgress("Press Initiate Transaction", false);
            return;
        } else {
            checkForLastTrans = "True";
            lastAmbNo = sharedpreferences.getString("InProgress", null);
            trnasState = sharedpreferences.getString("TransState", null);
            lastSucPaymentId = sharedpreferences.getString("LastPaymentId", null);
            GetLastPaymentFromBijlipay();
        }

    }

    /**
     * Shown when the terminal approved the last payment and the server also records its AWB as
     * paid. Yes reverses it anyway. No clears both markers, ends recovery mode and lets the agent
     * start a new payment.
     */
    private void AskAgent(String lastAmbNo) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ReverseTransaction();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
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


    /**
     * The first element of the returned list is taken as the terminal's latest payment.
     * LastPaymentId is saved from the server's paymentID after a reported success. If it equals
     * this payment's RRN, the last payment was already settled and the markers are cleared;
     * otherwise the stored TransState decides. An empty list returns without showing the Initiate
     * button, and a failed request does nothing.
     */
    private Payment GetLastPaymentFromBijlipay() {

        AcceptSDK.getPaymentsList(1, 1, null, null, new OnRequestFinishedListener<List<Payment>>() {
            @Override
            public void onRequestFinished(ApiResult apiResult, List<Payment> result) {
                if (apiResult.isSuccess()) {
                    if (result.isEmpty()) {
                        return;
                    } else {
                        initButton.setVisibility(View.VISIBLE);
                        paymentobjtocheck = result.get(0);
                        System.out.println("Last Recipt number from bp = " + paymentobjtocheck.getReceiptNumber() + "GUID==" + paymentobjtocheck.getGUIWID() + "RRN==" + paymentobjtocheck.getRRN());
                        SetPaymentObj(paymentobjtocheck);
                        System.out.println("Last Payment Id==" + lastSucPaymentId);
                        System.out.println("Last Bijlipay payment Id==" + paymentobjtocheck.getRRN());
                        if (lastSucPaymentId != null && lastSucPaymentId.equals(paymentobjtocheck.getRRN())) {
                            MarkTransProgress(null);
                            MarkTransState(null);
                            showProgress("Press Initiate Transaction", false);
                        } else {
                            ProceddToCheckForReversal();
                        }
                    }
                }
            }
        });
        // The list arrives later through the callback. The value returned is therefore whatever
        // paymentobjtocheck held before this request, and CheckPrevTransStatus does not use it.
        return paymentobjtocheck;
    }

    /**
     * NEW means the card was awaited but the result never reached UpdateServer, so an APPROVED or
     * INCOMPLETE terminal payment is reversed without asking the server. REQ means UpdateServer
     * had started, so the server's record for the stored AWB decides, through CheckStatus and then
     * CompareBothServerStatus. Any other stored value does nothing.
     */
    private void ProceddToCheckForReversal() {
        if (trnasState.equals(TransState.NEW.name())) {
            if (paymentobjtocheck.getStatus().name().equalsIgnoreCase("APPROVED") || paymentobjtocheck.getStatus().name().equalsIgnoreCase("INCOMPLETE")) {
                ReverseTransaction();
            } else {
                showProgress("Press Initiate Transaction", false);
            }

        } else if (trnasState.equals(TransState.REQ.name())) {
            CheckStatus(lastAmbNo);// server status
        }
    }

    /**
     * Weighs the terminal status of payment against the server status. Terminal APPROVED or
     * INCOMPLETE with a server status other than PAID leads to a reversal. Terminal approved with
     * server PAID opens AskAgent. Every other case with a payment, including a null status, clears
     * the markers. Example: terminal APPROVED and server Paid give AskAgent. Nothing happens only
     * when payment is null.
     */
    private void CompareBothServerStatus() {
        if (payment != null &&
                (payment.getStatus().name().equals("APPROVED") || payment.getStatus().name().equals("INCOMPLETE"))
                && (status != null && !status.equalsIgnoreCase("PAID"))) {
            ReverseTransaction();
        } else if (payment != null &&
                (payment.getStatus().name().equals("APPROVED") || payment.getStatus().name().equals("INCOMPLETE"))
                && (status != null && status.equalsIgnoreCase("PAID"))) {
            AskAgent(lastAmbNo);
        } else if (payment != null) {
            MarkTransProgress(null);
            MarkTransState(null);
            showProgress("Press Initiate Transaction", false);
        }

    }

    /**
     * commit writes synchronously, so the ID is stored before the activity is finished; the other
     * marker setters below rely on the same call.
     */
    private void SaveLastSucTrans(String payId) {
        editor.putString("LastPaymentId", payId).commit();
    }

    /**
     * Charges txnTotalAmt, the server's total including charges, as a single payment item carrying
     * the first preferred tax rate or 0. The amount handed to the terminal is in minor units.
     * Example: a total of 152.50 in a currency with two fraction digits gives amountUnits 15250.
     */
    private void StartPayment() {
        try {
            BigDecimal currentAmount = new BigDecimal(txnTotalAmt);
            AcceptSDK.startPayment();

            Currency amountCurrency = Currency.getInstance(AcceptSDK.getCurrency());
            Float tax = 0.0f;
            if (AcceptSDK.getPrefTaxArray().isEmpty()) {
                tax = 0.0f;
            } else {
                tax = AcceptSDK.getPrefTaxArray().get(0);
            }
            AcceptSDK.addPaymentItem(new PaymentItem(1, "", currentAmount, tax));
            long amountUnits = AcceptSDK.getPaymentTotalAmount().scaleByPowerOfTen(amountCurrency.getDefaultFractionDigits()).longValue();
            System.out.println("AmountUnits==" + amountUnits);

            paymentFlowController.startPaymentFlow(currentUsedDevice, amountUnits, amountCurrency, new PaymentFlowController.PaymentFlowDelegate() {
                @Override
                public void onPaymentFlowUpdate(PaymentFlowController.Update update) {

                    // Each terminal update becomes status text. Only
                    // WAITING_FOR_INSERT_SWIPE_OR_TAP also changes stored state.
                    switch (update) {

                        case ONLINE_DATA_PROCESSING:
                            showProgress("Wait..", true);
                            break;
                        case RESTARTING:
                            showProgress("Restart", true);
                            break;

                        case WAITING_FOR_CARD_REMOVE:
                            showProgress("Pleases remove card\u2026", false);
                            break;

                        case WAITING_FOR_SIGNATURE_CONFIRMATION:
                            showProgress("Confirm signature\u2026", false);
                            break;

                        case EMV_CONFIGURATION_LOAD:
                            showProgress("Loading terminal configuration\u2026", true);
                            break;
                        case UNKNOWN:
                            showProgress("Swipe card\u2026", true);
                            break;

                        case LOADING:
                            showProgress("Loading, please wait...", true);
                            break;
                        case FIRMWARE_UPDATE:
                            showProgress("Install", true);
                            break;
                        case CONFIGURATION_UPDATE:
                            showProgress("Install", true);
                            break;
                        case COMMUNICATION_LAYER_ENABLING:
                            showProgress("Communication Layer enabling...", true);
                            break;
                        case WAITING_FOR_AMOUNT_CONFIRMATION:
                            showProgress("Confirm amount\u2026", false);
                            break;
                        case TRANSACTION_UPDATE:
                            showProgress("Sending transaction confirmation\u2026", true);
                            break;
                        case TERMINATING:
                            showProgress("Terminating\u2026", false);
                            break;
                        case WAITING_FOR_PINT_ENTRY:
                            showProgress("Enter PIN\u2026", false);
                            break;
                        case DATA_PROCESSING:
                            showProgress("Processing data\u2026", true);
                            break;
                        case WAITING_FOR_INSERT_SWIPE_OR_TAP:
                            showProgress("Insert, swipe or present card\u2026", false);
                            // From this point a card may be charged, so the AWB and NEW are
                            // stored. If the app stops before a result is posted, the next run
                            // finds them, and recovery reverses an approved payment.
                            MarkTransProgress(awbNumber);
                            MarkTransState(String.valueOf(TransState.NEW));
                            break;
                        case WRONG_SWIPE:
                            showProgress("Bad readout", true);
                            break;
                        case WAITING_FOR_INSERT:
                            showProgress("Insert card\u2026", false);
                            break;
                        case WAITING_FOR_SWIPE:
                            showProgress("Swipe card\u2026", false);
                            break;
                        case WAITING_FOR_INSERT_OR_SWIPE:
                            showProgress("Insert or swipe card\u2026", false);
                            break;

                    }
                }

                @Override
                public void onPaymentFlowError(PaymentFlowController.Error error, String technicalDetails) {
                    try {
                        if (getActivity() == null) {
                            System.out.println("Activity is null");
                        }
                        System.out.println("=========== hashCode =========" + this.hashCode() + "======AWB numbr=====" + awbNumber);
                        showProgress(error.name(), false);
                        System.out.println("Transaction Error1=" + error.name());
                        System.out.println("Transaction Error2=" + error.ordinal());
                        System.out.println("Transaction Error3=" + error.toString());
                        System.out.println("Transaction technicalDetails=" + technicalDetails);

                        // Only the first error since onCreateView becomes a rejection.
                        // technicalDetails is split at hyphens: the first part, with all
                        // whitespace removed, becomes the response code, and the second part
                        // becomes additionalInfo. Example: "05 - Declined" gives transRespCode
                        // "05" and additionalInfo " Declined". Text without a hyphen gives code
                        // "039" and keeps the whole text.
                        count = count + 1;
                        if (count == 1) {
                            if (technicalDetails.contains("-")) {
                                String[] arr = technicalDetails.split("-");
                                additionalInfo = arr[1];
                                transRespCode = arr[0].replaceAll("\\s+", "");//remove all whitespace
                            } else {
                                additionalInfo = technicalDetails;
                                transRespCode = "039";
                            }
                            transDesc = "Transaction Rejected";

                            // UpdateServer marks TransState as REQ and posts the rejection. The
                            // host then receives either the server's answer or, through
                            // CheckTransStatus, this code and description.
                            UpdateServer();
                            runOnUiThreadIfNotDestroyed(new Runnable() {
                                // interaction with terminal - and with fragments View elements
                                @Override
                                public void run() {
                                    showResultSection(false);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onPaymentSuccessful(final Payment payment, String s) {
                    System.out.println("Got callback" + payment.getTransactionId());
                    if (getActivity() != null && AcceptSDK.isLoggedIn()) {
                        runOnUiThreadIfNotDestroyed(new Runnable() {
                            // interaction with terminal - and with fragments View elements
                            @Override
                            public void run() {
                                showResultSection(true);
                                disablePaymentControls();
                                SetPaymentObj(payment);
                                transDesc = "Transaction successful";
                                transRespCode = "0000";
                                transAuthCode = payment.getAuthorizationCode();
                                transRrn = payment.getRRN();
                                transId = payment.getGUIWID();
                                // The pattern has two spaces between date and time; the text goes
                                // to the server as responseDateTime.
                                transDateTime = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(new Date(ReceiptBuilder.getTransactionDate(payment)));
                                UpdateServer();
                            }
                        });
                    } else {
                        SetPaymentObj(payment);
                        ReverseTransaction();
                    }


                }

                @Override
                public void onSignatureRequested(PaymentFlowController.SignatureRequest signatureRequest) {
                    Intent retrn = new Intent();
                    LannoNexSdk.onPaymentResponse(0, 4, retrn);
                    if (PaymentOptionIntent.getInstace() != null) {
                        PaymentOptionIntent.getInstace().CloseActivity();
                    }
                }

                @Override
                public void onSignatureConfirmationRequested(final PaymentFlowController.SignatureConfirmationRequest signatureConfirmationRequest) {
                    // Returns at once while a confirmation dialog is already held.
                    if (signatureConfirmationDialog != null) return;
                    runOnUiThreadIfNotDestroyed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Any exception while preparing or starting the flow, including a missing or
            // non-numeric total, reports code 2 and closes the host activity.
            Intent retrn = new Intent();
            LannoNexSdk.onPaymentResponse(0, 2, retrn);
            if (PaymentOptionIntent.getInstace() != null) {
                PaymentOptionIntent.getInstace().CloseActivity();
            }
        }
    }

    /**
     * Writes the AWB under InProgress; a null value removes the key, which is how the recovery
     * markers are cleared.
     */
    private void MarkTransProgress(String awbNo) {
        editor.putString("InProgress", awbNo).commit();
    }

    private void MarkTransState(String vlaue) {
        editor.putString("TransState", vlaue).commit();
    }

    /**
     * The stored serial lets InitalizeBijlipay's success handler skip login when the same terminal
     * is used with a live session.
     */
    private void SaveLastDevice(String vlaue) {
        editor.putString("LastUsedDevice", vlaue).commit();
    }

    private void SetPaymentObj(Payment payment) {
        this.payment = payment;
    }


    /**
     * Posts the payment result fields to the update endpoint. When payment is set, a JSON string
     * of the terminal payment's details goes with them. A failed request or an unreadable reply
     * goes to CheckTransStatus("F").
     */
    private void UpdateServer() {

        String token = sharedpreferences.getString("jwtTokenNew", null);
        String userId = sharedpreferences.getString("sdkuserId", null);


        JSONObject jsonObjectHeader = new JSONObject();
        JSONObject jsonObjectBody = new JSONObject();
        JSONObject jsonP = new JSONObject();
        JSONObject jsonReq = new JSONObject();
        JSONObject payObj = new JSONObject();
        String payObjString = "";
        try {
            // A JSONException while collecting the details leaves payObjString empty, and the
            // request is still sent.
            if (payment != null) {

                payObj.put("receiptNo", payment.getReceiptNumber());
                payObj.put("guWID", payment.getGUIWID());
                payObj.put("terminalID", payment.getTerminalID());
                payObj.put("merchantID", payment.getMerchantID());
                payObj.put("authCode", payment.getAuthorizationCode());
                payObj.put("locLongitude", payment.getLocation().getLongitude());
                payObj.put("locLatitude", payment.getLocation().getLatitude());
                payObj.put("TC", ReceiptBuilder.getTC(payment.getTransactionCertificate()));
                payObj.put("maskedCardNo", payment.getCardNumber());
                payObj.put("cardHolderName", payment.getCardHolderFirstName() + " " + payment.getCardHolderLastName());
                payObj.put("cardType", ReceiptBuilder.getCardTypeForReceipt(payment));
                payObj.put("AID", payment.getApplicationID());
                payObj.put("transactionType", payment.getTransactionTypeString() + "(" + payment.getTransactionType() + ")");
                payObj.put("cardMethod", ReceiptBuilder.getCardPaymentMethod(payment, getContext()));
                payObj.put("transactionStatus", payment.getStatus());
                payObj.put("pinVerified", ReceiptBuilder.showPinVerified(payment));
                payObjString = payObj.toString();
                System.out.println("payObjString===" + payObjString);
                System.out.println("cartype===" + payment.getApplicationLabel());


            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {

            jsonObjectHeader.put("userID", userId);
            jsonObjectHeader.put("parentMID", merchantId);
            jsonObjectHeader.put("requestedAt", new Date());
            jsonObjectHeader.put("jwtToken", token);

            jsonObjectBody.put("awbNumber", awbNumber);
            jsonObjectBody.put("mobileNo", mobileNo);
            jsonObjectBody.put("merchantTxnNo", merchantRefNo);
            jsonObjectBody.put("requestID", requestId);
            jsonObjectBody.put("responseDescription", transDesc);
            jsonObjectBody.put("responseCode", transRespCode);
            jsonObjectBody.put("txnID", transId);
            jsonObjectBody.put("authCode", transAuthCode);
            jsonObjectBody.put("invoiceNo", awbNumber);
            jsonObjectBody.put("rrn", transRrn);
            jsonObjectBody.put("responseDateTime", transDateTime);
            jsonObjectBody.put("additionalPaymentInfo", payObjString);

            jsonP.put("authHeader", jsonObjectHeader);
            jsonP.put("payload", jsonObjectBody);
            jsonReq.put("requestData", jsonP);
            entity = new ByteArrayEntity(jsonReq.toString().getBytes("UTF-8"));

            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            Context context = getContext();

            AsyncHttpClient client = new AsyncHttpClient();
            int DEFAULT_TIMEOUT = 120000;
            client.setConnectTimeout(DEFAULT_TIMEOUT);
            client.setMaxRetriesAndTimeout(0, DEFAULT_TIMEOUT);
            client.setTimeout(DEFAULT_TIMEOUT);
            showProgress("Please Wait!!", false);

            // Written before posting, so a run stopped while waiting leaves REQ rather than NEW.
            // Recovery then asks the server about the AWB instead of reversing outright.
            MarkTransState(String.valueOf(TransState.REQ));
            client.post(context, Settings.getSettings().getUpdateBijlipayResponse(),
                    entity, "application/json", new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            System.out.println("response of api txnresp...." + response);
                            String amountPaid = "";
                            String rescode = "";
                            String responseCode = "";
                            String merchantTxnNo = "";
                            String paymentDateTime = "";
                            String paymentID = "";
                            String description = "";

                            try {
                                JSONObject responseHead = null;
                                responseHead = response.getJSONObject("respHeader");
                                int status = responseHead.getInt("responseCode");
                                JSONObject jsonObject;
                                jsonObject = response.getJSONObject("respBody");

                                try {
                                    // Server code 200 means the server holds the result, so both
                                    // markers are cleared whether returnCode reports success or
                                    // failure. Any other code is left to CheckTransStatus.
                                    if (status == 200) {

                                        MarkTransProgress(null);
                                        MarkTransState(null);

                                        try {

                                            JSONObject jSonRespBody = response.getJSONObject("respBody");
                                            // If respBody has no returnCode, rescode stays empty
                                            // and the reply is handled as a failure below.
                                            rescode = jSonRespBody.getString("returnCode");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // The answer is then CheckTransStatus's alone.
                                        CheckTransStatus("S");
                                        return;
                                    }

                                    if (rescode.equals("0")) {// returnCode 0 means success
                                        showProgress("Payment successful !", false);
                                        Map respMap = new HashMap<>();
                                        respMap = Utility.toMap(jsonObject);
                                        Intent intent = new Intent();

                                        // Every respBody field becomes a string extra for the
                                        // host. paymentID is also saved as LastPaymentId, so
                                        // recovery on a later run can match it against the
                                        // terminal's RRN.
                                        for (Object key : respMap.keySet()) {
                                            intent.putExtra(String.valueOf(key), String.valueOf(respMap.get(key)));

                                            if ("paymentID".equals(String.valueOf(key))) {
                                                SaveLastSucTrans(String.valueOf(respMap.get(key)));
                                                checkForLastTrans = "False";
                                            }
                                        }

                                        // Reporting to the host, the token update and finishing
                                        // are each skipped once the fragment has detached.
                                        if (getActivity() != null) {
                                            LannoNexSdk.onPaymentResponse(0, -1, intent);
                                        }
                                        if (getContext() != null) {
                                            Utility.updateAccessToken(getContext().getSharedPreferences("AppSdk", Context.MODE_PRIVATE), headers);
                                        }
                                        if (getActivity() != null) {
                                            getActivity().finish();
                                        }

                                    } else {


                                        // A failing returnCode still finishes the activity and
                                        // forwards the server fields, with the terminal's
                                        // additionalInfo added.
                                        checkForLastTrans = "False";
                                        Map respMap = new HashMap<>();
                                        respMap = Utility.toMap(jsonObject);
                                        Intent intent = new Intent();

                                        for (Object key : respMap.keySet()) {
                                            intent.putExtra(String.valueOf(key), String.valueOf(respMap.get(key)));

                                        }
                                        intent.putExtra("additionalInfo", additionalInfo);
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
                                    CheckTransStatus("F");// Failure
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CheckTransStatus("F");// Failure

                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            CheckTransStatus("F");// Failure
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            CheckTransStatus("F");// Failure
                        }

                    });


        } catch (UnsupportedEncodingException e) {
            new Intent();

            CheckTransStatus("F");// Failure
        } catch (Exception e) {

            CheckTransStatus("F");// Failure
        }

    }

    /**
     * Used when UpdateServer did not get a usable answer. A card-side success (transRespCode 0000)
     * is checked with an AWB status lookup, which either reports success or reverses the payment.
     * Otherwise the rejection is reported as it is. respStatus "S" (server replied with a code
     * other than 200) also clears the markers; "F" (request or parse failure) keeps them, leaving
     * the AWB for recovery on the next run.
     */
    private void CheckTransStatus(String respStatus) {

        if (transRespCode.equals("0000")) {// Success Status 0000 chk
            CheckStatus(awbNumber);
        } else {
            if (respStatus.equals("S")) {
                MarkTransProgress(null);
                MarkTransState(null);
            }
            Intent intent = new Intent();
            intent.putExtra("description", transDesc);
            intent.putExtra("returnCode", transRespCode);
            if (getActivity() != null) {
                LannoNexSdk.onPaymentResponse(0, -1, intent);
            }
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Asks the server for an AWB's record, either the live payment's AWB or the stored one during
     * recovery; getTransactionData handles the reply.
     */
    private void CheckStatus(String awbNo) {
        System.out.println("In check Status");
        ByteArrayEntity byteArrayEntity = getPostData(awbNo);
        String awbIp = Settings.getSettings().getAwbObjectIp();
        showProgress("Please Wait!!", false);
        getTransactionData(byteArrayEntity, "A", awbIp);

    }

    /**
     * Builds a body with the auth header and only the AWB number. The body is stored in the shared
     * entity field, which is also what this method returns.
     */
    private ByteArrayEntity getPostData(String awb) {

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

        } catch (Exception ex) {

        }
        return entity;

    }


    private void getTransactionData(ByteArrayEntity entity, String type, String ip) { // fetches the server status for an AWB

        Context context = getContext();
        AsyncHttpClient client = new AsyncHttpClient();
        int DEFAULT_TIMEOUT = 120000;
        client.setConnectTimeout(DEFAULT_TIMEOUT);
        client.setMaxRetriesAndTimeout(0, DEFAULT_TIMEOUT);
        client.setTimeout(DEFAULT_TIMEOUT);
        // Same two-minute timeouts and no automatic retries as the other requests.
        client.post(context, ip, entity, "application/json", new JsonHttpResponseHandler() {
            JSONArray trsarry;

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println("AWB DATA response fragment==>" + response);

                try {

                    JSONObject responseHead = null;
                    responseHead = response.getJSONObject("respHeader");

                    responseStatus = responseHead.getInt("responseCode");


                    // During recovery, an answer other than 200 is ignored: the markers stay and
                    // the screen keeps its last message, so the next run checks again. Outside
                    // recovery it reports code 2 and closes the host activity.
                    if (!(responseStatus == 200)) {
                        if (checkForLastTrans != null && checkForLastTrans.equals("True")) {
                            // a pending check of the last transaction is left as it is

                        } else {

                            Intent retrn = new Intent();

                            LannoNexSdk.onPaymentResponse(0, 2, retrn);
                            if (PaymentOptionIntent.getInstace() != null) {
                                PaymentOptionIntent.getInstace().CloseActivity();
                            }
                        }

                    } else {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject = response.getJSONObject("respBody");
                        // TransactionDate must be present; otherwise getString throws and the
                        // catch below handles the reply.
                        String date = Utility.getMonthDate(jsonObject.getString("TransactionDate"));
                        status = jsonObject.getString("Status");
                        // This test is case-sensitive: only "Paid" counts here, while
                        // CompareBothServerStatus accepts PAID in any case.
                        if (status.equals("Paid")) {
                            serverTranStat = "SUC";
                            String paymentId = "";
                            if (jsonObject.has("paymentID")) {
                                paymentId = jsonObject.getString("paymentID");
                            }


                            Intent intent = new Intent();
                            intent.putExtra("returnCode", "0");
                            intent.putExtra("description", "Transaction Successful");
                            intent.putExtra("paymentDateTime", date);
                            intent.putExtra("paymentID", paymentId);
                            intent.putExtra("additionalInfo", additionalInfo);
                            intent.putExtra("amountPaid", txnTotalAmt);
                            // LastPaymentId is saved here in recovery mode too, and as an empty
                            // string when paymentID is absent.
                            SaveLastSucTrans(paymentId);
                            if (getContext() != null) {
                                Utility.updateAccessToken(getContext().getSharedPreferences("AppSdk", Context.MODE_PRIVATE), headers);
                            }
                            if (getActivity() != null) {
                                // During recovery, the paid record is weighed against the terminal
                                // payment. For a live payment, the host gets a success built from
                                // the server data and the charged total.
                                if (checkForLastTrans != null && checkForLastTrans.equals("True")) {
                                    CompareBothServerStatus();
                                } else {
                                    MarkTransProgress(null);
                                    MarkTransState(null);
                                    if (getActivity() != null) {
                                        LannoNexSdk.onPaymentResponse(0, -1, intent);
                                    }
                                    getActivity().finish();
                                }

                            }
                        } else {
                            // An unpaid record during a live payment means the card was charged
                            // without the server recording it, so the terminal payment is
                            // reversed.
                            if (checkForLastTrans != null && checkForLastTrans.equals("True")) {
                                CompareBothServerStatus();
                            } else {
                                ReverseTransaction();
                            }

                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unreadable replies, like the request failures below, stay silent during
                    // recovery and report code 2 otherwise.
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

    /**
     * Builds a success result from local data, with the terminal RRN as paymentID and the charged
     * total as amountPaid. payment must be set, because its RRN is read. During recovery it
     * reports nothing.
     */
    private void SendTransactionAsSuccess() {

        Intent intent = new Intent();
        intent.putExtra("returnCode", "0");
        intent.putExtra("description", "Transaction Successful");
        intent.putExtra("paymentDateTime", transDateTime);
        intent.putExtra("paymentID", payment.getRRN());
        intent.putExtra("additionalInfo", additionalInfo);
        intent.putExtra("amountPaid", txnTotalAmt);

        if (getActivity() != null) {
            if (checkForLastTrans == null || !checkForLastTrans.equals("True")) {
                MarkTransProgress(null);
                MarkTransState(null);
                if (getActivity() != null) {
                    LannoNexSdk.onPaymentResponse(0, -1, intent);
                }
                getActivity().finish();
            }
        }
    }

    private void hideSignatureDialog() {

        if (signatureConfirmationDialog != null) {
            signatureConfirmationDialog.dismiss();
        }
    }


    boolean isSignatureConfirmationInApplication() {
        return true;
    }

    /**
     * Sets the status line to the success or declined string and enables the Initiate button again
     * through disablePaymentControls.
     */
    protected void showResultSection(final boolean success) {
        runOnUiThreadIfNotDestroyed(new Runnable() {
            @Override
            public void run() {
                ((TextView) view.findViewById(R.id.status)).setText(getString(success ? R.string.acceptsdk_progress__sucesful : R.string.acceptsdk_progress__declined));
                disablePaymentControls();
            }
        });
    }

    /**
     * Enables the Initiate button and restores R.color.buttoncolor, undoing the greying done on
     * tap. It touches views, so callers run it on the UI thread.
     */
    protected void disablePaymentControls() {
        initButton.setEnabled(true);
        initButton.setBackgroundColor(
                initButton.getContext().getResources().getColor(R.color.buttoncolor));
    }

    private void enableSignatureControllButtons(final Integer... ids) {
        final List<Integer> idsList = Arrays.asList(ids);

        runOnUiThreadIfNotDestroyed(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    /**
     * Configures AcceptSDK with the client credentials and server URL from the credentials
     * response. It loads the extensions with the contactless flag, fixes the currency to INR and
     * sets the preferred timeout to 15. An existing session is refreshed, and a failed refresh
     * logs out and ends with sessionError.
     */
    private void InitiateBijlipayConfig() {
        try {
            AcceptSDK.init(getContext(), clientID, clientSecret, apiPath);
            AcceptSDK.loadExtensions(getContext(), null, contactless, false);
            AcceptSDK.setCurrency(CurrencyCode.INR.name());
            AcceptSDK.setPrefTimeout(15);
            if (AcceptSDK.isLoggedIn()) {
                AcceptSDK.sessionRefresh(new OnRequestFinishedListener<HashMap<String, String>>() {
                    @Override
                    public void onRequestFinished(ApiResult apiResult, HashMap<String, String> result) {

                        if (!apiResult.isSuccess()) {
                            // There was some error with SessionRefresh
                            sendLogoutIntentAndGoLogin();
                        }
                    }
                });
            }
            intiflag = "C";
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
        }

    }

    public String getErrorMessage() {
        return errorMessage;
    }


    /**
     * Posts view work to the activity's UI thread and drops it once the fragment has no activity
     * or isDestroyed is set. If posting throws, code 2 is reported and the host activity closed,
     * but only when PaymentOptionIntent's instance exists.
     */
    protected void runOnUiThreadIfNotDestroyed(Runnable runnable) {
        try {
            if (getActivity() != null && !isDestroyed)
                this.getActivity().runOnUiThread(runnable);
        } catch (Exception e) {
            e.printStackTrace();
            if (PaymentOptionIntent.getInstace() != null) {
                Intent retrn = new Intent();
                LannoNexSdk.onPaymentResponse(0, 2, retrn);
                PaymentOptionIntent.getInstace().CloseActivity();
            }


        }
    }

    /**
     * Each message also goes to PaymentOptionIntent.getInstace().setTranState, with the time it
     * was shown, before the status TextView is updated on the UI thread.
     */
    protected void showProgress(final String message, boolean showProgress) {
        startDatetime = new Date();
        PaymentOptionIntent.getInstace().setTranState(message,startDatetime);
        runOnUiThreadIfNotDestroyed(new Runnable() {
            // interaction with terminal - and with fragments View elements
            @Override
            public void run() {
                ((TextView) view.findViewById(R.id.status)).setText(message);
            }
        });
    }

    /**
     * Called when a session refresh fails: the AcceptSDK session is dropped and the host receives
     * code 6.
     */
    public void sendLogoutIntentAndGoLogin() {
        AcceptSDK.logout();
        sessionError();
    }

    /**
     * Looks up paired terminals through a separate AcceptThyronPaymentFlowController, and accepts
     * exactly one. The second hyphen-separated part of its display name becomes deviceSrNo:
     * ABC-0042 gives 0042, and A-B-C gives B. No terminal, or more than one, reports code 4 and
     * closes the host activity.
     */
    private void DiscoverDevices() {

        try {
            AcceptThyronPaymentFlowController controller = new AcceptThyronPaymentFlowController();
            controller.discoverDevices(getContext(), new PaymentFlowController.SpireDiscoverDelegate() {
                @Override
                public void onDiscoveryError(PaymentFlowController.DiscoveryError discoveryError, String s) {
                    showProgress("Check bluetooth settings and enable bluetooth: ", false);
                }

                @Override
                public void onDiscoveredDevices(List<Device> list, final PaymentFlowController.SelectDeviceDelegate selectDeviceDelegate) {

                    if (list == null || list.isEmpty() || list.size() == 0)  {
                        showProgress("Settings: list of bounded devices empty, please pair terminal before.", false);

                        Toast.makeText(getContext(),"Settings: list of bounded devices empty, please pair terminal before.",Toast.LENGTH_LONG).show();

                        Intent retrn = new Intent();

                        LannoNexSdk.onPaymentResponse(0, 4, retrn);
                        if (PaymentOptionIntent.getInstace() != null) {
                            PaymentOptionIntent.getInstace().CloseActivity();
                        }

                    } else if (list.size() == 1) {// use only one device at a time
                        System.out.println("Device Id==" + list.get(0));

                        currentUsedDevice = list.get(0);
                        String[] arr = (currentUsedDevice.displayName).split("-");
                        // The serial must be set before InitalizeBijlipay, because the credentials
                        // request sends it and the login decision compares it.
                        deviceSrNo = arr[1];
                        showProgress("Settings: one device detected.", false);
                        // The credentials request is only queued here and answers later, so the
                        // device is selected before that reply arrives.
                        InitalizeBijlipay();
                        selectDeviceDelegate.onDeviceSelected(list.get(0));
                    } else {
                        // Several paired terminals: none is chosen, the agent keeps one paired
                        showProgress("Settings: more than one terminal paired, please keep only one paired.", false);
                        Intent retrn = new Intent();
                        LannoNexSdk.onPaymentResponse(0, 4, retrn);
                        if (PaymentOptionIntent.getInstace() != null) {
                            PaymentOptionIntent.getInstace().CloseActivity();
                        }
                    }
                }
            });
        } catch (Exception e) {
            Intent retrn = new Intent();

            LannoNexSdk.onPaymentResponse(0, 2, retrn);
            if (PaymentOptionIntent.getInstace() != null) {
                PaymentOptionIntent.getInstace().CloseActivity();
            }
        }
    }

    private void showSignatureSection() {
        runOnUiThreadIfNotDestroyed(new Runnable() {
            @Override
            public void run() {
                view.findViewById(R.id.progress_section).setVisibility(View.GONE);
                view.findViewById(R.id.signature_section).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reports code 6 to the host and closes the host activity if its instance exists. Used for
     * server code 201, for a 403 when transFrom is "App", and after a failed session refresh.
     */
    private void sessionError() {
        Intent retrn = new Intent();

        LannoNexSdk.onPaymentResponse(0, 6, retrn);
        if (PaymentOptionIntent.getInstace() != null) {
            PaymentOptionIntent.getInstace().CloseActivity();
        }

    }

    /**
     * Reverses the payment when AcceptSDK marks it reversible, or otherwise refunds it when it is
     * refundable. A payment that is neither, a null response or an error response ends with
     * nothing reported and the markers unchanged.
     */
    public class ReverseOrRefundAsyncTask extends AsyncTask<Void, Void, AcceptBackendService.Response> {

        private final Payment payment;

        public ReverseOrRefundAsyncTask(Payment payment) {
            this.payment = payment;
        }

        /**
         * Runs off the UI thread, because the AcceptSDK reverse and refund calls block until they
         * return the backend response.
         */
        @Override
        protected AcceptBackendService.Response doInBackground(Void... params) {
            if (payment.isReversible()) {
                return AcceptSDK.reverseTransaction(payment.getTransactionId());
            } else if (payment.isRefundable()) {
                return AcceptSDK.refundTransaction(payment.getTransactionId());
            }
            return null;
        }

        @Override
        protected void onPostExecute(final AcceptBackendService.Response response) {
            // On a null or failed response the markers stay as they were, so recovery on the next
            // run meets the same payment again.
            if (response == null || response.hasError()) return;

            AcceptTransaction transaction = (AcceptTransaction) response.getBody();
            // After a reversal or a refund the markers are cleared. During recovery the agent is
            // told of a reversal in a dialog; during a live payment the host receives returnCode
            // "039" and the activity finishes.
            if (transaction.status == AcceptTransaction.Status.reversed) {
                payment.setStatusToReversed();
                if (getActivity() != null) {
                    MarkTransProgress(null);
                    MarkTransState(null);
                    if ("True".equals(checkForLastTrans)) {
                        ShowAgentReverseMsg();
                    } else {
                        SendResponseToApp("039", "Transaction Reversed");

                    }

                }
            } else if (transaction.status == AcceptTransaction.Status.refunded) {
                // During recovery a refund clears the markers without a dialog to the agent,
                // unlike a reversal.
                payment.setStatusToRefunded();
                if (getActivity() != null) {
                    MarkTransProgress(null);
                    MarkTransState(null);
                    if (!"True".equals(checkForLastTrans)) {
                        SendResponseToApp("039", "Transaction Refunded");
                    }
                }
            }
        }
    }

    /**
     * Tells the agent that the stored AWB's payment was reversed; Ok restores the ready message.
     */
    private void ShowAgentReverseMsg() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (dialog != null) {
                            showProgress("Press Initiate Transaction", false);
                            dialog.dismiss();
                        }
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("We have reverse last Transaction  for AwbNumber " + lastAmbNo).setPositiveButton("Ok", dialogClickListener).show();


    }

    /**
     * Reports the given returnCode and description with result code -1, cancels any running
     * terminal flow, then finishes the activity. The host result is sent even when the activity is
     * already gone.
     */
    private void SendResponseToApp(String code, String desp) {
        Intent intent = new Intent();
        intent.putExtra("description", desp);
        intent.putExtra("returnCode", code);
        LannoNexSdk.onPaymentResponse(0, -1, intent);
        if (paymentFlowController != null) {
            paymentFlowController.cancelPaymentFlow();
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

   @Override
    public void onDestroy () {
    super.onDestroy();
    if (AcceptSDK.isLoggedIn()) {

        isDestroyed = true;
        paymentFlowController.cancelPaymentFlow();

    }
}
}
