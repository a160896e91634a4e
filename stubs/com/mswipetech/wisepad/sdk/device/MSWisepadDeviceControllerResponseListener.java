/*
 * Stand-in for the Mswipe WisePad SDK (com.mswipetech.wisepad.sdk), which no package registry
 * here serves. A card reader is a device and is not rebuilt: this only lets the project's code run.
 */
package com.mswipetech.wisepad.sdk.device;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Hashtable;

/** The reader's events, as MSWisepadDeviceController reports them. */
public interface MSWisepadDeviceControllerResponseListener {

    enum CheckCardProcess {
        CheckCardProcess_WAITING_FOR_CARD, CheckCardProcess_SET_AMOUNT, CheckCardProcess_PIN_ENTRY_MAG_CARD,
        CheckCardProcess_PIN_ENTRY_ICC_CARD, CheckCardProcess_SELECT_APPLICATION
    }

    enum CheckCardProcessResults {
        ON_REQUEST_ONLINEPROCESS, NO_CARD, NOT_ICC, BAD_SWIPE, MAG_HEAD_FAIL, USE_ICC_CARD, PIN_ENTERED,
        PIN_BYPASS, PIN_CANCEL, PIN_TIMEOUT, PIN_UNKNOWN_ERROR, PIN_Asterisk, PIN_WRONG_PIN_LENGTH,
        PIN_INCORRECT_PIN, TRANSACTION_TERMINATED, TRANSACTION_DECLINED, TRANSACTION_CANCELED_OR_TIMEOUT,
        TRANSACTION_CAPK_FAIL, TRANSACTION_NOT_ICC, TRANSACTION_SELECT_APP_FAIL, TRANSACTION_DEVICE_ERROR,
        TRANSACTION_APPLICATION_BLOCKED, TRANSACTION_ICC_CARD_REMOVED, TRANSACTION_CARD_BLOCKED,
        TRANSACTION_CARD_NOT_SUPPORTED, TRANSACTION_CONDITION_NOT_SATISFIED, TRANSACTION_INVALID_ICC_DATA,
        TRANSACTION_MISSING_MANDATORY_DATA, TRANSACTION_NO_EMV_APPS, CANCEL_CHECK_CARD
    }

    enum Error {
        UNKNOWN, CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT,
        INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR, FAIL_TO_START_BT, FAIL_TO_START_AUDIO,
        COMM_LINK_UNINITIALIZED, BTV4_NOT_SUPPORTED, FAIL_TO_START_SERIAL, USB_DEVICE_NOT_FOUND,
        USB_DEVICE_PERMISSION_DENIED, USB_NOT_SUPPORTED, CHANNEL_BUFFER_FULL, BLUETOOTH_PERMISSION_DENIED,
        HARDWARE_NOT_SUPPORTED, TAMPER, PCI_ERROR
    }

    enum DisplayText {
        APPROVED, CALL_YOUR_BANK, CRITICALLY_LOW, DECLINED, ENTER_PIN, ENTER_PIN_BYPASS, INCORRECT_PIN,
        INSERT_CARD, LAST_PIN_TRY, LOW, NOT_ACCEPTED, NOT_ICC_CARD, NO_EMV_APPS, PIN_OK, PLEASE_WAIT,
        PROCESSING, REFER_TO_YOUR_PAYMENT_DEVICE, REMOVE_CARD, SELECT_ACCOUNT, TRANSACTION_TERMINATED,
        TRY_AGAIN, USE_MAG_STRIPE
    }

    enum WispadNetwrokSetting { }

    enum NfcDetectCardResult {
        NFC_WAITING_FOR_CARD, NFC_WAITING_CARD_REMOVAL, NFC_CARD_REMOVED, NFC_TIMEOUT,
        NFC_CARD_NOT_SUPPORTED, NFC_MULTIPLE_CARD_DETECTED, NFC_CARD_DETECTED
    }

    enum CARDSCHEMERRESULTS { ICC_CARD, MAG_CARD, MAG_AMEXCARD }

    void onReturnWisepadConnection(WisePadConnection connection, BluetoothDevice device);

    void onRequestWisePadCheckCardProcess(CheckCardProcess checkCard, ArrayList<String> acceptCardTypes);

    void onReturnWisePadOfflineCardTransactionResults(CheckCardProcessResults results, Hashtable<String, Object> cardData);

    void onError(Error error, String message);

    void onRequestDisplayWispadStatusInfo(DisplayText displayText);

    void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData);

    void onReturnWispadNetwrokSettingInfo(WispadNetwrokSetting settingID, boolean success, Hashtable<String, Object> networkSettingData);

    void onReturnNfcDetectCardResult(NfcDetectCardResult results, Hashtable<String, Object> nfcConfigData);

    void onReturnNfcDataExchangeResult(boolean results, Hashtable<String, String> nfcExchangeData);
}
