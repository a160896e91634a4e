/*
 * Holds the name of one payment option, set once in the constructor and read back through getName.
 */
package com.lannonex.logisticsdk;

/**
 * One payment option of the merchant, such as "UPI" or "Card"; its icon is the image of that name.
 */
public class PaymentOptionsModel {
    private final String name;

    public PaymentOptionsModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
