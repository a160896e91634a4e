/*
 * Plain holder filled by SplitXML.SplitDeviceInfo; any attribute missing from the XML stays ""
 * rather than null.
 */
package com.lannonex.logisticsdk.cbm;

/**
 * The fingerprint device as its RD service describes it in the DeviceInfo element.
 */
public class DeviceInfo {
    public String dpId = "";
    public String rdsId = "";
    public String rdsVer = "";
    public String dc = "";
    public String mi = "";
    public String mc = "";
}
