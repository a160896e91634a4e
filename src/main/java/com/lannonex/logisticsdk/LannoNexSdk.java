/*
 * Acts as a static entry point that forwards setup values (environment, mobile number, user info,
 * merchant name, app credentials, POS preference) to one lazily created Application. makePayment
 * starts a payment in one of two ways: it returns a PaymentOptionsFragment for the caller to
 * attach, or it launches MswipeCardSaleActivity itself. The host later passes the activity result
 * to onPaymentResponse. That method turns the result extras into a string map and hands it to the
 * listener stored by the latest makePayment call. Both listeners live in static fields, so each
 * new registration replaces the previous one.
 */
package com.lannonex.logisticsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lannonex.logisticsdk.Mswipe.MswipeCardSaleActivity;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LannoNexSdk {


    public static final String QA = "QA";
    public static final String PROD = "PROD";
    public static final String DIALOG = "DIALOG";
    public static final String POGO = "POGO";
    public static final String BIJLIPAY = "BIJLIPAY";
    public static final String EZETAP = "EZETAP";
    public static final String MSWIPE = "MSWIPE";

    /**
     * Shared by every static method through getApplication, which creates it on first use and
     * returns the same object afterwards.
     */
    private static Application application;
    /**
     * Written by makePayment and read by onPaymentResponse. While it is null, payment results are
     * logged but not delivered to anyone.
     */
    private static IAppPaymentResponseListener paymentlistener = null;
    /**
     * The callback built in setAppInfo reads this field when it fires, not when it is created. A
     * later setAppInfo call therefore also redirects a still-pending earlier initialization to the
     * newer listener.
     */
    private static IAppInitializationListener loginListener;

    /**
     * Creating an instance clears the payment listener that a static makePayment call registered,
     * even though every other member is static.
     */
    public LannoNexSdk() {
        paymentlistener = null;
    }

    private static Application getApplication() {
        if(application==null) {

            application = new Application();
            return application;
        }
        return application;
    }


    /**
     * Only the exact strings "QA" and "PROD" are forwarded. Any other value, including null, is
     * silently ignored, because equals is called on the constant.
     */
    public static void setEnv(Context context,String envType) {
        Application application= getApplication();
        if(QA.equals(envType)){
            application.setEnv(context, QA);
        }else if(PROD.equals(envType)){
            application.setEnv(context, PROD);
        }
    }

    public static void setMobileNumber(Context context,String mobileNumber) {
        Application application= getApplication();
        application.setMobileNumber(context,mobileNumber);

    }

    public static void setUserInfo(Context context, String merchantName,String lastUpdatedBankIINDate, String userId, String merchantId, String loginToken) {
        Application application= getApplication();
       application.setUserInfo(context,merchantName,lastUpdatedBankIINDate,userId,merchantId,loginToken);
    }


    public static void setMerchantName(Context context, String name) {
        Application application= getApplication();
        application.setMerchantName(name,context);
    }

    /**
     * The caller's listener is stored statically, and Application gets a wrapper that null-checks
     * it. Passing a null listener is allowed, and the outcome is then dropped.
     */
    public static void setAppInfo(String mid, String appId,Context context,  final IAppInitializationListener listener) {
        loginListener=listener;

        Application application= getApplication();
       application.setAppInfo(mid, appId,context, new Application.IAppInitializationListener() {

            @Override
            public void onSuccess(String message) {
               if(loginListener != null) {
                   loginListener.onSuccess(message);
               }
            }

            @Override
            public void onFailure(String errorCode) {
                if(loginListener != null) {
                    loginListener.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Returns a fragment only in "FRAGMENT" mode. It returns null in DIALOG mode and for any
     * unknown mode, and in the unknown case it reports status 4 to the listener at once.
     */
    public static Fragment makePayment(Context context, Map map, String display, IAppPaymentResponseListener listener) throws InvalidParameterException {

         Fragment fragment = null;
        LannoNexSdk.paymentlistener=listener;


        // Prints each key of the caller's map to standard output, which helps with debugging.
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            System.out.println(it.next());
        }
        // Without a device id neither display mode is possible
        if(!map.keySet().contains("deviceID")){
            // Forces the default branch below, so a missing deviceID is reported to the listener
            // as status 4 instead of opening any UI.
            display="null";
        }
        // The switch compares strings, so a null display with deviceID present throws
        // NullPointerException. Matching is case-sensitive: "fragment" falls to the default
        // branch.
        switch(display){
            case "FRAGMENT":
                System.out.print("In Fragment at sdk...");
                fragment = new PaymentOptionsFragment();
                Bundle bundle = new Bundle();
                // String.valueOf turns a missing awbNumber into the text "null". The deviceID is
                // prefixed, so "1234" becomes "AND:1234".
                bundle.putSerializable("awbNumber", String.valueOf(map.get("awbNumber")));
                bundle.putSerializable("deviceID", "AND:"+String.valueOf(map.get("deviceID")));

                // Optional keys are copied only when present, so the receiving fragment can tell
                // an absent value from one that was given.
                if(map.get("TransFrom")!=null) {
                    bundle.putSerializable("TransFrom", String.valueOf(map.get("TransFrom")));
                }
                if(map.get("PaymentType")!=null) {
                    bundle.putSerializable("PaymentType", String.valueOf(map.get("PaymentType")));
                }


                if(map.get("addlParam1")!=null) {
                    bundle.putSerializable("addlParam1", String.valueOf(map.get("addlParam1")));
                }

                if(map.get("addlParam2")!=null) {
                    bundle.putSerializable("addlParam2", String.valueOf(map.get("addlParam2")));
                }


                if(map.get("paymentInstID")!=null) {
                    bundle.putSerializable("paymentInstID", String.valueOf(map.get("paymentInstID")));
                }


                fragment.setArguments(bundle);

                break;

            case DIALOG:
                System.out.print("In Dialog...");

                // FLAG_ACTIVITY_NEW_TASK lets the caller pass a non-Activity context such as an
                // application context; Android refuses startActivity from such a context without
                // it.
                Intent intent = new Intent(context, MswipeCardSaleActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("awbNumber", String.valueOf(map.get("awbNumber")));
                intent.putExtra("deviceID", "AND:"+String.valueOf(map.get("deviceID")));

                if(map.get("PaymentType")!=null) {
                    intent.putExtra("PaymentType", String.valueOf(map.get("PaymentType")));
                }

                if(map.get("addlParam1")!=null) {
                    intent.putExtra("addlParam1", String.valueOf(map.get("addlParam1")));
                }


                if(map.get("addlParam2")!=null) {
                    intent.putExtra("addlParam2", String.valueOf(map.get("addlParam2")));
                }

                if(map.get("paymentInstID")!=null) {
                    intent.putExtra("paymentInstID", String.valueOf(map.get("paymentInstID")));
                }

                if(map.get("TransFrom")!=null) {
                    intent.putExtra("TransFrom", String.valueOf(map.get("TransFrom")));
                }

                context.startActivity(intent);

                break;

            default:
                Intent nullintent =new Intent();
                // A fresh Intent has no extras, so the listener gets resultCode 4 with an empty
                // map. The requestCode of 0 is only printed.
                onPaymentResponse(0,4,nullintent);


        }

        return fragment;
    }



    /**
     * data must not be null, because its toString is called before anything else. Only resultCode
     * reaches the listener; requestCode is just printed.
     */
    public static void onPaymentResponse(int requestCode,int resultCode,Intent data) {

        Map<String, String> map = new HashMap<String, String>();
        System.out.println("data="+data.toString());
        System.out.println("code="+requestCode);
        System.out.println("code="+resultCode);
        Bundle extras = data.getExtras();
        if (extras != null) {
            for (String key : extras.keySet())
            {
                Object value = extras.get(key);
                // Each extra is flattened with String.valueOf, so a null value becomes "null" and
                // non-string values become their toString text.
                map.put(key,String.valueOf(value));
            }
        }


        if(LannoNexSdk.paymentlistener !=null ) {
            paymentlistener.onPaymentResponse(resultCode,  map);
        }

    }

    /**
     * Accepts exactly POGO, BIJLIPAY, EZETAP or MSWIPE. Any other value, including null, throws
     * InvalidParameterException before Application is touched.
     */
    public static void setPosPref(Context context, String opt) {
        if(POGO.equals(opt)){
            Application application= getApplication();
            application.setPosPref(context, POGO);
        }else if(BIJLIPAY.equals(opt)){
            Application application= getApplication();
            application.setPosPref(context, BIJLIPAY);
        }else if(EZETAP.equals(opt)){
            Application application= getApplication();
            application.setPosPref(context, EZETAP);
        }else if(MSWIPE.equals(opt)){
            Application application= getApplication();
            application.setPosPref(context, MSWIPE);
        }else{
            throw new InvalidParameterException("Invalid Parameter!!");
        }

    }



/**
 * Callback for setAppInfo: onSuccess carries a message and onFailure an error code, each relayed
 * as Application's own listener reports it.
 */
public interface IAppInitializationListener{
        void onSuccess(String message);
        void onFailure(String errorCode);
    }

    public interface IAppPaymentResponseListener{
        /**
         * statusParameter is the resultCode given to onPaymentResponse, for example 4 when
         * makePayment had no usable display mode. The map holds the result Intent's extras as
         * strings.
         */
        void onPaymentResponse(int statusParameter,Map<String, String> map);
    }




}
