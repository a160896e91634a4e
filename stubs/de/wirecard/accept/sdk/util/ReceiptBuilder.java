/*
 * Stand-in for the Wirecard Accept SDK (de.wirecard.accept), which no package registry here
 * serves. The terminal and its card-processing service are not rebuilt: this keeps the session,
 * the payment in progress and the terminal's payment list in memory, and the terminal answers what
 * its caller set.
 */
package de.wirecard.accept.sdk.util;

import android.content.Context;

import de.wirecard.accept.sdk.model.Payment;

public class ReceiptBuilder {

    public static long getTransactionDate(Payment payment) {
        return payment.getTransactionDate();
    }

    public static String getTC(String transactionCertificate) {
        return transactionCertificate == null ? "" : transactionCertificate.toUpperCase();
    }

    public static String getCardTypeForReceipt(Payment payment) {
        return payment.getApplicationLabel();
    }

    public static String getCardPaymentMethod(Payment payment, Context context) {
        return "CHIP";
    }

    public static boolean showPinVerified(Payment payment) {
        return true;
    }
}
