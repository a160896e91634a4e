/*
 * Stand-in for the Wirecard Accept SDK (de.wirecard.accept), which no package registry here
 * serves. The terminal and its card-processing service are not rebuilt: this keeps the session,
 * the payment in progress and the terminal's payment list in memory, and the terminal answers what
 * its caller set.
 */
package de.wirecard.accept.sdk.model;

import android.location.Location;

/** A card payment the terminal made. */
public class Payment {

    public enum Status { APPROVED, INCOMPLETE, DECLINED, REVERSED, REFUNDED }

    private final String transactionId;
    private final long amountUnits;
    private final long transactionDate;
    private final String cardNumber;
    private Status status;

    public Payment(String transactionId, long amountUnits, String cardNumber, Status status) {
        this.transactionId = transactionId;
        this.amountUnits = amountUnits;
        this.cardNumber = cardNumber;
        this.status = status;
        this.transactionDate = System.currentTimeMillis();
    }

    public String getTransactionId() { return transactionId; }

    public long getTransactionDate() { return transactionDate; }

    public Status getStatus() { return status; }

    public String getReceiptNumber() { return "R" + transactionId; }

    public String getGUIWID() { return "G" + transactionId; }

    /** Retrieval reference number: twelve digits of the transaction id. */
    public String getRRN() { return String.format("%012d", Math.abs(transactionId.hashCode()) % 1000000000000L); }

    public String getTerminalID() { return "T" + Math.abs(cardNumber.hashCode() % 100000); }

    public String getMerchantID() { return "M" + transactionId.length(); }

    public String getAuthorizationCode() { return String.format("%06d", Math.abs(transactionId.hashCode()) % 1000000); }

    public Location getLocation() { return new Location("terminal"); }

    public String getTransactionCertificate() { return Long.toHexString(transactionDate ^ amountUnits); }

    public String getCardNumber() { return cardNumber; }

    public String getCardHolderFirstName() { return ""; }

    public String getCardHolderLastName() { return ""; }

    public String getApplicationID() { return "A0000000031010"; }

    public String getApplicationLabel() { return "VISA"; }

    public String getTransactionTypeString() { return "Purchase"; }

    public int getTransactionType() { return 0; }

    /** A payment can be reversed until it is reversed or refunded. */
    public boolean isReversible() { return status == Status.APPROVED || status == Status.INCOMPLETE; }

    public boolean isRefundable() { return status == Status.APPROVED; }

    public void setStatusToReversed() { status = Status.REVERSED; }

    public void setStatusToRefunded() { status = Status.REFUNDED; }
}
