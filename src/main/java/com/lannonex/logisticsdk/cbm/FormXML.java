/*
 * Callers set fCount, format and timeout, then formCaptureRequestXML splices them unescaped into a
 * fixed PidOptions element whose other options are constant.
 */
package com.lannonex.logisticsdk.cbm;

/**
 * Builds the PidOptions XML that asks the RD service for a capture.
 */
public class FormXML {
    public String fCount;
    public String format;
    public String timeout;

    public String formCaptureRequestXML() {
        return "<PidOptions ver=\"1.0\"><Opts fCount=\"" + fCount + "\" fType=\"0\" iCount=\"0\" pCount=\"0\" format=\""
                + format + "\" pidVer=\"2.0\" timeout=\"" + timeout + "\" /></PidOptions>";
    }
}
