/*
 * Stores the SDK's settings and session in the private "AppSdk" preferences, which
 * PaymentOptionsFragment.send reads again to build the authHeader of every backend request. setEnv
 * picks the gateway address and the setters store merchant data as given. setAppInfo posts the
 * sign-in through that same send, so it carries whatever session is already stored, and on success
 * it overwrites the token and user id that setUserInfo may have written. setMobileNumber must run
 * before setAppInfo for the number to go with the sign-in. Every write uses commit, so the value
 * is on disk before the method returns.
 */
package com.lannonex.logisticsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the SDK's environment, merchant and session in the "AppSdk" preferences, which every
 * screen reads, and signs the merchant in against the payment backend.
 */
public class Application {

    /**
     * onSuccess always receives "200". onFailure receives the backend's responseCode, the HTTP
     * status of a failed request, or "2" when the answer or the request could not be handled.
     */
    public interface IAppInitializationListener {
        void onSuccess(String message);

        void onFailure(String errorCode);
    }

    /**
     * Each call opens a new editor on "AppSdk". Nothing is saved until the caller commits it.
     */
    private SharedPreferences.Editor editor(Context context) {
        return context.getSharedPreferences("AppSdk", Context.MODE_PRIVATE).edit();
    }

    /**
     * Points every request, and the sale pages, at the QA or the production gateway.
     */
    public void setEnv(Context context, String env) {
        // Any env other than LannoNexSdk.PROD selects the QA address, including null, because the
        // comparison is made on the constant.
        String address = LannoNexSdk.PROD.equals(env) ? "https://gateway.example/" : "https://qa.gateway.example/";
        // The API base and the sale pages always share one address.
        Settings.getSettings().setBaseAddress(address);
        Settings.getSettings().setSaleBaseUrl(address);
        editor(context).putString("env", env).commit();
    }

    public void setMobileNumber(Context context, String mobileNumber) {
        // setAppInfo reads this key into its sign-in payload, so it must be stored before that
        // call. If it is missing, the payload carries null.
        editor(context).putString("mobileNo", mobileNumber).commit();
    }

    /**
     * jwtTokenNew, sdkuserId and mid are the keys that send puts in every authHeader. A later
     * successful setAppInfo replaces the first two.
     */
    public void setUserInfo(Context context, String merchantName, String lastUpdatedBankIINDate, String userId, String merchantId, String loginToken) {
        editor(context).putString("merchantName", merchantName)
                .putString("lastUpdatedBankIINDate", lastUpdatedBankIINDate)
                .putString("sdkuserId", userId)
                .putString("mid", merchantId)
                .putString("jwtTokenNew", loginToken).commit();
    }

    public void setMerchantName(String name, Context context) {
        editor(context).putString("merchantName", name).commit();
    }

    public void setPosPref(Context context, String opt) {
        editor(context).putString("posopt", opt).commit();
    }

    /**
     * Stores mid and appId and signs in. A respHeader responseCode of 200 stores the session
     * (token, user id, payment options, bank list, Aadhaar certificate id) and calls onSuccess;
     * any other code, or the HTTP status of a failed request, goes to onFailure.
     */
    public void setAppInfo(String mid, String appId, Context context, final IAppInitializationListener listener) {
        // mid is stored before the request is built, so the authHeader's parentMID already carries
        // this merchant.
        final SharedPreferences sharedpreferences = context.getSharedPreferences("AppSdk", Context.MODE_PRIVATE);
        sharedpreferences.edit().putString("mid", mid).putString("appId", appId).commit();
        JSONObject payload = new JSONObject();
        try {
            payload.put("mid", mid);
            payload.put("appId", appId);
            payload.put("mobileNo", sharedpreferences.getString("mobileNo", null));
            // The deviceID is null here. On a first sign-in the stored user id and token may also
            // be null.
            PaymentOptionsFragment.send(context, sharedpreferences, null, Settings.getSettings().getLogInIp(), payload, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // The responseCode inside respHeader decides the outcome, not the HTTP
                        // status. An answer without respHeader throws and ends in onFailure("2").
                        int status = response.getJSONObject("respHeader").getInt("responseCode");
                        if (status != 200) {
                            listener.onFailure(String.valueOf(status));
                            return;
                        }
                        JSONObject body = response.getJSONObject("respBody");
                        // A missing or empty paymentOptions array is stored as "".
                        // PaymentOptionsFragment.showOptions turns that into status 4.
                        JSONArray options = body.optJSONArray("paymentOptions");
                        // A missing jwtToken or userID throws while the chain is still being
                        // built, so nothing of the session is committed. The catch below then
                        // reports "2". A missing banks array is stored as "[]".
                        sharedpreferences.edit()
                                .putString("jwtTokenNew", body.getString("jwtToken"))
                                .putString("sdkuserId", body.getString("userID"))
                                .putString("paymentopt", options == null || options.length() == 0 ? "" : options.toString())
                                .putString("bankJsonStringArray", body.optJSONArray("banks") == null ? "[]" : body.getJSONArray("banks").toString())
                                .putString("aadhaarCertificateID", body.optString("aadhaarCertificateID", ""))
                                .commit();
                        listener.onSuccess(String.valueOf(status));
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onFailure("2");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // The HTTP status is passed on unchanged; for example a 500 reply gives
                    // onFailure("500").
                    listener.onFailure(String.valueOf(statusCode));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    listener.onFailure(String.valueOf(statusCode));
                }
            });
        } catch (Exception e) {
            // This catch is reached when the request envelope or its body cannot be built.
            listener.onFailure("2");
        }
    }
}
