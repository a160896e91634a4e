/*
 * Plain holder filled by SplitXML.SplitCaptureResponse; each field stays "" when its element is
 * absent.
 */
package com.lannonex.logisticsdk.cbm;

/**
 * The encrypted PID block of a capture: the session key with its certificate id, the HMAC and the
 * data.
 */
public class CaptureResponse {
    public String sessionKey = "";
    public String ci = "";
    public String hmac = "";
    public String Piddata = "";
}
