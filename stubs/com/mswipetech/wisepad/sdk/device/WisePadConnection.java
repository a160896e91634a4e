/*
 * Stand-in for the Mswipe WisePad SDK (com.mswipetech.wisepad.sdk), which no package registry
 * here serves. A card reader is a device and is not rebuilt: this only lets the project's code run.
 */
package com.mswipetech.wisepad.sdk.device;

/** Connection states of the WisePad reader. */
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
    WisePadConnection_FAIL_TO_START_BT
}
