/*
 * Stand-in for the Wirecard Accept SDK (de.wirecard.accept), which no package registry here
 * serves. The terminal and its card-processing service are not rebuilt: this keeps the session,
 * the payment in progress and the terminal's payment list in memory, and the terminal answers what
 * its caller set.
 */
package de.wirecard.accept.sdk.model;

import java.math.BigDecimal;

public class PaymentItem {
    final int quantity;
    final String note;
    final BigDecimal unitPrice;
    final Float taxRate;

    public PaymentItem(int quantity, String note, BigDecimal unitPrice, Float taxRate) {
        this.quantity = quantity;
        this.note = note;
        this.unitPrice = unitPrice;
        this.taxRate = taxRate;
    }

    /** Price of the item line, its tax (a percentage) included. */
    public BigDecimal getTotal() {
        BigDecimal net = unitPrice.multiply(BigDecimal.valueOf(quantity));
        return net.add(net.multiply(BigDecimal.valueOf(taxRate)).movePointLeft(2));
    }
}
