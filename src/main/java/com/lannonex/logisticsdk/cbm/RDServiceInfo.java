/*
 * Holder filled by SplitXML.SplitRDServiceInfo; status stays "" when absent.
 */
package com.lannonex.logisticsdk.cbm;

/**
 * The RD service's answer to the info request: its status, such as "READY" or "NOTREADY".
 */
public class RDServiceInfo {
    public String status = "";
}
