/*
 * Shows a payment QR code for one AWB and watches for that payment. onCreateView reads the
 * arguments bundle and inflates one of two layouts by qrType. It fills in the amount and AWB
 * number, and only when a qrstring argument is present does it draw the code and start the
 * countdown and the 30-second status polls. Each poll and each verify-button tap goes through
 * getAWBDetails, which posts a JSON request built from SharedPreferences values. The response
 * handler then reports a paid result, shows a toast or signs in again. The view, timer and handler
 * are shared fields: StartTimer needs the inflated view, and onDestroy stops both the timer and
 * the pending polls.
 */
package com.lannonex.logisticsdk;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.protocol.HTTP;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a UPI ("U") or Bharat ("B") QR code for one AWB, counts down to expiry, checks the payment
 * status every 30 seconds and reports a paid result through LannoNexSdk.onPaymentResponse.
 */
public class QRCodeFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate. onCreateView reads none of
     * these keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * awbNumber and amount start as argument values, but each status response with code 200
     * overwrites them with OrderID and TotalAmount. Later polls send whatever awbNumber then
     * holds.
     */
    private String awbNumber, amount, merchantId, secureToken;
    /**
     * Only the UPI verify button sets this flag. After the first tap, every later Pending reply
     * shows a toast, including replies to the automatic 30-second polls.
     */
    boolean clickedflag = false;
    private String aggregatorID;
    SharedPreferences sharedpreferences;
    TextView amtText;
    TextView servicetxt;
    TextView totalamttext;
    String totalamt = "", serviceCharge = "";
    String transFrom;
    TableRow qrserviceRow, qrtotamountRow;
    ByteArrayEntity entity;
    /**
     * Holds respHeader.responseCode from the latest successful HTTP reply.
     */
    int responseStatus = 0;
    View view;
    public ProgressDialog paydialog;
    private OnFragmentInteractionListener mListener;
    ProgressBar progressBar;
    Handler handler;
    CountDownTimer countDownTimer;
    /**
     * setTimer fills this in, and Start passes it to the CountDownTimer. If setTimer throws before
     * the assignment, it stays 0.
     */
    private long totalTimeCountInMilliseconds;
    private TextView textViewShowTime;
    Button upiverifyButton, bharatqrButton;
    /**
     * Decides both the layout and what onFinish reveals. Only "U" and "B" have branches.
     */
    String qrtype;
    /**
     * A non-empty value here is what makes the UPI onFinish switch to the expiry screen.
     */
    String expiryTime = "";
    private ActivityFinishListner activityFinishListner;
    /**
     * The instance gets a listener but no arguments. Arguments must be set before the view is
     * created; otherwise onCreateView returns without inflating anything.
     */
    public static Fragment getInstance(ActivityFinishListner activityFinishListner) {
        QRCodeFragment paymentOptionsFragment = new QRCodeFragment();
        paymentOptionsFragment.activityFinishListner = activityFinishListner;
        return paymentOptionsFragment;
    }
    public QRCodeFragment() {
    }

    /**
     * Stores param1 and param2 under ARG_PARAM1 and ARG_PARAM2. These are not the keys
     * onCreateView looks for (qrType, Amount, qrstring and the rest).
     */
    public static QRCodeFragment newInstance(String param1, String param2) {
        QRCodeFragment fragment = new QRCodeFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String qrstring = "";
        Bundle bundle = getArguments();
        paydialog = new ProgressDialog(getActivity());
        paydialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        paydialog.setMessage("Please wait..");
        paydialog.setIndeterminate(true);
        paydialog.setCanceledOnTouchOutside(false);
        // The "AppSdk" preferences supply mid, jwtTokenNew, sdkuserId and appId to getPostData and
        // sdkloginagain.
        sharedpreferences = getActivity().getSharedPreferences("AppSdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();

        if (bundle != null) {
            if(bundle.getString("qrType") != null)
            {
                qrtype = bundle.getString("qrType");
                // With a bundle but no qrType, or any type other than "U" or "B", view stays null.
                // The field lookups below then have no view to fill.
                if(qrtype.equals("U"))
                {
                    /*UPI QR Code generation*/
                    view = inflater.inflate(R.layout.upi_activity, container, false);
                    amtText = view.findViewById(R.id.amt1);
                    servicetxt = view.findViewById(R.id.qrservicechanrgeIdAWB);
                    upiverifyButton = view.findViewById(R.id.upiverifyPaymentId);
                    // The verify button stays hidden until the countdown ends. The expiry message
                    // and close button stay hidden until the UPI onFinish shows them.
                    upiverifyButton.setVisibility(View.INVISIBLE);
                    TextView expiremsgTxt = view.findViewById(R.id.expiremsgId);
                    expiremsgTxt.setVisibility(View.GONE);
                    Button closeButton = view.findViewById(R.id.closeButtonId);
                    closeButton.setVisibility(View.GONE);
                    upiverifyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The flag is set before the request goes out, so a Pending reply to
                            // this same tap already shows the toast.
                            clickedflag = true;
                            getAWBDetails(view);
                        }
                    });
                }else if(qrtype.equals("B"))
                {
                    /*Bharat QR Code generation*/
                    view = inflater.inflate(R.layout.activity_qrcode, container, false);
                    amtText = view.findViewById(R.id.amt1forBharat);
                    servicetxt = view.findViewById(R.id.awb1forBharat);
                    bharatqrButton = view.findViewById(R.id.bharatqrverifyPaymentId);
                    bharatqrButton.setVisibility(View.INVISIBLE);
                    // The Bharat button never sets clickedflag, so Pending replies produce no
                    // toast for type "B".
                    bharatqrButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getAWBDetails(view);
                        }
                    });
                }
            }

            // Amount must parse as a number, and a failure is not caught here. "12.5" is shown as
            // "12.50".
            if (bundle.getString("Amount") != null) {
                amount = bundle.getString("Amount");
                Double f = Double.parseDouble(amount);
                amount = String.format(Locale.US, "%.2f", f);
                amtText.setText(amount);
                }
                // awbNumber is the only payload field getPostData sends, so polls need it set
                // here.
                if (bundle.getString("awbNumber") != null) {
                awbNumber = bundle.getString("awbNumber");
                servicetxt.setText(awbNumber);
                }
                if (bundle.getString("MerchantID") != null) {
                merchantId = bundle.getString("MerchantID");
                }
                if (bundle.getString("TransForm") != null) {
                transFrom = bundle.getString("TransForm");
                }
                // Whenever the key is present, expiryTime becomes "3" whatever the argument held.
                // Its non-emptiness later decides whether the UPI expiry screen appears.
                if (bundle.getString("expiry") != null) {
                expiryTime = bundle.getString("expiry");
                expiryTime = "3";
                }
                // Without qrstring the image stays blank and no timer or poll ever starts.
                // generateBharatQR needs the inflated view, so it must run after the layout branch
                // above.
                if (bundle.getString("qrstring") != null) {
                qrstring = bundle.getString("qrstring");
                generateBharatQR(qrstring);
                StartTimer();
                }
        }
        return view;
    }

    /**
     * setTimer must come first: it looks up progressBar and sets the duration that Start and
     * onTick depend on. Polling begins together with the countdown.
     */
    private void StartTimer() {
        textViewShowTime = (TextView) view.findViewById(R.id.textView_timerview_time);
        setTimer();
        Start();
        SceduleTask();
    }
    private void Start() {
        // Asks for a tick every millisecond, so the progress bar, measured in milliseconds, moves
        // smoothly against the max set in setTimer.
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 1) {
            @Override
            public void onTick(long leftTimeInMilliseconds) {
                // Example: 95,400 ms left gives 95 seconds, so min is "01", sec is "35" and the
                // label reads "01:35".
                long seconds = leftTimeInMilliseconds / 1000;
                progressBar.setProgress((int) leftTimeInMilliseconds);
                String sec=String.format("%02d", seconds % 60);
                String min=String.format("%02d", seconds / 60);
                textViewShowTime.setText(min + ":" + sec);
                // The blink starts when the label first reads 00:30. Any later tick that still
                // reads 00:30 calls startAnimation again on the same view.
                if (min.equals("00") && sec.equals("30"))
                {
                    final Animation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(350); //You can manage the blinking time with this parameter
                    anim.setStartOffset(0);
                    anim.setRepeatMode(Animation.REVERSE);
                    anim.setRepeatCount(Animation.INFINITE);
                    textViewShowTime.startAnimation(anim);
                }
            }
            @Override
            public void onFinish() {
                TextView timerTxt = (TextView) view.findViewById(R.id.textView_timerview_time);
                timerTxt.setVisibility(View.INVISIBLE);
                if(qrtype.equals("U"))
                {
                    progressBar.setVisibility(View.INVISIBLE);
                    upiverifyButton.setVisibility(View.VISIBLE);
                    if(expiryTime != null && !expiryTime.equals("")) {
                        ImageView qrImage = (ImageView) view.findViewById(R.id.qrImage);
                        qrImage.setVisibility(View.INVISIBLE);
                        CardView cardId = (CardView) view.findViewById(R.id.cardId);
                        cardId.setVisibility(View.GONE);
                        ProgressBar progressBarView = view.findViewById(R.id.progressbar_timerview);
                        progressBarView.setVisibility(View.INVISIBLE);
                        TextView txt_time = (TextView) view.findViewById(R.id.textView_timerview_time);
                        txt_time.setVisibility(View.GONE);
                        TextView expiremsgTxt = view.findViewById(R.id.expiremsgId);
                        expiremsgTxt.setVisibility(View.VISIBLE);
                        TableLayout upitableLayout = view.findViewById(R.id.tableLayout);
                        upitableLayout.setVisibility(View.INVISIBLE);
                        Button closeButton = view.findViewById(R.id.closeButtonId);
                        closeButton.setVisibility(View.VISIBLE);
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Reports onPaymentResponse(0, 0) with an empty Intent. The paid
                                // path instead uses (0, -1) with the full response fields.
                                Intent retrn = new Intent();
                                LannoNexSdk.onPaymentResponse(0, 0, retrn);
                                // getInstace may return null, in which case no activity is closed.
                                if(PaymentOptionIntent.getInstace() != null){
                                    PaymentOptionIntent.getInstace().CloseActivity();
                                }
                            }
                        });
                    }
                }else if(qrtype.equals("B"))
                {
                    progressBar.setVisibility(View.INVISIBLE);
                    bharatqrButton.setVisibility(View.VISIBLE);
                }
            }
        };
        countDownTimer.start();
    }
    /**
     * The first check runs 30 s after start. Each run then reposts itself for another 30 s, until
     * onDestroy.
     * getAWBDetails sends nothing once the fragment has no activity.
     */
    private void SceduleTask() {
        // The Handler is created on the thread running onCreateView, so each poll runs on that
        // thread's looper.
        handler = new Handler();
        Runnable runnable = new Runnable()
        {
            @Override
            public void run() {
                getAWBDetails(view);
                // Reposting from inside run keeps the 30-second cycle going;
                // removeCallbacksAndMessages in onDestroy is what ends it.
                handler.postDelayed(this,1000*30);
            }
        };
        handler.postDelayed(runnable,1000*30);
    }
    /**
     * Example: expiryTime "3" gives 3 × 60 = 180 seconds, so the total is 180,000 ms and the
     * progress max is also 180,000, the same millisecond scale onTick uses. A non-numeric expiry
     * throws here; the catch only prints it and the total stays unchanged.
     */
    private void setTimer() {
        try {
            progressBar = (ProgressBar)view.findViewById(R.id.progressbar_timerview);
            int time = 0;
            System.out.println("expiryTime===" + expiryTime);
            if(expiryTime != null && !expiryTime.equals("")) {
                time = Integer.parseInt(expiryTime) * 60;
            }else
            {
              time = 180;
            }
            // The computed expiry is currently overridden by a fixed three minutes
            time = 180;
            totalTimeCountInMilliseconds = time * 1000;
            progressBar.setMax(time * 1000);
        } catch (Exception E) {
            E.printStackTrace();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    /**
     * Collects the transaction fields into a local map, putting txnID under both txnID and
     * paymentID. It also adds today's date as yyyy-MM-dd and the amount saved under "Qr_" plus
     * merchantTxnNo, which is null when no such key exists.
     */
    private void StoreTransaction(String responseCode, String txnRespDescription, String merchantId, String merchantTxnNo, String txnStatus, String txnID, String txnAuthID, String paymentDateTime) {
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
        map.put("addlParam1", "");
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = new Date();
        String InserDate = newFormat.format(dt);
        map.put("insertDate", InserDate);
        String amnt = sharedpreferences.getString("Qr_" + merchantTxnNo, null);
        map.put("amount", amnt);
    }
    /**
     * The View argument is not read. Type "A" is passed on to the response handler. Without an
     * activity, nothing is sent.
     */
    private void getAWBDetails(View v) {
        if (getActivity() != null) {
            ByteArrayEntity entity = getPostData(awbNumber);
            String awbIp = Settings.getSettings().getAwbObjectIp();
            getTransactionStatus(entity, "A", awbIp);
        }
    }
    /**
     * Builds
     * {"requestData":{"authHeader":{userID,parentMID,requestedAt,jwtToken},"payload":{awbNumber}}}.
     * "mid" must exist in preferences, since toString is called on the stored value.
     */
    private ByteArrayEntity getPostData(String awbNumber) {
        String merchantId = sharedpreferences.getString("mid", null).toString();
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
            jsonObjectBody.put("awbNumber", awbNumber);
            jsonP.put("authHeader", jsonObjectHeader);
            jsonP.put("payload", jsonObjectBody);
            jsonReq.put("requestData", jsonP);
            // The entity is kept in the field. If building fails, the exception is swallowed and
            // whatever entity the field held before is returned, which is null on the first call.
            entity = new ByteArrayEntity(jsonReq.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
        } catch (Exception e) {
        }
        return entity;
    }
    private void getTransactionStatus(ByteArrayEntity entity, final String type, String ip) {
        Context context = this.getContext();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(30000);
        int DEFAULT_TIMEOUT = 30 * 1000;
        // Allows one retry. setTimeout then sets both connect and socket timeouts to 30 s.
        client.setMaxRetriesAndTimeout(1, 12000);
        client.setTimeout(DEFAULT_TIMEOUT);
        client.post(context, ip, entity, "application/json", new JsonHttpResponseHandler() {
            JSONArray trsarry;
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    System.out.println("CheckStatus Response=>" + response.toString());
                    JSONObject jsonObjectheader = response.getJSONObject("respHeader");
                    responseStatus = jsonObjectheader.getInt("responseCode");
                    // Only responseCode 200 in respHeader leads to payment handling; other codes
                    // take no action in this branch.
                    if (responseStatus == 200) {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj = response.getJSONObject("respBody");
                        awbNumber = jsonObj.getString("OrderID");
                        amount = jsonObj.getString("TotalAmount");
                        String date = jsonObj.getString("TransactionDate");
                        date = Utility.getMonthDate(date);
                        String transstatus = jsonObj.getString("Status");
                        String mobileNum = jsonObj.getString("MobileNo");
                        String plateformName = jsonObj.getString("MarketPlaceName");
                        DecimalFormat df = new DecimalFormat();
                        df.setMinimumFractionDigits(2);
                        Float f = Float.parseFloat(amount);
                        df.format(f);
                        // The reply can arrive after the fragment has left its activity. The paid
                        // and pending handling is skipped then, because it needs a Context.
                        if (getActivity() != null) {
                            if (transstatus.equals("Paid")) {
                                // Each respBody field is copied into the result Intent as a string
                                // extra, with returnCode "0" and a description added after.
                                Map tempValue = Utility.toMap(jsonObj);
                                Intent intent = new Intent();
                                for (Object key : tempValue.keySet()) {
                                    intent.putExtra(String.valueOf(key), String.valueOf(tempValue.get(key)));
                                }
                                intent.putExtra("returnCode", "0");
                                intent.putExtra("description", "Successfully Paid");
                                LannoNexSdk.onPaymentResponse(0, -1, intent);
                                // Takes the new access token from this reply's headers into the
                                // "AppSdk" preferences before closing the payment activity.
                                Utility.updateAccessToken(getContext().getSharedPreferences("AppSdk", Context.MODE_PRIVATE), headers);
                                if(PaymentOptionIntent.getInstace() != null){
                                    PaymentOptionIntent.getInstace().CloseActivity();
                                }
                            } else if (transstatus.equals("Pending")) {
                                if (clickedflag) {
                                    Toast.makeText(getContext(), "We haven't recieved your payment.Please try again", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else if (responseStatus != 201) {
                            if (statusCode == 403) {
                                if ("App".equals(transFrom)) {
                                    sessionError();
                                } else if (transFrom == null || transFrom.equals("")) {
                                    sdkloginagain();
                                }
                            } else if (type.equals("A")) {
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                handleHttpError(statusCode);
                if (statusCode == 403) {
                    if ("App".equals(transFrom)) {
                        sessionError();
                    } else if (transFrom == null || transFrom.equals("")) {
                        sdkloginagain();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                handleHttpError(statusCode);
                if (statusCode == 403) {
                    if ("App".equals(transFrom)) {
                        sessionError();
                    } else if (transFrom == null || transFrom.equals("")) {
                        sdkloginagain();
                    }
                }
            }
        });
    }
    /**
     * Needs "mid" and "appId" in preferences; either one missing throws at toString. The
     * setAppInfo callbacks are empty, so nothing here reacts to the sign-in result.
     */
    private void sdkloginagain() {
        String mid = sharedpreferences.getString("mid", null).toString();
        String appId = sharedpreferences.getString("appId", null).toString();
        Application app = new Application();
        app.setAppInfo(mid, appId, getContext(), new Application.IAppInitializationListener() {
            @Override
            public void onSuccess(String token) {

            }
            @Override
            public void onFailure(String errorCode) {
            }
        });
    }
    /**
     * Both UPI and Bharat codes are drawn through this one path.
     */
    private void generateBharatQR(String stringBharatQR) {
        generateQRCode(stringBharatQR);
    }
    private void generateQRCode(String stringBharatQR) {
        QRCodeWriter writer = new QRCodeWriter();
        try {
            // Requests a 512 × 512 matrix, and the loop copies each module cell into the bitmap as
            // black or white. The shared dialog from PaymentOptionsFragment is dismissed only
            // after the image is set. A WriterException skips the dismiss and just prints the
            // error.
            BitMatrix bitMatrix = writer.encode(stringBharatQR, BarcodeFormat.QR_CODE, 512, 512);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    bmp.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
            ((ImageView) view.findViewById(R.id.qrImage)).setImageBitmap(bmp);
            PaymentOptionsFragment.paydialog.dismiss();
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
    /**
     * Does nothing while mListener is null, the state onDetach puts it back into.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Of all status codes, only 403 leads to any action here.
     */
    private void handleHttpError( int statusCode) {
        final String errorText = "Server communication error - #" + statusCode;
        if (statusCode == 403) {
            sessionError();
        }
    }
    private void sessionError() {
    }
    public interface ActivityFinishListner {
        public void onResponseFinish();
    }
}
