/*
 * The card sale runs as a chain of callbacks that share this fragment's fields. onCreateView asks
 * the MSWisepadView activity for device info. The activity's answer arrives in setDeviceInfo,
 * which requests the credentials once. Their answer fills the merchant fields and shows Initiate,
 * and a click starts the card check. The activity then calls processCardSaleOnline, and the sale's
 * observer fills the trans* fields before updateServer reports them. If that report fails after an
 * approval, checkStatus asks for the order's status before finish returns the result.
 */
package com.lannonex.logisticsdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lannonex.logisticsdk.Mswipe.DeviceInfoActivity;
import com.lannonex.logisticsdk.Mswipe.MSWisepadView;
import com.lannonex.logisticsdk.Mswipe.MswipeWisepadView;
import com.mswipetech.wisepad.sdk.device.MSWisepadDeviceController;
import com.mswipetech.wisepad.sdk.device.WisePadConnection;

import java.util.Hashtable;
import java.util.Map;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Card payment screen for the Mswipe WisePad reader, the twin of EzeTapFragment. It asks the
 * reader for its device info, fetches the terminal credentials and charges for the AWB with the
 * reader's serial number, starts the card check on Initiate, shows the
 * reader's states, runs the online sale of the card read, reports the outcome to the server and
 * returns it through LannoNexSdk.onPaymentResponse. It runs inside a MSWisepadView activity,
 * which owns the reader service.
 */
