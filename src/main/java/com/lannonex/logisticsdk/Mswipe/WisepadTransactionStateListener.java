/*
 * Callbacks that report connection state, transaction progress messages and device details as
 * string pairs.
 */
package com.lannonex.logisticsdk.Mswipe;

import com.mswipetech.wisepad.sdk.device.WisePadTransactionState;

import java.util.Hashtable;

public interface WisepadTransactionStateListener {

    /**
     * Takes the SDK's connection type, fully qualified so it does not clash with this package's
     * own enum of the same name.
     */
    void onReturnWisepadConnectionState(com.mswipetech.wisepad.sdk.device.WisePadConnection connectionState);

    void onReturnWisepadTransactionState(WisePadTransactionState transactionState, String message, CreditSaleMessageEnum.WisePosStateInfoType messageType);

    void onReturnWisepadDeviceInfo(Hashtable<String, String> deviceInfo);
}
