/*
 * Holds one bank as an IIN identifier plus a display name, with mutable fields and a shared
 * comparator for sorting bank lists alphabetically by name.
 */
package com.lannonex.logisticsdk;

import java.util.Comparator;

public class BankModel {

    private String bankIINId;
    private String bankName;

    /**
     * Leaves bankIINId null, so an adapter showing this model gets a null identifier.
     */
    public BankModel(String bankName) {
        this.bankName = bankName;
    }

    public BankModel(String bankIINId, String bankName) {
        this.bankIINId = bankIINId;
        this.bankName = bankName;
    }

    public String getBankIINId() {
        return bankIINId;
    }

    public void setBankIINId(String bankIINId) {
        this.bankIINId = bankIINId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    /**
     * Compares upper-cased names, so "axis" and "Axis" compare equal and both sort before "Bank";
     * both models need a non-null bank name.
     */
    public static Comparator<BankModel> bankNameComparator = new Comparator<BankModel>() {

        public int compare(BankModel s1, BankModel s2) {
            String bankName1 = s1.getBankName().toUpperCase();
            String bankName2 = s2.getBankName().toUpperCase();

            //ascending order
            return bankName1.compareTo(bankName2);
        }};

    @Override
    public String toString() {
        return "BankModel{" +
                "bankIINId='" + bankIINId + '\'' +
                ", bankName='" + bankName + '\'' +
                '}';
    }
}
