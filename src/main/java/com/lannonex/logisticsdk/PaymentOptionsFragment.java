/*
 * Posts the AWB number to the backend; the answer gives the amount and customer number, then
 * showOptions lists the option names stored by Application.setAppInfo. choose receives a tapped
 * row, or the PaymentType argument, and replaces this fragment with that option's screen or first
 * requests a QR code. The static send and post build every backend request of the SDK and map its
 * answer to onBody or one status code, and report ends a failed payment.
 */
package com.lannonex.logisticsdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lannonex.logisticsdk.Mswipe.MSWisepadView;
import com.lannonex.logisticsdk.Mswipe.MswipeCardSaleActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The payment-options screen: asks the backend for the AWB's order, shows its amount and the
 * merchant's payment options, and replaces itself in R.id.fragId with the chosen option's screen,
 * or with the option that the PaymentType argument names.
 */
public class PaymentOptionsFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Matched case-sensitively against the stored option names and the PaymentType argument. An
     * unmatched name does nothing in choose.
     */
    public static final String UPI = "UPI";
    public static final String BHARAT_QR = "BharatQR";
    public static final String GOOGLE_PAY = "GooglePay";
    public static final String CARD = "Card";
    public static final String AADHAAR = "Aadhaar";

    /** Shown while a QR code is requested; QRCodeFragment dismisses it once the code is drawn. */
    public static ProgressDialog paydialog;
    /**
     * Set only by getInstance and passed on unchanged to QRCodeFragment. A fragment made with the
     * plain constructor passes null.
     */
    private QRCodeFragment.ActivityFinishListner activityFinishListner;
    SharedPreferences sharedpreferences;
    /**
     * Filled by showOptions in list order, so a row's position indexes this list.
     */
    ArrayList<PaymentOptionsModel> options = new ArrayList<PaymentOptionsModel>();
    String awbNumber, deviceID, transFrom, paymentType, addlParam1, addlParam2, paymentInstID;
    /**
     * Set from the AWB answer before showOptions runs, so choose always has them.
     */
    String amount, mobileNo = "";
    View view;

    public PaymentOptionsFragment() {
    }

    public static Fragment getInstance(QRCodeFragment.ActivityFinishListner activityFinishListner) {
        PaymentOptionsFragment fragment = new PaymentOptionsFragment();
        fragment.activityFinishListner = activityFinishListner;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.payment_options, container, false);
        sharedpreferences = getActivity().getSharedPreferences("AppSdk", Context.MODE_PRIVATE);
        // Each view makes a new dialog and replaces the static one.
        paydialog = new ProgressDialog(getActivity());
        paydialog.setMessage("Please wait..");
        paydialog.setIndeterminate(true);
        paydialog.setCanceledOnTouchOutside(false);
        Bundle bundle = getArguments();
        awbNumber = bundle.getString("awbNumber");
        deviceID = bundle.getString("deviceID");
        transFrom = bundle.getString("TransFrom");
        // When given, this option is chosen as soon as the list is shown.
        paymentType = bundle.getString("PaymentType");
        addlParam1 = bundle.getString("addlParam1");
        addlParam2 = bundle.getString("addlParam2");
        paymentInstID = bundle.getString("paymentInstID");
        ((TextView) view.findViewById(R.id.awbAadhaar)).setText(awbNumber);
        JSONObject payload = new JSONObject();
        try {
            payload.put("awbNumber", awbNumber);
        } catch (Exception e) {
        }
        post(Settings.getSettings().getAwbObjectIp(), payload, new Answer() {
            @Override
            public void onBody(JSONObject body) throws Exception {
                // For example, "99.5" becomes "99.50". A missing or non-numeric TotalAmount
                // throws, and post turns that into report(2).
                amount = String.format(Locale.US, "%.2f", Double.parseDouble(body.getString("TotalAmount")));
                mobileNo = body.optString("MobileNo");
                ((TextView) view.findViewById(R.id.transamt)).setText(amount);
                showOptions();
            }

            @Override
            public void onError(int status) {
                report(status);
            }
        });
        return view;
    }

    private void showOptions() throws Exception {
        // The default "[]" shows an empty list when nothing was ever stored. The "" that
        // setAppInfo stores for no options ends the payment with status 4.
        String stored = sharedpreferences.getString("paymentopt", "[]");
        if (stored.isEmpty()) {
            report(4);
            return;
        }
        JSONArray names = new JSONArray(stored);
        for (int i = 0; i < names.length(); i++) {
            options.add(new PaymentOptionsModel(names.getString(i)));
        }
        ListView list = view.findViewById(R.id.optionList);
        list.setAdapter(new SubPaymentOptionAdapter(getActivity(), options));
        list.setOnItemClickListener(this);
        if (paymentType != null) {
            choose(paymentType);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes options directly, since the adapter shows that same list.
        choose(options.get(position).getName());
    }

    private void choose(String option) {
        Bundle bundle = new Bundle();
        bundle.putString("Amount", amount);
        bundle.putString("merchantId", sharedpreferences.getString("mid", null));
        bundle.putString("awbNumber", awbNumber);
        bundle.putString("mobileNo", mobileNo);
        bundle.putString("TransFrom", transFrom);
        bundle.putString("deviceID", deviceID);
        bundle.putString("addlParam1", addlParam1);
        bundle.putString("addlParam2", addlParam2);
        if (UPI.equals(option) || BHARAT_QR.equals(option)) {
            // UPI requests qrType "U" and BharatQR requests "B". Both reuse the same QR screen.
            requestQRCode(UPI.equals(option) ? "U" : "B");
        } else if (GOOGLE_PAY.equals(option)) {
            open(new GooglePayFragment(), bundle);
        } else if (CARD.equals(option)) {
            // The terminal name comes from "posopt", written by Application.setPosPref.
            String terminal = sharedpreferences.getString("posopt", "");
            if (LannoNexSdk.EZETAP.equals(terminal)) {
                open(new EzeTapFragment(), bundle);
            } else if (LannoNexSdk.BIJLIPAY.equals(terminal)) {
                open(new BiljliPayFragment(), bundle);
            } else if (LannoNexSdk.MSWIPE.equals(terminal) && getActivity() instanceof MSWisepadView) {
                open(new MswipeFragment(), bundle);
            } else if (LannoNexSdk.MSWIPE.equals(terminal)) {
                // Only the SDK's own card-sale screen binds the reader: the payment goes on there.
                startActivity(new Intent(getActivity(), MswipeCardSaleActivity.class)
                        .putExtra("awbNumber", awbNumber).putExtra("deviceID", deviceID).putExtra("PaymentType", CARD)
                        .putExtra("TransFrom", transFrom).putExtra("addlParam1", addlParam1)
                        .putExtra("addlParam2", addlParam2).putExtra("paymentInstID", paymentInstID));
            } else {
                // Card was chosen but no known terminal is stored; the payment stays open on this
                // screen.
                Toast.makeText(getContext(), "No card terminal is set up", Toast.LENGTH_LONG).show();
            }
        } else if (AADHAAR.equals(option)) {
            // Only the Aadhaar screen receives the payment instrument id and the customer number
            // under these keys.
            bundle.putString("paymentInstID", paymentInstID);
            bundle.putString("custmerMobileNo", mobileNo);
            open(new AadhaarProcessing(), bundle);
        }
    }

    private void requestQRCode(final String qrType) {
        // The amount is kept under "Qr_" plus the AWB number; for example, AWB "A1" gives the key
        // "Qr_A1".
        sharedpreferences.edit().putString("Qr_" + awbNumber, amount).commit();
        // The dialog stays up until QRCodeFragment dismisses it, or until report does on an error.
        paydialog.show();
        JSONObject payload = new JSONObject();
        try {
            payload.put("awbNumber", awbNumber);
            payload.put("qrType", qrType);
            payload.put("amount", amount);
        } catch (Exception e) {
        }
        post(Settings.getSettings().getBharatQrIp(), payload, new Answer() {
            @Override
            public void onBody(JSONObject body) throws Exception {
                Bundle bundle = new Bundle();
                bundle.putString("qrType", qrType);
                bundle.putString("Amount", amount);
                bundle.putString("awbNumber", awbNumber);
                bundle.putString("MerchantID", sharedpreferences.getString("mid", null));
                bundle.putString("TransForm", transFrom);
                bundle.putString("expiry", body.getString("expiry"));
                bundle.putString("qrstring", body.getString("qrString"));
                // A missing expiry or qrString throws before the QR screen opens, and the payment
                // ends with status 2.
                open(QRCodeFragment.getInstance(activityFinishListner), bundle);
            }

            @Override
            public void onError(int status) {
                report(status);
            }
        });
    }

    private void open(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        // Uses the manager that holds this fragment, so the new screen takes its place in the same
        // container.
        getFragmentManager().beginTransaction().replace(R.id.fragId, fragment).commit();
    }

    /**
     * Ends the payment with the status its siblings use: 2 unreadable answer, 3 request failed or
     * refused, 4 no payment options, 6 session error.
     */
    private void report(int status) {
        // Once the fragment is detached, nothing is reported.
        if (getActivity() == null) {
            return;
        }
        if (paydialog != null) {
            paydialog.dismiss();
        }
        // The result is sent with request code 0 and an empty intent. Then the PaymentOptionIntent
        // screen, if one exists, is closed.
        LannoNexSdk.onPaymentResponse(0, status, new Intent());
        if (PaymentOptionIntent.getInstace() != null) {
            PaymentOptionIntent.getInstace().CloseActivity();
        }
    }

    /** What a screen does with the backend's answer to one of its requests. */
    interface Answer {
        /**
         * A throw from here is caught by post and arrives as onError(2).
         */
        void onBody(JSONObject body) throws Exception;

        /** The request failed (status 2 unreadable answer, 3 failed or refused, 6 session error). */
        void onError(int status);
    }

    /**
     * Uses this screen's deviceID and preferences for the shared request.
     */
    private void post(String ip, JSONObject payload, final Answer answer) {
        post(getContext(), sharedpreferences, deviceID, ip, payload, answer);
    }

    /**
     * Posts payload to ip in the requestData/authHeader/payload shape of every backend request,
     * with the stored session in the authHeader; an envelope that cannot be built throws.
     */
    static void send(Context context, SharedPreferences sharedpreferences, String deviceID, String ip,
                     JSONObject payload, JsonHttpResponseHandler handler) throws Exception {
        // The header carries the stored user id, merchant id, token and deviceID, so it reflects
        // the latest successful sign-in or token refresh.
        JSONObject jsonObjectHeader = new JSONObject();
        JSONObject jsonP = new JSONObject();
        JSONObject jsonReq = new JSONObject();
        jsonObjectHeader.put("userID", sharedpreferences.getString("sdkuserId", null));
        jsonObjectHeader.put("parentMID", sharedpreferences.getString("mid", null));
        jsonObjectHeader.put("requestedAt", new Date());
        jsonObjectHeader.put("jwtToken", sharedpreferences.getString("jwtTokenNew", null));
        jsonObjectHeader.put("deviceID", deviceID);
        jsonP.put("authHeader", jsonObjectHeader);
        jsonP.put("payload", payload);
        jsonReq.put("requestData", jsonP);
        // The envelope is sent as UTF-8 JSON.
        ByteArrayEntity entity = new ByteArrayEntity(jsonReq.toString().getBytes("UTF-8"));
        entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        AsyncHttpClient client = new AsyncHttpClient();
        // Each request gets a new client with a 30-second timeout.
        client.setTimeout(30 * 1000);
        client.post(context, ip, entity, "application/json", handler);
    }

    /**
     * Sends payload and hands a respBody with responseCode 200 to the answer, after taking a
     * fresh session token.
     */
    static void post(Context context, final SharedPreferences sharedpreferences, String deviceID, String ip,
                     JSONObject payload, final Answer answer) {
        // respHeader 200 gives onBody, 201 or 403 gives 6, and any other code gives 3. For
        // example, 500 gives 3. An unreadable answer, or a throw from onBody, gives 2.
        try {
            send(context, sharedpreferences, deviceID, ip, payload, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        int status = response.getJSONObject("respHeader").getInt("responseCode");
                        if (status == 200) {
                            // The token is refreshed before onBody, so requests started inside
                            // onBody already carry the new one.
                            Utility.updateAccessToken(sharedpreferences, headers);
                            answer.onBody(response.getJSONObject("respBody"));
                        } else {
                            answer.onError(status == 201 || status == 403 ? 6 : 3);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        answer.onError(2);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // A failed request maps HTTP 403 to a session error (6) and every other status
                    // to 3.
                    answer.onError(statusCode == 403 ? 6 : 3);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    answer.onError(statusCode == 403 ? 6 : 3);
                }
            });
        } catch (Exception e) {
            // This catch is reached when send could not build the envelope.
            answer.onError(2);
        }
    }
}
