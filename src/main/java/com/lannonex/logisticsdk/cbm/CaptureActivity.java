/*
 * Runs a two-step exchange with an installed fingerprint RD service, then a payment request to a
 * server. A click on the capture button looks for an activity that answers the INFO action. Its
 * reply fills a BiometricComponent with device fields and, when the service reports Ready, starts
 * a CAPTURE request. The capture reply adds the PID block, session key, HMAC and certificate
 * field, and SendAadharDetails wraps these with stored auth values into a JSON POST. The request
 * codes send both replies through onActivityResult, so capture() must create the shared
 * biometricComponent before either reply arrives. Each server outcome goes to
 * LannoNexSdk.onPaymentResponse as a numeric code before the host activity is finished.
 */
package com.lannonex.logisticsdk.cbm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lannonex.logisticsdk.DBHelper;
import com.lannonex.logisticsdk.LannoNexSdk;
import com.lannonex.logisticsdk.PaymentOptionIntent;
import com.lannonex.logisticsdk.R;
import com.lannonex.logisticsdk.Settings;
import com.lannonex.logisticsdk.Utility;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that runs one Aadhaar fingerprint payment. It asks the RD service for device info, then
 * requests a capture, posts the result to the payment server, reports the outcome through
 * LannoNexSdk.onPaymentResponse and finishes the host activity.
 */
public class CaptureActivity extends Fragment implements View.OnClickListener {

    private Button btnCapture;
    private ImageView imgFP;

    String dpId = "";
    String rdsId = "";
    String rdsVer = "";
    String dc = "";
    String mi = "";
    String mc = "";

    Handler mHandler;
    private TextView lblResponse;
    public static byte[] isoTemplate = null;
    SharedPreferences sPref;
    Toast tost;
    String amnt = "";
    String name = "";
    String uid = "";
    String fCount = "";
    String fType = "";
    String format = "";
    String timeout = "";

    String serviceChargeAmt = "";
    /**
     * Request code 0 marks the device-info reply in onActivityResult, and CAPTURE_REQUEST (1)
     * marks the capture reply, so the two values must differ for the dispatch to work.
     */
    private int INFO_REQUEST = 0;
    RDServiceInfo rdServiceInfo = null;
    private int CAPTURE_REQUEST = 1;
    /**
     * Always the inverse of the button's enabled state, because setButtonEnabled is the only place
     * that writes it: true while a capture or payment is in progress.
     */
    boolean isWorking;
    /**
     * Intent extra keys of the RD service exchange: device info and service info come back from
     * INFO, PID_OPTIONS goes out with CAPTURE, and PID_DATA comes back from CAPTURE.
     */
    private String DeviceINFO_KEY = "DEVICE_INFO";
    private String RD_SERVICE_INFO = "RD_SERVICE_INFO";
    private String PID_DATA = "PID_DATA";
    private String PID_OPTIONS = "PID_OPTIONS";
    private byte[] isoTemplateAttempt1 = null;
    private byte[] isoTemplateAttempt2 = null;
    String iinCode = "";
    String merchantId = "";
    String txnStatus = "";
    ProgressDialog dialog;
    String bankId = "";
    List biometrics = new ArrayList();

    private byte[] raw;

    String awbNumber = "";
    String invoiceNo = "";
    String customerEmailID = "";
    String secureToken = "";
    String currencyCode = "";
    String deviceID = "";
    String addlParam1, addlParam2;
    String cutomerMobileNo = "";
    String mobileNo = "";
    String adharcertificate = "";
    /**
     * The "AppSdk" preferences, opened in onCreateView. SendAadharDetails reads the merchant,
     * certificate, token and user values from here, so onCreateView must have run first.
     */
    SharedPreferences sharedPreference;
    SharedPreferences.Editor editor;

