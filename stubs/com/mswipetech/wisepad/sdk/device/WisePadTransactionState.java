/*
 * Stand-in for the Mswipe WisePad SDK (com.mswipetech.wisepad.sdk), which no package registry
 * here serves. A card reader is a device and is not rebuilt: this only lets the project's code run.
 */
package com.mswipetech.wisepad.sdk.device;

/** Where the reader stands in a card transaction. */
public enum WisePadTransactionState {
    WisePadTransactionState_Ready,
    WisePadTransactionState_Check_Card,
    WisePadTransactionState_Pin_Entry_Results,
    WisePadTransactionState_Online_Process
}
