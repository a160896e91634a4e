/*
 * Gives each listener callback of the WisePad SDK device controller a do-nothing body, so a
 * subclass overrides only the events it handles and every other event is silently ignored.
 */
package com.lannonex.logisticsdk.Mswipe;

import android.bluetooth.BluetoothDevice;

import com.mswipetech.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;
import com.mswipetech.wisepad.sdk.device.WisePadConnection;

import java.util.ArrayList;
import java.util.Hashtable;

// Empty implementation of every device listener callback
public class MSWisepadDeviceObserver implements MSWisepadDeviceControllerResponseListener {

    /**
     * Connection changes are dropped here, so a subclass that tracks the reader's link state must
     * override this.
     */
    @Override
    public void onReturnWisepadConnection(WisePadConnection connection, BluetoothDevice device) {
    }

    @Override
    public void onRequestWisePadCheckCardProcess(CheckCardProcess checkCard, ArrayList<String> acceptCardTypes) {
    }

    @Override
    public void onReturnWisePadOfflineCardTransactionResults(CheckCardProcessResults results, Hashtable<String, Object> cardData) {
    }

    /**
     * Errors reach nobody unless this is overridden, so a failing device call leaves no log or
     * signal.
     */
    @Override
    public void onError(Error error, String message) {
    }

    @Override
    public void onRequestDisplayWispadStatusInfo(DisplayText displayText) {
    }

    @Override
    public void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData) {
    }

    @Override
    public void onReturnWispadNetwrokSettingInfo(WispadNetwrokSetting settingID, boolean success, Hashtable<String, Object> networkSettingData) {
    }

    @Override
    public void onReturnNfcDetectCardResult(NfcDetectCardResult results, Hashtable<String, Object> nfcConfigData) {
    }

    /**
     * Both the result flag and the exchanged data table are discarded here.
     */
    @Override
    public void onReturnNfcDataExchangeResult(boolean results, Hashtable<String, String> nfcExchangeData) {
    }
}
