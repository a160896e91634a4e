/*
 * Runs a payment flow inside one activity and reports each outcome to
 * LannoNexSdk.onPaymentResponse as a status code. onCreate either picks a fragment based on the
 * awbNumber extra, or first initializes the app through Application and then relaunches itself.
 * StoreTransaction and SaveTransaction write a transaction through DBHelper. They decide whether
 * to close by checking the top activity name and a "paymentoptActivitystatus" preference, which
 * onResume and onPause keep at "fore" or "back". The static transaState, msg and startDateTime are
 * shared with other classes and control what the back-press dialog does. onActivityResult passes
 * results on to the hosted fragment.
 */
package com.lannonex.logisticsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lannonex.logisticsdk.cbm.CaptureActivity;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Hosts the payment flow in R.id.fragId and reports every outcome through
 * LannoNexSdk.onPaymentResponse. The static paymentsOption lets other classes reach the most
 * recently created instance through getInstace.
 */
public class PaymentOptionIntent extends FragmentActivity implements QRCodeFragment.ActivityFinishListner {
    /**
     * Set by both attach methods each time a fragment is placed in R.id.fragId.
     */
    public FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;
    /**
     * Static so the initialization callbacks can dismiss it; it is created only on the
     * initialization path of onCreate.
     */
    public static ProgressDialog dialog;
    Intent intent;
    SharedPreferences sharedpreferences;
    public static PaymentOptionIntent paymentsOption;
    /**
     * onCreate and setTranState set transaState to "NA", and a back-press cancel is then
     * immediate; when it holds "Wait..", cancelling needs 60 seconds since startDateTime. msg is
     * the text of the back-press confirmation.
     */
    public static String transaState, msg;
    /**
     * Static and written only through setTranState; while it is null, a back press in the "Wait.."
     * state never cancels.
     */
    static Date startDateTime;
    Date endDatetime;

