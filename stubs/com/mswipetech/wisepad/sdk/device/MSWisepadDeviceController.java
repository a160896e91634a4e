/*
 * Stand-in for the Mswipe WisePad SDK (com.mswipetech.wisepad.sdk), which no package registry
 * here serves. A card reader is a device and is not rebuilt: this bound service plays the reader
 * and its acquirer, and reports through the listeners what its caller set (a reader in reach or
 * not, the card in the slot, the issuer's decline).
 */
package com.mswipetech.wisepad.sdk.device;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.mswipetech.wisepad.sdk.data.CardData;
import com.mswipetech.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener.CheckCardProcess;
import com.mswipetech.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener.CheckCardProcessResults;
import com.mswipetech.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener.NfcDetectCardResult;

import java.util.ArrayList;
import java.util.Hashtable;

public class MSWisepadDeviceController extends Service {

    public enum WisepadCheckCardMode { SWIPE_OR_INSERT }

    /** Receives the issuer's answer to an online sale. */
    public interface CardSaleResponseListener {
        void onCardSaleResponse(boolean approved, Hashtable<String, String> result);
    }

    public class LocalBinder extends Binder {
        public MSWisepadDeviceController getService() {
            return MSWisepadDeviceController.this;
        }
    }

    /** Whether a paired reader is switched on and in reach. */
    public static boolean devicePresent;
    /** What the reader tells about itself (serial number, battery, firmware, KSNs). */
    public static final Hashtable<String, String> deviceInfo = new Hashtable<>();
    /** The card inserted or swiped, or null while the reader waits for one. */
    public static CardData cardInSlot;
    /** The issuer's response code for the next online sale; null approves it. */
    public static String declineCode;

    private final IBinder binder = new LocalBinder();
    private MSWisepadDeviceControllerResponseListener listener;
    private boolean checkCardAfterConnection;
    private WisepadCheckCardMode checkCardMode = WisepadCheckCardMode.SWIPE_OR_INSERT;
    private WisePadConnection connectionState = WisePadConnection.WisePadConnection_NOT_CONNECTED;
    private WisePadTransactionState transactionState = WisePadTransactionState.WisePadTransactionState_Ready;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void initMswipeWisepadDeviceController(MSWisepadDeviceControllerResponseListener listener, boolean autoConnect,
                                                  boolean usbConnection, boolean checkCardAfterConnection,
                                                  boolean allowFirmwareUpdate, WisepadCheckCardMode checkCardMode) {
        this.listener = listener;
        this.checkCardAfterConnection = checkCardAfterConnection;
        this.checkCardMode = checkCardMode;
        if (autoConnect) {
            connect();
        }
    }

    public void connect() {
        setConnectionState(WisePadConnection.WisePadConnection_CONNECTING);
        if (!devicePresent) {
            setConnectionState(WisePadConnection.WisePadConnection_DEVICE_NOTFOUND);
            return;
        }
        setConnectionState(WisePadConnection.WisePadConnection_CONNECTED);
        if (checkCardAfterConnection) {
            checkCard(checkCardMode);
        }
    }

    public void disconnect() {
        transactionState = WisePadTransactionState.WisePadTransactionState_Ready;
        setConnectionState(WisePadConnection.WisePadConnection_DIS_CONNECTED);
    }

    private void setConnectionState(WisePadConnection state) {
        connectionState = state;
        listener.onReturnWisepadConnection(state, null);
    }

    private boolean connected() {
        if (connectionState == WisePadConnection.WisePadConnection_CONNECTED) {
            return true;
        }
        listener.onError(MSWisepadDeviceControllerResponseListener.Error.COMM_LINK_UNINITIALIZED, "WisePad is not connected");
        return false;
    }

    /** Asks for a card; a card already in the slot is read at once and handed on for online processing. */
    public void checkCard(WisepadCheckCardMode mode) {
        if (!connected()) {
            return;
        }
        transactionState = WisePadTransactionState.WisePadTransactionState_Check_Card;
        listener.onRequestWisePadCheckCardProcess(CheckCardProcess.CheckCardProcess_WAITING_FOR_CARD, new ArrayList<String>());
        if (cardInSlot == null) {
            return;
        }
        Hashtable<String, Object> read = new Hashtable<>();
        read.put("cardData", cardInSlot);
        transactionState = WisePadTransactionState.WisePadTransactionState_Online_Process;
        listener.onReturnWisePadOfflineCardTransactionResults(CheckCardProcessResults.ON_REQUEST_ONLINEPROCESS, read);
    }

    public void selectApplication(int index) {
        transactionState = WisePadTransactionState.WisePadTransactionState_Pin_Entry_Results;
    }

    public void cancelOnlineProcess() {
        transactionState = WisePadTransactionState.WisePadTransactionState_Ready;
        listener.onReturnWisePadOfflineCardTransactionResults(CheckCardProcessResults.TRANSACTION_CANCELED_OR_TIMEOUT, new Hashtable<String, Object>());
    }

    public void getDeviceInfo() {
        if (connected()) {
            listener.onReturnDeviceInfo(new Hashtable<>(deviceInfo));
        }
    }

    /** This reader has no contactless antenna: detection never finds a card. */
    public void startNfcDetection(Hashtable<String, Object> params) {
        listener.onReturnNfcDetectCardResult(NfcDetectCardResult.NFC_WAITING_FOR_CARD, new Hashtable<String, Object>());
    }

    public void stopNfcDetection(Hashtable<String, Object> params) {
        listener.onReturnNfcDetectCardResult(NfcDetectCardResult.NFC_TIMEOUT, new Hashtable<String, Object>());
    }

    public void nfcDataExchange(Hashtable<String, Object> params) {
        listener.onReturnNfcDataExchangeResult(false, new Hashtable<String, String>());
    }

    /**
     * Authorises the card just read for the amount. An approval carries an authorisation code and
     * a retrieval reference number; a decline carries the issuer's response code.
     */
    public void processCardSaleOnline(String userName, String sessionToken, String amount, String tipAmount,
                                      String mobileNo, String merchantRefNo, String invoiceNo,
                                      CardSaleResponseListener responseListener) {
        Hashtable<String, String> result = new Hashtable<>();
        boolean approved = false;
        if (transactionState != WisePadTransactionState.WisePadTransactionState_Online_Process || cardInSlot == null) {
            result.put("responseCode", "91");
            result.put("responseMessage", "No card read");
        } else if (declineCode != null) {
            result.put("responseCode", declineCode);
            result.put("responseMessage", "Declined by issuer");
        } else {
            approved = true;
            String rrn = String.format("%012d", System.currentTimeMillis() % 1000000000000L);
            result.put("responseCode", "00");
            result.put("responseMessage", "Approved");
            result.put("authCode", String.format("%06d", Math.abs((merchantRefNo + amount + rrn).hashCode()) % 1000000));
            result.put("rrn", rrn);
            result.put("txnId", "MS" + rrn);
        }
        transactionState = WisePadTransactionState.WisePadTransactionState_Ready;
        responseListener.onCardSaleResponse(approved, result);
    }

    public WisePadConnection getWisepadConnectionState() {
        return connectionState;
    }

    public WisePadTransactionState getWisePadTransactionState() {
        return transactionState;
    }

    public boolean isDevicePresent() {
        return devicePresent;
    }
}
