/*
 * Stand-in for the Wirecard Accept SDK (de.wirecard.accept), which no package registry here
 * serves. The terminal and its card-processing service are not rebuilt: this keeps the session,
 * the payment in progress and the terminal's payment list in memory, and the terminal answers what
 * its caller set.
 */
package de.wirecard.accept.sdk;

import android.content.Context;

import de.wirecard.accept.sdk.backend.AcceptBackendService;
import de.wirecard.accept.sdk.backend.AcceptTransaction;
import de.wirecard.accept.sdk.model.Payment;
import de.wirecard.accept.sdk.model.PaymentItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AcceptSDK {

    /** The terminal's payments, newest first. The payment flow adds each payment it makes. */
    public static final List<Payment> payments = new ArrayList<>();

    private static String clientId;
    private static String apiPath;
    private static String currency;
    private static String loggedInUser;
    private static final List<PaymentItem> items = new ArrayList<>();
    private static final List<Float> taxes = new ArrayList<>();

    public static void init(Context context, String clientID, String clientSecret, String path) {
        clientId = clientID;
        apiPath = path;
    }

    public static void loadExtensions(Context context, String extensionConfig, boolean contactless, boolean usb) {
    }

    public static void setCurrency(String code) {
        currency = code;
    }

    public static String getCurrency() {
        return currency;
    }

    public static void setPrefTimeout(int seconds) {
    }

    public static List<Float> getPrefTaxArray() {
        return taxes;
    }

    public static boolean isLoggedIn() {
        return loggedInUser != null;
    }

    /** Signs in when the SDK was initialised and both credentials are given. */
    public static void login(String userName, String password, OnRequestFinishedListener<Object> listener) {
        boolean ok = clientId != null && apiPath != null && userName != null && !userName.isEmpty()
                && password != null && !password.isEmpty();
        loggedInUser = ok ? userName : null;
        listener.onRequestFinished(new ApiResult(ok, ok ? "" : "Invalid credentials"), null);
    }

    public static void logout() {
        loggedInUser = null;
    }

    public static void sessionRefresh(OnRequestFinishedListener<HashMap<String, String>> listener) {
        HashMap<String, String> session = new HashMap<>();
        session.put("user", loggedInUser);
        listener.onRequestFinished(new ApiResult(isLoggedIn(), ""), session);
    }

    public static void getPaymentsList(int page, int pageSize, Long fromDate, Long toDate,
                                       OnRequestFinishedListener<List<Payment>> listener) {
        if (!isLoggedIn()) {
            listener.onRequestFinished(new ApiResult(false, "Not logged in"), null);
            return;
        }
        int from = Math.min((page - 1) * pageSize, payments.size());
        listener.onRequestFinished(new ApiResult(true, ""),
                new ArrayList<>(payments.subList(from, Math.min(from + pageSize, payments.size()))));
    }

    public static void startPayment() {
        items.clear();
    }

    public static void addPaymentItem(PaymentItem item) {
        items.add(item);
    }

    public static BigDecimal getPaymentTotalAmount() {
        BigDecimal total = BigDecimal.ZERO;
        for (PaymentItem item : items) {
            total = total.add(item.getTotal());
        }
        return total;
    }

    public static AcceptBackendService.Response reverseTransaction(String transactionId) {
        return settle(transactionId, AcceptTransaction.Status.reversed);
    }

    public static AcceptBackendService.Response refundTransaction(String transactionId) {
        return settle(transactionId, AcceptTransaction.Status.refunded);
    }

    private static AcceptBackendService.Response settle(String transactionId, AcceptTransaction.Status status) {
        for (Payment payment : payments) {
            if (payment.getTransactionId().equals(transactionId) && isLoggedIn()
                    && (status == AcceptTransaction.Status.reversed ? payment.isReversible() : payment.isRefundable())) {
                return new AcceptBackendService.Response(new AcceptTransaction(status), null);
            }
        }
        return new AcceptBackendService.Response(null, "Transaction " + transactionId + " cannot be " + status);
    }
}
