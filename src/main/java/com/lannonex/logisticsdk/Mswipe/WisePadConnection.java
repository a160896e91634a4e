/*
 * Constants naming the link states of a Bluetooth device, from scanning and connecting to failures
 * such as missing paired devices.
 */
package com.lannonex.logisticsdk.Mswipe;

/**
 * Reordering these constants changes their ordinal() values.
 */
public enum WisePadConnection {
    WisePadConnection_CONNECTING,
    WisePadConnection_DIS_CONNECTED,
    WisePadConnection_CONNECTED,
    WisePadConnection_NOT_CONNECTED,
    WisePadConnection_DEVICE_NOTFOUND,
    WisePadConnection_DEVICE_DETECTED,
    WisePadConnection_BLUETOOTH_SWITCHEDOFF,
    WisePadConnection_BLUETOOTH_DISABLED,
    WisePadConnection_MULTIPLE_PAIRED_DEVCIES_FOUND,
    WisePadConnection_NO_PAIRED_DEVICES_FOUND,
    WisePadConnection_SCANNING,
    WisePadConnection_FAIL_TO_START_BT
}
