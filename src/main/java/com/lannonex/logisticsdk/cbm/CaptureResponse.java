package com.lannonex.logisticsdk.cbm;

/**
 * The encrypted PID block of a capture: the session key with its certificate id, the HMAC and the
 * data, and the RD service's error code.
 */
public class CaptureResponse {
    public String errCode = "";
    public String errInfo = "";
    public String sessionKey = "";
    public String ci = "";
    public String hmac = "";
    public String Piddata = "";
}