    /**
     * Created fresh in capture() for each attempt, filled by both replies in onActivityResult and
     * read by SendAadharDetails. It stays null until a click finds an RD service.
     */
    BiometricComponent biometricComponent = null;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        sharedPreference = getActivity().getSharedPreferences("AppSdk", Context.MODE_PRIVATE);
        // Default capture settings: one finger, format 0 and a timeout value of 18000, copied into
        // the FormXML request builder.
        fCount = "1";
        format = "0";
        timeout = "18000";
        // Spinner shown while the payment POST is in flight. Touching outside cannot dismiss it,
        // so it closes only when a response callback dismisses it.
        dialog = new ProgressDialog(this.getContext());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);

        View view = inflater.inflate(R.layout.cbm_activity_capture, container, false);

        // Each argument is copied only when present. A missing key leaves its field at the
        // empty-string default, except addlParam1 and addlParam2, which stay null.
        Bundle bundle = getArguments();
        String path = "/sdcard/Test/";
        if (bundle != null) {
            if (bundle.getString("Amount") != null) {
                TextView amt = view.findViewById(R.id.aadharamt);
                System.out.println("Amount==" + bundle.getString("Amount"));
                amnt = bundle.getString("Amount");
                amt.setText(amnt);
            }


            if (bundle.getString("Name") != null) {
                TextView custName = view.findViewById(R.id.CNameId);
                name = bundle.getString("Name");
                custName.setText(name);
            }
            if (bundle.getString("Uid") != null) {
                TextView aadharNo = view.findViewById(R.id.aadharNoId);
                uid = bundle.getString("Uid");
                aadharNo.setText(uid);
            }
            if (bundle.getString("merchantId") != null) {
                merchantId = bundle.getString("merchantId");
            }
            if (bundle.getString("mobileNo") != null) {
                mobileNo = bundle.getString("mobileNo");
            }
            if (bundle.getString("bankId") != null) {
                bankId = bundle.getString("bankId");
            }
            if (bundle.getString("customerEmailID") != null) {
                customerEmailID = bundle.getString("customerEmailID");
            }
            if (bundle.getString("awbNumber") != null) {
                awbNumber = bundle.getString("awbNumber");
            }
            if (bundle.getString("invoiceNo") != null) {
                invoiceNo = bundle.getString("invoiceNo");
            }
            if (bundle.getString("secureToken") != null) {
                secureToken = bundle.getString("secureToken");
            }
            if (bundle.getString("currencyCode") != null) {
                currencyCode = bundle.getString("currencyCode");
            }
            if (bundle.getString("deviceID") != null) {
                deviceID = bundle.getString("deviceID");
            }
            if (bundle.getString("addlParam1") != null) {
                addlParam1 = bundle.getString("addlParam1");
            }
            if (bundle.getString("addlParam2") != null) {
                addlParam2 = bundle.getString("addlParam2");
            }
            if (bundle.getString("awbNumber") != null) {
                awbNumber = bundle.getString("awbNumber");
            }
            if (bundle.getString("customerMobileNo") != null) {
                cutomerMobileNo = bundle.getString("customerMobileNo");

            }if (bundle.getString("serviceChargeAmt") != null) {
                serviceChargeAmt = bundle.getString("serviceChargeAmt");

            }
            // The bankId argument also becomes iinCode, which is sent as the bankiin field of the
            // payment payload.
            if (bundle.getString("bankId") != null) {
                iinCode = bundle.getString("bankId");
            }
            System.out.println("Customer mobile in capture Activity 1=" + cutomerMobileNo);
        }


        initGUI(view);
        return view;
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy(); // Always call the superclass

        // Cancels any toast still showing so it does not outlive the fragment.
        if (tost != null)
            tost.cancel();


    }

    @Override
    public void onClick(View view) {
        // The button is disabled before capture starts. If no RD service app is installed,
        // capture() says so and enables the button again.
        if (view.equals(btnCapture)) {
            setButtonEnabled(false);
            capture();
        }
    }

    /**
     * Binds the views each time a view is created. btnCapture must be set here before
     * setButtonEnabled is called, because that method uses it without a check.
     */
    private void initGUI(View view) {
        btnCapture = view.findViewById(R.id.btnCapture);
        btnCapture.setOnClickListener(this);
        lblResponse = view.findViewById(R.id.txtResponse);
        imgFP = view.findViewById(R.id.imgFP);
        initFP();
    }

    public void initFP() {


    }


    /**
     * Checks whether any activity answers the RD service INFO action before starting one. An empty
     * or null list means no installed app can handle the request. On a match, a new
     * BiometricComponent replaces any earlier one, and the reply comes back to onActivityResult
     * under INFO_REQUEST.
     */
    private void capture() {
        Intent sendIntent = new Intent();
        sendIntent.setAction("in.gov.uidai.rdservice.fp.INFO");
        PackageManager manager = this.getContext().getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(sendIntent, 0);
        if (infos != null && infos.size() > 0) {
            biometricComponent = new BiometricComponent();
            startActivityForResult(sendIntent, INFO_REQUEST);
        } else {
            lblResponse.setText("RD Service not installed");
            setButtonEnabled(true);
        }
    }

    /**
     * Dispatches the two RD service replies. Any exception, including one from a null data intent
     * on a cancelled request, is printed and the button is enabled again, so the user can retry.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SplitXML split = new SplitXML();
        String path = "/Test/";
        try {
            if (requestCode == INFO_REQUEST) {
                Bundle bundle = data.getExtras();
                String dnc = data.getStringExtra("DNC");
                String dnr = data.getStringExtra("DNR");
                String strDeviceInfo = data.getStringExtra(DeviceINFO_KEY);
                // The DEVICE_INFO XML is parsed and its fields are copied onto biometricComponent
                // before the service status is checked, so they are set even when the device turns
                // out not to be Ready.
                DeviceInfo deviceInfo = split.SplitDeviceInfo(this.getContext(), strDeviceInfo);

                biometricComponent.setDc(deviceInfo.dc);
                biometricComponent.setDpId(deviceInfo.dpId);
                biometricComponent.setMc(deviceInfo.mc);
                biometricComponent.setMi(deviceInfo.mi);
                biometricComponent.setRdsId(deviceInfo.rdsId);
                biometricComponent.setRdsVer(deviceInfo.rdsVer);

                String strRDServiceInfo = "";
                strRDServiceInfo = data.getStringExtra(RD_SERVICE_INFO);
                // A null extra and an empty string are treated the same: both lead to the "RD
                // Service information empty" branch below.
                if (strRDServiceInfo != null && !strRDServiceInfo.isEmpty()) {
                    rdServiceInfo = new SplitXML().SplitRDServiceInfo(strRDServiceInfo);
                    if (rdServiceInfo != null) {
                        // Only a status of Ready, compared without regard to case, leads to a
                        // capture. Any other status shows "Device not Ready" and enables the
                        // button again for a retry.
                        if (rdServiceInfo.status.equalsIgnoreCase("Ready")) {
                            FormXML formXML = new FormXML();
                            formXML.fCount = fCount;
                            formXML.format = format;
                            formXML.timeout = timeout;
                            String piddata = formXML.formCaptureRequestXML();
                            // The capture starts only when the builder returns non-empty options.
                            // The options string actually sent is the fixed XML chosen below by
                            // the sale base URL.
                            if (piddata != null && !piddata.isEmpty()) {
                                // Production gateway captures with env "P", every other one with "PP"
                                if(Settings.getSettings().getSaleBaseUrl().equals("https://gateway.example/")) {
                                    piddata = "<PidOptions ver=\"1.0\">  \n" +
                                            "<Opts env=\"P\" fCount=\"1\" fType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"30000\"/>\n" +
                                            "<Demo></Demo>\n" +
                                            "<CustOpts></CustOpts>\n" +
                                            "</PidOptions>";
                                }else {
                                    piddata = "<PidOptions ver=\"1.0\">  \n" +
                                            "<Opts env=\"PP\" fCount=\"1\" fType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"30000\"/>\n" +
                                            "<Demo></Demo>\n" +
                                            "<CustOpts></CustOpts>\n" +
                                            "</PidOptions>";
                                }
                                // The CAPTURE intent carries the options under PID_OPTIONS, and
                                // its reply returns to this method under CAPTURE_REQUEST.
                                Intent sendIntent = new Intent();
                                sendIntent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                sendIntent.putExtra(PID_OPTIONS, piddata);
                                startActivityForResult(sendIntent, CAPTURE_REQUEST);
                            }
                        } else {
                            lblResponse.setText("Device not Ready");
                            setButtonEnabled(true);
                        }
                    }
                } else {
                    // Reached when the INFO reply has no RD_SERVICE_INFO extra or it is empty. The
                    // button is enabled again so the user can retry.
                    lblResponse.setText("RD Service information empty");
                    setButtonEnabled(true);
                }
            } else if (requestCode == CAPTURE_REQUEST) {
                // The PID_DATA XML is split into its parts. Each part is stored on the component
                // that already holds the device fields from the INFO reply, and the combined
                // component is then sent to the server.
                String CapturedFingerprintXML = data.getStringExtra(PID_DATA);
                CaptureResponse captureResponse = split.SplitCaptureResponse(CapturedFingerprintXML);
                biometricComponent.setHMacData(captureResponse.hmac);
                biometricComponent.setSessionKey(captureResponse.sessionKey);
                biometricComponent.setPIDData(captureResponse.Piddata);
                biometricComponent.setCertExpiryDate(captureResponse.ci);
                SendAadharDetails(biometricComponent);


            }

        } catch (Exception e) {
            e.printStackTrace();
            setButtonEnabled(true);
        }

    }

    /**
     * Keeps isWorking and the button in step. Passing false both disables the button and marks
     * work in progress.
     */
    public void setButtonEnabled(boolean enabled) {
        isWorking = !enabled;
        btnCapture.setEnabled(enabled);
    }

    /**
     * Every item falls through to the default branch, which reports the selection as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {


            default:
                return true;
        }
    }


    private void StroreTransaction() {
        Map<String, String> paramsDataBaseMap = new HashMap<String, String>();
        paramsDataBaseMap.put("responseCode", "");
        paramsDataBaseMap.put("respDescription", "");
        paramsDataBaseMap.put("merchantId", merchantId);
        paramsDataBaseMap.put("merchantTxnNo", awbNumber);
        paramsDataBaseMap.put("txnStatus", "REQ");
        paramsDataBaseMap.put("txnID", "");
        paramsDataBaseMap.put("authID", "");
        paramsDataBaseMap.put("paymentDateTime", "");
        paramsDataBaseMap.put("paymentID", "");
        paramsDataBaseMap.put("addlParam1", "");
        paramsDataBaseMap.put("insertDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        if (invoiceNo != null && !invoiceNo.equals(""))
            paramsDataBaseMap.put("invoiceNo", invoiceNo);
        paramsDataBaseMap.put("amount", amnt);

    }

    /**
     * Builds an HMAC input by joining the non-empty values of paramsMap in the TreeMap's ascending
     * key order, with no separator. For example, {amount=10, currency=356, note=""} gives "10356",
     * because the empty note is skipped. The input is saved under hashInput in the AppSdk
     * preferences with a synchronous commit. It is then passed with secureToken to
     * Utility.generateHMAC, whose result is returned.
     */
    public String prepareSecureHash(String secureToken, TreeMap<String, String> paramsMap) {
        String hashInput = "";
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                hashInput = hashInput + entry.getValue();
            }
        }

        System.out.println("hashInput > " + hashInput);
        SharedPreferences sharedPreference = getActivity().getSharedPreferences("AppSdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putString("hashInput", hashInput).commit();

        String secureHash = Utility.generateHMAC(hashInput, secureToken);

        return secureHash;
    }

    /**
     * Builds the body as {requestData: {authHeader, payload}}. The header holds the user ID,
     * merchant ID, JWT and request time from preferences. The payload holds the transaction,
     * Aadhaar and biometric fields. A preference value missing from storage reads as null, and
     * org.json's put with a null value leaves that key out, so such fields are absent from the
     * body.
     */
    private void SendAadharDetails(BiometricComponent biometricComponent) {
        // This local merchantId hides the field taken from the arguments, so the header carries
        // the stored mid value.
        String merchantId = sharedPreference.getString("mid", null);
        String aadhaarCertificateID = sharedPreference.getString("aadhaarCertificateID", null);
        String token = sharedPreference.getString("jwtTokenNew", null);
        String userId = sharedPreference.getString("sdkuserId", null);

        JSONObject jsonObjectHeader = new JSONObject();
        JSONObject jsonObjectBody = new JSONObject();
        JSONObject jsonP = new JSONObject();
        JSONObject jsonReq = new JSONObject();
        try {
            jsonObjectHeader.put("userID", userId);
            jsonObjectHeader.put("parentMID", merchantId);
            // A Date is not a JSON type, so org.json writes it as the quoted text of its toString
            // form.
            jsonObjectHeader.put("requestedAt", new Date());
            jsonObjectHeader.put("jwtToken", token);


            jsonObjectBody.put("awbNumber", awbNumber);
            jsonObjectBody.put("uID", uid);
            jsonObjectBody.put("bankiin", iinCode);
            jsonObjectBody.put("pidFormatType", "X");
            jsonObjectBody.put("imageType", "FMR");
            jsonObjectBody.put("aadhaarCertificateID", aadhaarCertificateID);
            jsonObjectBody.put("pidData", biometricComponent.getPIDData());
            jsonObjectBody.put("sessionKey", biometricComponent.getSessionKey());
            jsonObjectBody.put("hmac", biometricComponent.getHMacData());
            jsonObjectBody.put("dpId", biometricComponent.getDpId());
            jsonObjectBody.put("rdsVer", biometricComponent.getRdsVer());
            jsonObjectBody.put("rdsId", biometricComponent.getRdsId());
            jsonObjectBody.put("dc", biometricComponent.getDc());
            jsonObjectBody.put("mi", biometricComponent.getMi());
            jsonObjectBody.put("mc", biometricComponent.getMc());
            jsonObjectBody.put("aadhaarCertificateID", biometricComponent.getCertExpiryDate());

            jsonP.put("authHeader", jsonObjectHeader);
            jsonP.put("payload", jsonObjectBody);
            jsonReq.put("requestData", jsonP);

            // The JSON text is encoded as UTF-8 bytes. If encoding throws, the catch below prints
            // it before the dialog is shown or any request is sent.
            ByteArrayEntity entity = new ByteArrayEntity(jsonReq.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));

            // Shown just before the POST. Each response callback dismisses it first.
            dialog.show();

            Context context = this.getContext();

            AsyncHttpClient client = new AsyncHttpClient();
            // Equals 120000 ms and is used for the connect and socket timeouts.
            final int DEFAULT_TIMEOUT = 2 * 60 * 1000;
            client.setConnectTimeout(DEFAULT_TIMEOUT);
            // Allows one retry, after the client's usual short pause.
            client.setMaxRetriesAndTimeout(1, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
            client.setTimeout(DEFAULT_TIMEOUT);

            // Sends the POST to the address from Settings. The handler is created on the main
            // thread, so by default its callbacks run there and can touch the dialog and the
            // activity.
            client.post(context, Settings.getSettings().getAadhaarPaymentIp(), entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {

                    // Success here only means the call returned a JSON object. Whether the payment
                    // went through depends on respHeader.responseCode.
                    dialog.dismiss();
                    int status = 0;
                    String amountPaid = "";
                    String rescode = "";
                    String responseCode = "";
                    String merchantTxnNo = "";
                    String paymentDateTime = "";
                    String paymentID = "";
                    String description = "";
                    try {
                        // A missing respHeader, responseCode or respBody throws JSONException,
                        // which the outer catch reports as code 2.
                        status = responseBody.getJSONObject("respHeader").getInt("responseCode");
                        JSONObject resp = responseBody.getJSONObject("respBody");
                        // Any other responseCode is a refusal, reported as code 4.
                        if (status == 200) {
                            try {
                                Map<String, Object> resultMap = new HashMap<String, Object>();
                                // Each top-level key of respBody becomes a string extra, so nested
                                // objects or arrays arrive as their String.valueOf text.
                                resultMap = Utility.toMap(resp);
                                Intent intent = new Intent();
                                Iterator it = resultMap.keySet().iterator();
                                //Iterate through map to iterate through key-value pair
                                while (it.hasNext()) {
                                    Object key = it.next();
                                    intent.putExtra(String.valueOf(key), String.valueOf(resultMap.get(key)));
                                }
                                // Code -1 reports success. The access token is then refreshed from
                                // the response headers, and the activity is finished.
                                LannoNexSdk.onPaymentResponse(0, -1, intent);
                                Utility.updateAccessToken(getContext().getSharedPreferences("AppSdk", Context.MODE_PRIVATE), headers);
                                getActivity().finish();
                            } catch (Exception e) {
                                // Any exception in this block reports code 2 with an empty intent
                                // and finishes the activity.
                                Intent intent = new Intent();
                                LannoNexSdk.onPaymentResponse(0, 2, intent);
                                handleHttpError(statusCode);
                                getActivity().finish();
                            }
                        } else {
                            // A refusal still carries every respBody field as a string extra, so
                            // the caller receives whatever the server returned with it.
                            Intent intent = new Intent();
                            for (Map.Entry<String, Object> entry : Utility.toMap(resp).entrySet()) {
                                intent.putExtra(entry.getKey(), String.valueOf(entry.getValue()));
                            }
                            LannoNexSdk.onPaymentResponse(0, 4, intent);
                            getActivity().finish();
                        }
                    } catch (JSONException je) {
                        Intent intent = new Intent();
                        LannoNexSdk.onPaymentResponse(0, 2, intent);
                        handleHttpError(statusCode);
                        getActivity().finish();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                    dialog.dismiss();
                    // Hide Progress Dialog
                    super.onFailure(statusCode, headers, e, errorResponse);
                    handleHttpError(statusCode);
                    Intent retrn = new Intent();
                    LannoNexSdk.onPaymentResponse(0, 3, retrn);
                    handleHttpError(statusCode);
                    getActivity().finish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    // Hide Progress Dialog
                    dialog.dismiss();
                    super.onFailure(statusCode, headers, responseString, throwable);
                    handleHttpError(statusCode);
                    Intent retrn = new Intent();
                    LannoNexSdk.onPaymentResponse(0, 3, retrn);
                    handleHttpError(statusCode);
                    getActivity().finish();
                }
            });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports code 6 with an empty intent, then closes the payment screen through the
     * PaymentOptionIntent instance.
     */
    private void sessionEror() {
        Intent retrn = new Intent();
        LannoNexSdk.onPaymentResponse(0, 6, retrn);
        PaymentOptionIntent.getInstace().CloseActivity();

    }

    /**
     * Passes the server reply fields to DBHelper. Any exception from the database update is
     * printed and ignored, so the caller carries on.
     */
    private void UpdateTransctionWithServerResp(String txnId, String responceCode, String txnStatus, String description,
                                                String merchantTxnNo, String paymentId, String paymentDateTime) {
        DBHelper dbHelper = new DBHelper(this.getContext());
        try {
            dbHelper.UpdateTransctionWithServerRespAadhaar(txnId, responceCode, txnStatus, description,
                    merchantTxnNo, paymentId, paymentDateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    private void handleHttpError(int statusCode) {
    }
}