    public Fragment currentFragment;
    /**
     * awbPresent stays null when no awbNumber extra was passed, and then no fragment is attached
     * at all.
     */
    String addlParam1, addlParam2, awbPresent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_dialog);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Assigned before any branch, so getInstace returns this instance even while
        // initialization is still running.
        paymentsOption = this;

        intent = getIntent();
        msg = "Are you sure you want to cancel the transaction?";
        transaState = "NA";
        sharedpreferences = getSharedPreferences("AppSdk", Context.MODE_PRIVATE);
        // Only when both jwtTokenNew and paymentopt are stored does the flow start; otherwise the
        // else branch initializes first.
        if (sharedpreferences.getString("jwtTokenNew", null) != null && sharedpreferences.getString("paymentopt", null) != null) {
            Bundle bundle = new Bundle();
            // String.valueOf turns a missing extra into the text "null" rather than null, so these
            // two keys are always present in the bundle.
            bundle.putSerializable("awbNumber", String.valueOf(intent.getSerializableExtra("awbNumber")));
            bundle.putSerializable("deviceID", String.valueOf(intent.getSerializableExtra("deviceID")));

            if (intent.getSerializableExtra("PaymentType") != null)
                bundle.putSerializable("PaymentType", String.valueOf(intent.getSerializableExtra("PaymentType")));

            // The extra key MerchantId is stored under the lower-case key merchantId for the
            // fragment.
            if (intent.getSerializableExtra("MerchantId") != null)
                bundle.putSerializable("merchantId", String.valueOf(intent.getSerializableExtra("MerchantId")));

            if (intent.getSerializableExtra("addlParam1") != null) {
                bundle.putSerializable("addlParam1", String.valueOf(intent.getSerializableExtra("addlParam1")));
                addlParam1 = String.valueOf(intent.getSerializableExtra("addlParam1"));
            }

            if (intent.getSerializableExtra("addlParam2") != null) {
                bundle.putSerializable("addlParam2", String.valueOf(intent.getSerializableExtra("addlParam2")));
                addlParam2 = String.valueOf(intent.getSerializableExtra("addlParam2"));
            }

            if (intent.getSerializableExtra("paymentInstID") != null) {
                bundle.putSerializable("paymentInstID", String.valueOf(intent.getSerializableExtra("paymentInstID")));
            }
            if (intent.getSerializableExtra("TransFrom") != null) {
                bundle.putSerializable("TransFrom", String.valueOf(intent.getSerializableExtra("TransFrom")));
            }


            // Uses toString on the raw extra instead of String.valueOf, so a missing extra leaves
            // awbPresent null rather than "null".
            if (intent.getSerializableExtra("awbNumber") != null) {
                awbPresent = intent.getSerializableExtra("awbNumber").toString();
            }
            if (awbPresent != null) {
                // An empty awbNumber shows OneFragment; any non-empty value goes straight to the
                // payment options fragment.
                if (awbPresent.isEmpty()) {
                    OneFragment fragment = new OneFragment();
                    fragment.setArguments(bundle);
                    attachFrgment(fragment);
                } else if (!awbPresent.isEmpty()) {
                    Fragment fragment = PaymentOptionsFragment.getInstance(this);
                    fragment.setArguments(bundle);
                    attachPaymentOptionFrgment(fragment);
                }
            }
        } else {
            // A paymentopt stored as an empty string ends the flow with code 4 and skips
            // initialization; the return keeps the dialog below from being shown on a finishing
            // activity.
            if (sharedpreferences.getString("paymentopt", null) != null && sharedpreferences.getString("paymentopt", null).equals("")) {
                Intent retrn = new Intent();
                LannoNexSdk.onPaymentResponse(0, 4, retrn);
                finish();
                return;
            }

            // Stays up until one of the initialization callbacks dismisses it; a touch outside
            // does not close it.
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Initializing..Please wait!");
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            fragment = getSupportFragmentManager()
                    .findFragmentById(R.id.fragId);

            String mid = sharedpreferences.getString("mid", null).toString();
            String appId = sharedpreferences.getString("appId", null).toString();


            Application app = new Application();
            // Only one of the two callbacks is expected per call, and each one dismisses the
            // dialog and finishes this activity.
            app.setAppInfo(mid, appId, getApplicationContext(), new Application.IAppInitializationListener() {
                @Override
                public void onSuccess(String status) {
                    dialog.dismiss();
                    // Relaunching with the same intent makes the new instance run the stored-token
                    // check at the top of onCreate again.
                    finish();
                    startActivity(getIntent());
                }

                @Override
                public void onFailure(String errorCode) {
                    dialog.dismiss();
                    int code = 3;
                    // Error codes "201" and "205" are reported as 4 and any other code as 3; for
                    // example "500" gives 3.
                    if (errorCode.equals("201") || errorCode.equals("205")) {
                        code = 4;
                    }
                    Intent retrn = new Intent();
                    LannoNexSdk.onPaymentResponse(0, code, retrn);
                    finish();
                }
            });
        }
    }

    /**
     * replace removes whatever fragment R.id.fragId holds. commit is asynchronous, so the fragment
     * is not yet attached when this returns.
     */
    private void attachPaymentOptionFrgment(Fragment fragment) {

        currentFragment = fragment;
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.fragId, fragment);

        mFragmentTransaction.commit();
    }

    /**
     * Does the same as attachPaymentOptionFrgment but accepts only OneFragment.
     */
    private void attachFrgment(OneFragment fragment) {
        currentFragment = fragment;
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.fragId, fragment);

        mFragmentTransaction.commit();
    }

    Fragment fragment;

    /**
     * super is never called, so the back key always goes through the confirmation dialog and never
     * closes the activity by itself.
     */
    @Override
    public void onBackPressed() {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive "Cancel" button acts; "Do not cancel" just closes the dialog.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Any state other than "Wait..", including "NA", cancels at once with
                        // RESULT_CANCELED and code 0. A null transaState matches neither branch,
                        // so nothing happens.
                        if (transaState != null && !transaState.equals("Wait..")) {
                            Intent intent = new Intent();
                            LannoNexSdk.onPaymentResponse(Activity.RESULT_CANCELED, 0, intent);
                            finish();
                        } else if (transaState != null && transaState.equals("Wait..")) {
                            if (startDateTime != null) {
                                endDatetime = new Date();
                                // Integer division truncates: with a start at 10:00:00, a press at
                                // 10:00:59.9 gives 59 seconds and is ignored, while 10:01:05 gives
                                // 65 and cancels.
                                long diff = endDatetime.getTime() - startDateTime.getTime();
                                long diffSeconds = diff / 1000;
                                if (diffSeconds >= 60) {
                                    Intent intent = new Intent();
                                    LannoNexSdk.onPaymentResponse(Activity.RESULT_CANCELED, 0, intent);
                                    finish();
                                }
                            }

                        }
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setPositiveButton("Cancel", dialogClickListener)
                .setNegativeButton("Do not cancel", dialogClickListener).show();
    }

    /**
     * Returns null until the first onCreate has run.
     */
    public static PaymentOptionIntent getInstace() {
        return paymentsOption;
    }

    public void CloseActivity() {
        finish();
    }

    /**
     * Copies every response entry into intent extras. When awbNumber is present and differs from
     * orderID, the transaction is saved with a "P" notification. Otherwise it is saved with a "C"
     * notification that is raised only after closing a backgrounded activity. SaveTransaction
     * already reports to LannoNexSdk, so the code 5 report here follows that first report.
     */
    public void StoreTransaction(Context context, Map response,String activityName) {
        // The raw map is treated as String to String; a non-String key or value throws
        // ClassCastException in the loop below.
        Map<String, String> tranRespdata = response;
        System.out.println("activityName in store=="+activityName);
        Intent intentdata = new Intent();
        for (String key : tranRespdata.keySet()) {
            intentdata.putExtra(key, tranRespdata.get(key));
        }
        // Compares the launching intent's awbNumber extra with the response's orderID by equals,
        // so an extra that is not a String never matches.
        if (this.intent.getSerializableExtra("awbNumber") != null && !this.intent.getSerializableExtra("awbNumber").equals(tranRespdata.get("orderID"))) {
            SaveTransaction(context, tranRespdata);
            CreateNotification(context, tranRespdata, "P");
            // activityName comes from the caller; any name containing "PaymentOptionIntent" counts
            // as this activity being on top.
            if(!activityName.contains("PaymentOptionIntent")) {
                if (sharedpreferences.getString("paymentoptActivitystatus", null) != null && sharedpreferences.getString("paymentoptActivitystatus", null).equals("back")) {
                    CloseActivity();
                }
            }else {
                // The extra code 5 report is sent only when this activity is the one on top.
                LannoNexSdk.onPaymentResponse(0, 5, intentdata);
            }

        } else {
            SaveTransaction(context, tranRespdata);
            if(!activityName.contains("PaymentOptionIntent")) {
                if (sharedpreferences.getString("paymentoptActivitystatus", null) != null && sharedpreferences.getString("paymentoptActivitystatus", null).equals("back")) {
                    CloseActivity();
                    CreateNotification(context, tranRespdata, "C");
                }
            }else {
                CloseActivity();
            }
        }
    }

    /**
     * A missing response field becomes an empty string, and paymentDateTime is reformatted through
     * Utility.getFormattedDate. The popup is started only when responseCode is exactly "0000"; any
     * other code shows nothing.
     */
    private void CreateNotification(Context context, Map<String, String> tranRespdata, String transPorC) {
        String respCode = "";String merchantId = "";
        if (tranRespdata.get("responseCode") != null) {
            respCode = tranRespdata.get("responseCode").toString();
        }

        String paymentDateTime = "";
        if (tranRespdata.get("paymentDateTime") != null) {
            paymentDateTime = tranRespdata.get("paymentDateTime").toString();
            paymentDateTime = Utility.getFormattedDate(paymentDateTime);
        }

        String merchantTxnNo = "";
        if (tranRespdata.get("merchantTxnNo") != null) {
            merchantTxnNo = tranRespdata.get("merchantTxnNo").toString();
        }

        String paymentID = "";
        if (tranRespdata.get("paymentID") != null) {
            paymentID = tranRespdata.get("paymentID").toString();
        }

        String desp ="";
        if (tranRespdata.get("respDescription") != null) {
            desp = tranRespdata.get("respDescription").toString();
        }

        if (tranRespdata.get("merchantId") != null) {
            merchantId = tranRespdata.get("merchantId").toString();
        }
        if (respCode.equals("0000")) {
            Intent i = new Intent(context, NoticationPopUp.class);
            i.putExtra("respCode", respCode);
            i.putExtra("paymentDateTime", paymentDateTime);
            i.putExtra("merchantTxnNo", merchantTxnNo);
            i.putExtra("paymentID", paymentID);
            i.putExtra("transPorC", transPorC);
            i.putExtra("desp", desp);
            i.putExtra("merchantId", merchantId);
            // Started from this activity rather than from the passed context.
            startActivity(i);
        }
    }
    /**
     * Reads only the first entry of the running task list and returns the class name of its top
     * activity.
     */
    private String getCurrentTopActivity() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> RunningTask = mActivityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo ar = RunningTask.get(0);
        return ar.topActivity.getClassName().toString();
    }

    /**
     * Stores the response as a local transaction, reports it to LannoNexSdk and then closes this
     * activity, either directly when it is on top or when it is backgrounded. Any exception is
     * reported with code 2.
     */
    public void SaveTransaction(Context context, Map response) {
        // This local intent hides the field of the same name, so the awbNumber check below reads
        // the response's own extras, not the launching intent.
        Intent intent = new Intent();
        Map<String, String> tranRespdata = response;
        DBHelper db = new DBHelper(context);
        // Looked up before the database write, so the close decision reflects which activity was
        // on top when saving began.
        String activityName = getCurrentTopActivity();

        for (String key : tranRespdata.keySet()) {
            intent.putExtra(key, tranRespdata.get(key));
        }
        try {
            // The insert runs before any report; if it throws, code 2 is reported instead and the
            // activity is not closed.
            db.insertTransaction(tranRespdata);
            if (intent.getSerializableExtra("awbNumber") != null && !intent.getSerializableExtra("awbNumber").equals(response.get("orderID"))
                    && response == null) {
                LannoNexSdk.onPaymentResponse(0, 5, intent);
            } else {
                // Activity.RESULT_OK (-1) is passed as the code argument.
                LannoNexSdk.onPaymentResponse(0, Activity.RESULT_OK, intent);
            }
            // Same close rule as in StoreTransaction: close now when on top, or close a
            // backgrounded instance only if onPause recorded "back".
            if(!activityName.contains("PaymentOptionIntent")) {
                if (sharedpreferences.getString("paymentoptActivitystatus", null) != null && sharedpreferences.getString("paymentoptActivitystatus", null).equals("back")) {
                    CloseActivity();
                }
            }else {
                CloseActivity();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LannoNexSdk.onPaymentResponse(0, 2, intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // commit writes synchronously, so a StoreTransaction or SaveTransaction call right after
        // sees the new status.
        editor.putString("paymentoptActivitystatus", "fore").commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Lets the save methods tell that this activity has left the foreground even when another
        // activity's name is on top.
        editor.putString("paymentoptActivitystatus", "back").commit();
    }

    /**
     * Stores the start time used by the 60-second back-press check; transaState is set to "NA"
     * whatever state is passed.
     */
    public static void setTranState(String state, Date startDatetime) {
        startDateTime = startDatetime;
        transaState = "NA";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("Intent data inside paymentoption intent=="+data);


         // Looks up the fragment in R.id.fragId again, since it may have been replaced after
         // onCreate.
         fragment = getSupportFragmentManager()
                .findFragmentById(R.id.fragId);
        if (fragment instanceof EzeTapFragment) {
            ((EzeTapFragment) fragment).onActivityResult(requestCode, resultCode, data);
        }
        if (fragment instanceof CaptureActivity) {
            ((CaptureActivity) fragment).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResponseFinish() {
        finish();
    }
}