public class MswipeFragment extends Fragment {
    View view;
    Button initButton;
    SharedPreferences sharedpreferences;
    String amnt, awbNumber, transFrom, addlParam1, addlParam2;
    /**
     * deviceID goes into the authHeader of each of this screen's requests.
     */
    String merchantId = "", mobileNo = "", deviceID = "";
    /**
     * Empty until getCredentials succeeds. Initiate stays hidden until then, so a sale never
     * starts with these defaults from the screen.
     */
    String merchantTxnNo = "", userName = "", password = "", txnCharges = "", txnTotalAmt = "", requestId = "";
    /**
     * Filled by the sale observer. A transRespCode of "0000" marks an approval, which
     * updateServer's error path relies on.
     */
    String transRespCode = "", transDesc = "", transAuthCode = "", transRrn = "", transId = "", additionalInfo = "";
    /**
     * Empty until the reader reports, so a credentials request made without a report sends
     * deviceSrNo "".
     */
    Hashtable<String, String> deviceInfo = new Hashtable<String, String>();
    /**
     * Keeps a second device-info report from requesting a second set of credentials.
     */
    boolean credentialsAsked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // PaymentOptionsFragment opens this screen only inside an MSWisepadView activity, because
        // both casts in this method need one.
        view = inflater.inflate(R.layout.card_frag_layout, container, false);
        sharedpreferences = getActivity().getSharedPreferences("AppSdk", Context.MODE_PRIVATE);
        initButton = view.findViewById(R.id.msinitransId);
        // The Initiate button and the charge rows stay hidden until the credentials arrive.
        initButton.setVisibility(View.INVISIBLE);
        view.findViewById(R.id.msserviceRowId).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.mstotamountrowId).setVisibility(View.INVISIBLE);
        Bundle bundle = getArguments();
        // For example, "150" becomes "150.00"; Locale.US keeps the decimal point. A missing or
        // non-numeric Amount throws here.
        amnt = String.format(Locale.US, "%.2f", Double.parseDouble(bundle.getString("Amount")));
        ((TextView) view.findViewById(R.id.transamt)).setText(amnt);
        merchantId = bundle.getString("merchantId", "");
        awbNumber = bundle.getString("awbNumber");
        mobileNo = bundle.getString("mobileNo", "");
        deviceID = bundle.getString("deviceID", "");
        transFrom = bundle.getString("TransFrom");
        addlParam1 = bundle.getString("addlParam1");
        // A stored "posopt" wins. The addlParam2 argument is used only when no terminal was ever
        // stored.
        addlParam2 = sharedpreferences.getString("posopt", bundle.getString("addlParam2"));
        initButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reader is reconnected with the card check as its automatic first step.
                showProgress("Insert or swipe card\u2026", false);
                ((MSWisepadView) getActivity()).processDeviceConnetionWithAutoInitiation(MSWisepadView.AutoInitiationDevice.CHECKCARD);
            }
        });
        ((MSWisepadView) getActivity()).processDeviceConnetionWithAutoInitiation(MSWisepadView.AutoInitiationDevice.DEVICE_INFO);
        // Before the view is returned, the reader has been asked for its device info. Its answer
        // reaches setDeviceInfo.
        return view;
    }

    private void getCredentials() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("awbNumber", awbNumber);
            payload.put("mobileNo", mobileNo);
            // Sends the reader's serial number, or "" when the device info did not include one.
            payload.put("deviceSrNo", deviceInfo.containsKey("serialNumber") ? deviceInfo.get("serialNumber") : "");
            payload.put("addlParam1", addlParam1);
            payload.put("addlParam2", addlParam2);
        } catch (Exception e) {
        }
        showProgress("Please Wait!!", false);
        PaymentOptionsFragment.post(getContext(), sharedpreferences, deviceID, Settings.getSettings().getGetBijliPayCredentials(), payload,
                new PaymentOptionsFragment.Answer() {
                    @Override
                    public void onBody(JSONObject body) throws Exception {
                        // A missing key makes getString throw. post catches the throw and reports
                        // status 2, which closes the screen.
                        merchantTxnNo = body.getString("merchantTxnNo");
                        userName = body.getString("userName");
                        password = body.getString("userPassword");
                        txnCharges = body.getString("txnCharges");
                        txnTotalAmt = body.getString("totalAmount");
                        requestId = body.getString("requestID");
                        // Only the exact text "0" hides the charge rows. For example, "0.00" or
                        // "5.00" shows them together with the total.
                        if (!"0".equals(txnCharges)) {
                            ((TextView) view.findViewById(R.id.msservicechargeamt)).setText(txnCharges);
                            ((TextView) view.findViewById(R.id.mstotalamt)).setText(txnTotalAmt);
                            view.findViewById(R.id.msserviceRowId).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.mstotamountrowId).setVisibility(View.VISIBLE);
                        }
                        // From here on, Initiate can start the card check with the credentials now
                        // stored.
                        initButton.setVisibility(View.VISIBLE);
                        showProgress("Press Initiate Transaction", false);
                    }

                    @Override
                    public void onError(int status) {
                        // For example, a session error (status 6) ends the payment at once with an
                        // empty intent.
                        finish(status, new Intent());
                    }
                });
    }

    /** Called by the reader activity once a chip card was read: authorises it online. */
    public void processCardSaleOnline() {
        // Sends the credentials, total and merchantTxnNo stored by getCredentials. Before those
        // arrive, only the empty defaults would be sent.
        showProgress("Processing\u2026", false);
        ((DeviceInfoActivity) getActivity()).processCardSaleOnline(userName, password, txnTotalAmt, "0.00", mobileNo,
                merchantTxnNo, "", "", false, false, "", 0f, 0f, merchantTxnNo, awbNumber,
                "", "", "", "", "", "", "", "", new MSWisepadControllerResponseListenerObserver());
    }

    /** Receives the result of the online card sale. */
    public class MSWisepadControllerResponseListenerObserver implements MSWisepadDeviceController.CardSaleResponseListener {
        @Override
        public void onCardSaleResponse(boolean approved, Hashtable<String, String> result) {
            // An approval keeps the auth code, RRN and transaction id. A decline keeps the
            // reader's code and message. Both go on to updateServer.
            if (approved) {
                transDesc = "Transaction successful";
                transRespCode = "0000";
                transAuthCode = result.get("authCode");
                transRrn = result.get("rrn");
                transId = result.get("txnId");
            } else {
                transDesc = "Transaction Declined";
                // Hashtable.get gives null for an absent key, and a null value leaves that key out
                // of the update payload.
                transRespCode = result.get("responseCode");
                additionalInfo = result.get("responseMessage");
            }
            updateServer();
        }
    }

    private void updateServer() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("awbNumber", awbNumber);
            payload.put("mobileNo", mobileNo);
            payload.put("merchantTxnNo", merchantTxnNo);
            payload.put("requestID", requestId);
            payload.put("responseDescription", transDesc);
            payload.put("responseCode", transRespCode);
            payload.put("txnID", transId);
            payload.put("authCode", transAuthCode);
            payload.put("invoiceNo", awbNumber);
            payload.put("rrn", transRrn);
            // The report time is the device clock at this moment, formatted by Utility.
            payload.put("responseDateTime", Utility.getDateFromMillisecond(String.valueOf(System.currentTimeMillis())));
            payload.put("additionalPaymentInfo", additionalInfo);
        } catch (Exception e) {
        }
        showProgress("Please Wait!!", false);
        PaymentOptionsFragment.post(getContext(), sharedpreferences, deviceID, Settings.getSettings().getUpdateBijlipayResponse(), payload,
                new PaymentOptionsFragment.Answer() {
                    @Override
                    public void onBody(JSONObject body) throws Exception {
                        Intent intent = new Intent();
                        // Every key of the server's answer is returned as a string extra.
                        for (Map.Entry<String, Object> entry : Utility.toMap(body).entrySet()) {
                            intent.putExtra(entry.getKey(), String.valueOf(entry.getValue()));
                        }
                        // When returnCode is missing or is anything but "0", the decline message
                        // is added. For example, "1" adds it.
                        if (!"0".equals(body.optString("returnCode"))) {
                            intent.putExtra("additionalInfo", additionalInfo);
                        }
                        // -1 is the value of Activity.RESULT_OK, the status every completed
                        // outcome here is reported with.
                        finish(-1, intent);
                    }

                    @Override
                    public void onError(int status) {
                        // As EzeTapFragment and BiljliPayFragment do, an approval is checked with
                        // the order's status.
                        if ("0000".equals(transRespCode)) {
                            // The card was approved but the report failed, so the order's status
                            // decides the result instead of the failed report.
                            checkStatus();
                            return;
                        }
                        // A declined sale whose report failed still returns the reader's code and
                        // description.
                        Intent intent = new Intent();
                        intent.putExtra("description", transDesc);
                        intent.putExtra("returnCode", transRespCode);
                        finish(-1, intent);
                    }
                });
    }

    /**
     * Asks for the AWB order. Only the exact status "Paid" counts as paid.
     */
    private void checkStatus() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("awbNumber", awbNumber);
        } catch (Exception e) {
        }
        PaymentOptionsFragment.post(getContext(), sharedpreferences, deviceID, Settings.getSettings().getAwbObjectIp(), payload,
                new PaymentOptionsFragment.Answer() {
                    @Override
                    public void onBody(JSONObject body) throws Exception {
                        if (!"Paid".equals(body.getString("Status"))) {
                            // Any other status ends the payment with status 2. A missing Status
                            // key also ends with 2, through post's catch.
                            finish(2, new Intent());
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("returnCode", "0");
                        intent.putExtra("description", "Transaction Successful");
                        intent.putExtra("paymentID", body.optString("paymentID"));
                        // The total from the credentials answer is reported as paid, not the
                        // Amount argument.
                        intent.putExtra("amountPaid", txnTotalAmt);
                        finish(-1, intent);
                    }

                    @Override
                    public void onError(int status) {
                        finish(status, new Intent());
                    }
                });
    }

    private void finish(int status, Intent intent) {
        // Once the fragment is detached, the result is dropped and nothing is reported.
        if (getActivity() != null) {
            // The result goes out with request code 0, the same code PaymentOptionsFragment.report
            // uses.
            LannoNexSdk.onPaymentResponse(0, status, intent);
            getActivity().finish();
        }
    }

    /** The reader's info: its serial number goes with the credentials request, asked once. */
    public void setDeviceInfo(Hashtable<String, String> data) {
        // Each report replaces the table, but only the first one requests credentials.
        deviceInfo = data;
        if (!credentialsAsked) {
            credentialsAsked = true;
            getCredentials();
        }
    }

    public void setDeviceStatus() {
        // Reads the state from MSWisepadView, or otherwise from MswipeWisepadView. Any other
        // activity fails the cast.
        WisePadConnection state = getActivity() instanceof MSWisepadView
                ? ((MSWisepadView) getActivity()).getWisePadConnectionState()
                : ((MswipeWisepadView) getActivity()).getWisePadConnectionState();
        boolean connected = state == WisePadConnection.WisePadConnection_CONNECTED;
        showProgress(connected ? "WisePad connected" : "WisePad not connected", false);
    }

    /**
     * The showProgress flag is not used. The text is posted to the UI thread, so callers on any
     * thread may use this method. A detached fragment skips it.
     */
    public void showProgress(final String message, boolean showProgress) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((TextView) view.findViewById(R.id.status)).setText(message);
                }
            });
        }
    }
}
