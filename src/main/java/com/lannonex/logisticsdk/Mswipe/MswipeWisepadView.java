/*
 * Drives a card reader through the MSWisepadDeviceController service and relays its progress for
 * card sales. Binding posts through mHandler, so createHandler must run first; onServiceConnected
 * then takes the controller from the local binder, starts it with the inner
 * MSWisepadDeviceObserver and the connect flags, and three seconds later asks for device info. The
 * observer turns each reader callback into a resource string and passes it to overridable hooks
 * such as setWisePadStateInfo and setWisePadStateErrorInfo, which are empty here, and to the
 * MswipeFragment held in R.id.fragId. The request methods share mMSWisepadDeviceController and do
 * nothing while it is null, and onStop unbinds the service.
 */
package com.lannonex.logisticsdk.Mswipe;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mswipetech.wisepad.sdk.data.CardData;
import com.mswipetech.wisepad.sdk.device.MSWisepadDeviceController;
import com.mswipetech.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;
import com.mswipetech.wisepad.sdk.device.WisePadConnection;
import com.mswipetech.wisepad.sdk.device.WisePadTransactionState;
import com.lannonex.logisticsdk.MswipeFragment;
import com.lannonex.logisticsdk.PaymentOptionIntent;
import com.lannonex.logisticsdk.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class MswipeWisepadView extends PaymentOptionIntent {


    public boolean isNeedExecuteTask = false;
    /**
     * Null until onServiceConnected stores the service, and set back to null by
     * onServiceDisconnected. Every method that talks to the reader tests it first, so calls made
     * before binding completes are dropped.
     */
    public MSWisepadDeviceController mMSWisepadDeviceController = null;
    /**
     * Must exist before the service connects, because onServiceConnected hands it to
     * initMswipeWisepadDeviceController as the receiver of all reader callbacks.
     */
    public MSWisepadDeviceObserver mMSWisepadDeviceObserver = null;
    /**
     * Set true in onServiceConnected and false on unbind or service loss.
     * doUnbindMswipeWisepadDeviceService relies on it so unbindService runs only once per binding.
     */
    public boolean mIsMSWisepasConnectionServiceBound;
    /**
     * Stays null until createHandler runs. doBindMswipeWisepadDeviceService calls post on it
     * outside its try block, so binding before createHandler throws NullPointerException at the
     * caller.
     */
    public Handler mHandler = null;
    /**
     * Read only in onServiceConnected: when true at that moment, the binding is released straight
     * after init and the delayed device-info step is skipped.
     */
    public boolean isDestroyed = false;
    /**
     * Replaced by the CardData from the "cardData" entry when the reader asks for online
     * processing, and then read to choose the sale path.
     */
    public CardData mCardData = new CardData();


    public String mCardSaleDlgTitle = "";
    /**
     * This and the next two flags are read only in onServiceConnected, where they go to
     * initMswipeWisepadDeviceController. A change after binding therefore reaches the controller
     * only on the next bind.
     */
    public boolean mAutoConnect = false;
    public boolean mCallCheckCardAfterConnection = true;

    public boolean mAllowFirmwareUpdatge = false;
    /**
     * One-shot latch for initiateWisepadConnection; once set, later calls to it do nothing for the
     * life of this instance.
     */
    protected boolean isConnetCalled = false;
    /**
     * Name of the Bluetooth device last reported as CONNECTED. It keeps its previous value when
     * reading the name throws.
     */
    protected String mBlueToothMcId = "";
    /**
     * Cleared when a new card check starts or the reader waits for a card, and set only by the
     * PIN_BYPASS result, so it describes the current card attempt.
     */
    public boolean mIsPinBypassed = false;

    /**
     * Holds the trimmed four-character code typed into the Amex dialog; it is set just before
     * processCardSaleOnline runs for that card.
     */
    public String mAmexSecurityCode = "";

    /**
     * Only CHECKCARD is tested in processDeviceConnetionWithAutoInitiation; START and DEVICE_INFO
     * both lead to a device-info request there.
     */
    public enum AutoInitiationDevice {
        CHECKCARD,
        START,
        DEVICE_INFO,
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Keeps the display awake while the user works with the reader. A failure here is
            // ignored so the screen still opens.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {

        }

        // Created before any bind so that onServiceConnected always has a listener to pass to the
        // controller.
        mMSWisepadDeviceObserver = new MSWisepadDeviceObserver();
    }

    protected void onStart() {
        super.onStart();
    }

    public void createHandler() {
        mHandler = new Handler();
    }

    /**
     * Any exception from the unbind is printed and swallowed, so a caller such as onStop keeps
     * going.
     */
    public void disconnectToDeviceService() {
        try {
            doUnbindMswipeWisepadDeviceService();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void onStop() {
        // Unbinding before super.onStop releases the service whenever the screen stops. A later
        // start needs another call to doBindMswipeWisepadDeviceService.
        disconnectToDeviceService();
        super.onStop();
    }

    /*******************************************************************************
     * binds the Wisepad device controller service
     ******************************************************************************/
    public void doBindMswipeWisepadDeviceService() {
        // Posting defers the bind to the thread that created mHandler. The connection result
        // arrives later, asynchronously, in mMSWisepadDeviceControllerService.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // BIND_AUTO_CREATE starts the service if it is not already running. Failures
                    // are printed, and no retry is made.
                    bindService(
                            new Intent(getApplicationContext(), MSWisepadDeviceController.class),
                            mMSWisepadDeviceControllerService,
                            Context.BIND_AUTO_CREATE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    public void doUnbindMswipeWisepadDeviceService() {
        // The flag check turns repeated calls into no-ops; Android's unbindService throws
        // IllegalArgumentException for a connection that is not bound.
        if (mIsMSWisepasConnectionServiceBound) {
            unbindService(mMSWisepadDeviceControllerService);

            mIsMSWisepasConnectionServiceBound = false;
        }
    }

    /**
     * Completes the bind: fetches the controller, starts it, honours isDestroyed, then schedules
     * the first device-info request.
     */
    private ServiceConnection mMSWisepadDeviceControllerService = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {


                // The cast holds only when the service runs in this process and returns its
                // LocalBinder. A ClassCastException here falls into the empty outer catch, which
                // leaves the controller null and the bound flag false.
                MSWisepadDeviceController.LocalBinder localBinder = (MSWisepadDeviceController.LocalBinder) service;
                mMSWisepadDeviceController = localBinder.getService();

                // Set before init runs, so if init throws into the outer catch, a later unbind
                // still releases this binding.
                mIsMSWisepasConnectionServiceBound = true;
                System.out.println("Wisepad servcie binded staring the connection...");
                if (mMSWisepadDeviceController != null) {
                    // The observer receives every later reader event. SWIPE_OR_INSERT matches the
                    // mode used by every checkCard call in this class.
                    mMSWisepadDeviceController.initMswipeWisepadDeviceController(
                            mMSWisepadDeviceObserver,
                            mAutoConnect,
                            false,
                            mCallCheckCardAfterConnection,
                            mAllowFirmwareUpdatge,
                            MSWisepadDeviceController.WisepadCheckCardMode.SWIPE_OR_INSERT);
                    System.out.println("Service Connected.....");
                }

                // The screen may already be gone by the time the asynchronous bind completes.
                // Releasing here stops the delayed task below from touching a finished screen.
                if (isDestroyed) {
                    doUnbindMswipeWisepadDeviceService();
                    return;
                }
                // Three seconds (3000 ms) after binding, asks for device info and refreshes the
                // fragment's device status. Any exception inside is only printed.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            System.out.println("before getDeviceInfo .....");
                            MswipeCardSaleActivity.getInstace().requestForDeviceInfo();

                            // instanceof is false for null, so nothing is updated when no
                            // MswipeFragment sits in R.id.fragId.
                            Fragment tendorPaymentFragment = getSupportFragmentManager().findFragmentById(R.id.fragId);
                            if (tendorPaymentFragment instanceof MswipeFragment) {
                                ((MswipeFragment) tendorPaymentFragment).setDeviceStatus();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 3000);
            } catch (Exception ex) {

            }
        }

        // Android calls this when the service is lost unexpectedly, not on an explicit unbind.
        // Clearing both fields makes the request methods no-ops until the next bind.
        public void onServiceDisconnected(ComponentName className) {
            System.out.println("Service disConnected.....");

            mIsMSWisepasConnectionServiceBound = false;
            mMSWisepadDeviceController = null;
        }
    };

    public void initiateWisepadConnection() {
        System.out.println("initiateWisepadConnection");
        // The latch is set even when the controller is null, so a call made before binding is lost
        // and later calls will not retry it.
        if (!isConnetCalled) {

            if (mMSWisepadDeviceController != null) {
                System.out.println("connecttion request");
                mMSWisepadDeviceController.connect();
            } else {
                System.out.println("device service not initialized");
            }
            isConnetCalled = true;
        }
    }

    /**
     * Reports NOT_CONNECTED while no controller is bound, so callers need no null check of their
     * own.
     */
    public WisePadConnection getWisePadConnectionState() {
        if (mMSWisepadDeviceController != null) {
            return mMSWisepadDeviceController.getWisepadConnectionState();
        } else {
            return WisePadConnection.WisePadConnection_NOT_CONNECTED;
        }
    }

    /**
     * Reports Ready while no controller is bound. onRequestDisplayWispadStatusInfo compares this
     * value against Pin_Entry_Results.
     */
    public WisePadTransactionState getWisePadTranscationState() {
        if (mMSWisepadDeviceController != null) {
            return mMSWisepadDeviceController.getWisePadTransactionState();
        } else {
            return WisePadTransactionState.WisePadTransactionState_Ready;
        }
    }

    /**
     * Empty hook. The observer calls it when the reader waits for a card, and subclasses override
     * it to update their views.
     */
    public void setWisepadWaitingForCardResult() {

    }


    /**
     * Empty hook, called when the reader reaches the SET_AMOUNT step of a card check.
     */
    public void setWisepadAmount() {

    }

    /**
     * Empty hook that receives every connection state the observer handles, passed through
     * unchanged.
     */
    public void setWisePadConnectionStateResult(WisePadConnection aWisePadConntection) {

    }

    /**
     * Empty hook for progress text; it also receives the raw "key" string on PIN_Asterisk.
     */
    public void setWisePadStateInfo(String aMessage) {

    }

    /**
     * Empty hook for error text from card results, device errors and failure statuses.
     */
    public void setWisePadStateErrorInfo(String aMessage) {

    }

    /**
     * Empty hook. In this class, device info goes straight to the fragment in onReturnDeviceInfo
     * instead.
     */
    public void setWisepadDeviceInfo(Hashtable<String, String> deviceInfo) {

    }

    /**
     * Empty hook. It is called for ICC and MAG cards once the reader requests online processing,
     * and for Amex cards only after a valid security code is entered.
     */
    public void processCardSaleOnline() {

    }


    public void requestCheckCard() {
        if (mMSWisepadDeviceController != null) {
            // Cleared before the check starts so a bypass from an earlier card does not carry
            // over.
            mIsPinBypassed = false;
            mMSWisepadDeviceController.checkCard(MSWisepadDeviceController.WisepadCheckCardMode.SWIPE_OR_INSERT);
        }
    }

    /**
     * Does nothing while no controller is bound. The next two request methods follow the same
     * rule.
     */
    public void requestCancelOnlineProcess() {
        if (mMSWisepadDeviceController != null) {
            mMSWisepadDeviceController.cancelOnlineProcess();
        }
    }

    public void requestDeviceInfo() {
        if (mMSWisepadDeviceController != null) {
            mMSWisepadDeviceController.getDeviceInfo();
        }
    }

    public void requestDisconnect() {
        if (mMSWisepadDeviceController != null) {
            mMSWisepadDeviceController.disconnect();
        }
    }

    /**
     * Chooses one of three paths. If the controller is null or still CONNECTING, it shows a
     * "connecting" notice. If the reader is absent, it offers a reconnect. Otherwise it runs the
     * requested action.
     */
    public void processDeviceConnetionWithAutoInitiation(AutoInitiationDevice aAutoInitiationDevice) {

        if (mMSWisepadDeviceController != null
                && mMSWisepadDeviceController.getWisepadConnectionState() != WisePadConnection.WisePadConnection_CONNECTING) {
            if (mMSWisepadDeviceController != null && mMSWisepadDeviceController.isDevicePresent() == false) {
                // Reached when the controller is bound and not connecting but reports no device
                // present.
                String msg = getString(R.string.mswisepadview_wisepad_not_connected_please_make_sure_that_the_wisepad_is_switched_on);
                System.out.println("mswisepadview_wisepad_not_connected_please_make_sure_that_the_wisepad_is_switched_on");
                AlertDialog.Builder builder1 = new AlertDialog.Builder(MswipeWisepadView.this, R.style.AppTheme);
                builder1.setMessage(msg);
                // The dialog cannot be dismissed with back or an outside tap, so the user must
                // pick Ok or Cancel.
                builder1.setCancelable(false);
                builder1.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                if (mMSWisepadDeviceController != null) {
                                    // Ok only retries the connection; the requested action is not
                                    // run afterwards and must be asked for again.
                                    mMSWisepadDeviceController.connect();
                                }
                            }
                        });

                builder1.setNegativeButton(
                        "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });


                AlertDialog alert11 = builder1.create();
                alert11.show();
            } else {
                if (mMSWisepadDeviceController != null) {
                    // Example: CHECKCARD starts a swipe-or-insert check, while START or
                    // DEVICE_INFO ask for device info instead.
                    if (aAutoInitiationDevice == AutoInitiationDevice.CHECKCARD) {
                        mMSWisepadDeviceController.checkCard(MSWisepadDeviceController.WisepadCheckCardMode.SWIPE_OR_INSERT);
                    } else {
                        mMSWisepadDeviceController.getDeviceInfo();
                    }
                }
            }
        } else {
            // Also shown when no controller is bound, because a null controller fails the first
            // test above.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(MswipeWisepadView.this, R.style.AppTheme);
            builder1.setMessage(getResources().getString(R.string.mswisepadview_connecting_to_wisepad_if_its_taking_longer_than_usual_please_restart_the_wisepad_and_try_reconnecting));
            builder1.setCancelable(false);
            builder1.setPositiveButton(
                    "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert11 = builder1.create();
            alert11.show();
        }
    }

    /**
     * Inner class, so it reads and writes the screen's fields and calls its hooks directly. Its
     * methods are the controller's callbacks.
     */
    class MSWisepadDeviceObserver implements MSWisepadDeviceControllerResponseListener {

        @Override
        public void onReturnWisepadConnection(WisePadConnection wisePadConntection,
                                              BluetoothDevice bluetoothDevice)

        {

            // Each listed state is forwarded unchanged to setWisePadConnectionStateResult.
            // SWITCHEDOFF and MULTIPLE_PAIRED_DEVCIES_FOUND also trigger a follow-up action, and
            // any unlisted state is ignored.
            if (wisePadConntection == WisePadConnection.WisePadConnection_CONNECTED) {
                try {
                    // Any exception from reading the name is swallowed, and the previous
                    // mBlueToothMcId is kept.
                    mBlueToothMcId = bluetoothDevice.getName();

                } catch (Exception ex) {

                }
                setWisePadConnectionStateResult(WisePadConnection.WisePadConnection_CONNECTED);
            } else if (wisePadConntection == WisePadConnection.WisePadConnection_CONNECTING) {
                setWisePadConnectionStateResult(WisePadConnection.WisePadConnection_CONNECTING);
            } else if (wisePadConntection == WisePadConnection.WisePadConnection_DEVICE_DETECTED) {
                setWisePadConnectionStateResult(WisePadConnection.WisePadConnection_DEVICE_DETECTED);
            } else if (wisePadConntection == WisePadConnection.WisePadConnection_DEVICE_NOTFOUND) {
                setWisePadConnectionStateResult(WisePadConnection.WisePadConnection_DEVICE_NOTFOUND);
            } else if (wisePadConntection == WisePadConnection.WisePadConnection_NOT_CONNECTED) {
                setWisePadConnectionStateResult(WisePadConnection.WisePadConnection_NOT_CONNECTED);
            } else if (wisePadConntection == WisePadConnection.WisePadConnection_DIS_CONNECTED) {
                setWisePadConnectionStateResult(WisePadConnection.WisePadConnection_DIS_CONNECTED);
            } else if (wisePadConntection == WisePadConnection.WisePadConnection_FAIL_TO_START_BT) {
                setWisePadConnectionStateResult(WisePadConnection.WisePadConnection_FAIL_TO_START_BT);
            } else if (wisePadConntection == WisePadConnection.WisePadConnection_BLUETOOTH_DISABLED) {
                setWisePadConnectionStateResult(WisePadConnection.WisePadConnection_BLUETOOTH_DISABLED);
            } else if (wisePadConntection == WisePadConnection.WisePadConnection_BLUETOOTH_SWITCHEDOFF) {
                setWisePadConnectionStateResult(WisePadConnection.WisePadConnection_BLUETOOTH_SWITCHEDOFF);
                // Asks the user to turn Bluetooth on. Unless that request is cancelled,
                // onActivityResult reconnects.
                bluetoothReq();
            } else if (wisePadConntection == WisePadConnection.WisePadConnection_MULTIPLE_PAIRED_DEVCIES_FOUND) {
                setWisePadConnectionStateResult(WisePadConnection.WisePadConnection_MULTIPLE_PAIRED_DEVCIES_FOUND);
                // Calls an empty method in this class, so only the hook is told about the multiple
                // devices.
                showDeviceListDialog();
            } else if (wisePadConntection == WisePadConnection.WisePadConnection_NO_PAIRED_DEVICES_FOUND) {
                setWisePadConnectionStateResult(WisePadConnection.WisePadConnection_NO_PAIRED_DEVICES_FOUND);
            }
        }

        @Override
        public void onRequestWisePadCheckCardProcess(CheckCardProcess aCheckCardProcess,
                                                     ArrayList<String> aDataList) {
            String msg = "";
            // A fresh wait for a card starts a new attempt, so the bypass flag from the last card
            // is cleared.
            if (aCheckCardProcess == CheckCardProcess.CheckCardProcess_WAITING_FOR_CARD) {
                mIsPinBypassed = false;
                setWisepadWaitingForCardResult();
                setWisePadStateInfo(getString(R.string.waiting_for_card));
            } else if (aCheckCardProcess == CheckCardProcess.CheckCardProcess_SET_AMOUNT) {
                setWisepadAmount();
                setWisePadStateInfo(getString(R.string.processing));
            } else if (aCheckCardProcess == CheckCardProcess.CheckCardProcess_PIN_ENTRY_MAG_CARD) {
                // Magnetic-stripe and chip PIN entry show the same prompt.
                setWisePadStateInfo(getString(R.string.please_enter_pin_on_wisepad_or_press_enter_green_key_to_bypass_pin));
            } else if (aCheckCardProcess == CheckCardProcess.CheckCardProcess_PIN_ENTRY_ICC_CARD) {
                setWisePadStateInfo(getString(R.string.please_enter_pin_on_wisepad_or_press_enter_green_key_to_bypass_pin));
            } else if (aCheckCardProcess == CheckCardProcess.CheckCardProcess_SELECT_APPLICATION) {
                setWisePadStateInfo(getString(R.string.please_select_app));
                // The first application, index 0, is selected on the reader's behalf. A null list
                // throws NullPointerException.
                if (aDataList.size() >= 1)  //auto select
                {
                    if (mMSWisepadDeviceController != null)
                        mMSWisepadDeviceController.selectApplication(0);
                }
            }
        }

        @Override
        public void onReturnWisePadOfflineCardTransactionResults(CheckCardProcessResults aCheckCardProcessResults,
                                                                 Hashtable<String, Object> aDatatable) {
            // The "cardData" entry decides the path. ICC and MAG cards go straight to
            // processCardSaleOnline, MAG_AMEXCARD first asks for a security code, and any other
            // scheme result does nothing.
            if (aCheckCardProcessResults == CheckCardProcessResults.ON_REQUEST_ONLINEPROCESS) {
                mCardData = (CardData) aDatatable.get("cardData");
                if (mCardData.getCardSchemeResults() == CARDSCHEMERRESULTS.ICC_CARD) {
                    processCardSaleOnline();
                } else if (mCardData.getCardSchemeResults() == CARDSCHEMERRESULTS.MAG_CARD) {
                    processCardSaleOnline();
                } else if (mCardData.getCardSchemeResults() == CARDSCHEMERRESULTS.MAG_AMEXCARD) {
                    showAmexPinEntry();
                }
            } else if (aCheckCardProcessResults == CheckCardProcessResults.NO_CARD) {
                setWisePadStateErrorInfo(getString(R.string.no_card_detected));
            } else if (aCheckCardProcessResults == CheckCardProcessResults.NOT_ICC) {
                setWisePadStateErrorInfo(getString(R.string.card_inserted));
            } else if (aCheckCardProcessResults == CheckCardProcessResults.BAD_SWIPE) {
                setWisePadStateErrorInfo(getString(R.string.bad_swipe));
            } else if (aCheckCardProcessResults == CheckCardProcessResults.MAG_HEAD_FAIL) {
                setWisePadStateErrorInfo(getString(R.string.mag_head_fail));
            } else if (aCheckCardProcessResults == CheckCardProcessResults.USE_ICC_CARD) {
                setWisePadStateErrorInfo(getString(R.string.please_use_chip_card));
            } else if (aCheckCardProcessResults == CheckCardProcessResults.PIN_ENTERED) {
                setWisePadStateInfo(getString(R.string.pin_entered));
            } else if (aCheckCardProcessResults == CheckCardProcessResults.PIN_BYPASS) {
                // The only place the flag becomes true. It stays true until the next card check or
                // wait-for-card event.
                mIsPinBypassed = true;
                setWisePadStateInfo(getString(R.string.bypass));
            } else if (aCheckCardProcessResults == CheckCardProcessResults.PIN_CANCEL) {
                setWisePadStateErrorInfo(getString(R.string.pin_canceled));
            } else if (aCheckCardProcessResults == CheckCardProcessResults.PIN_TIMEOUT) {
                setWisePadStateErrorInfo(getString(R.string.pin_timeout));
            } else if (aCheckCardProcessResults == CheckCardProcessResults.PIN_UNKNOWN_ERROR) {
                setWisePadStateErrorInfo(getString(R.string.key_error));
            } else if (aCheckCardProcessResults == CheckCardProcessResults.PIN_Asterisk) {
                // Unlike the other branches, this one passes the "key" value through unchanged
                // rather than a resource string.
                String astreik = (String) aDatatable.get("key");
                setWisePadStateInfo(astreik);
            } else if (aCheckCardProcessResults == CheckCardProcessResults.PIN_WRONG_PIN_LENGTH) {
                setWisePadStateErrorInfo(getString(R.string.pin_wrong_pin_length));
            } else if (aCheckCardProcessResults == CheckCardProcessResults.PIN_INCORRECT_PIN) {
                setWisePadStateErrorInfo(getString(R.string.no_pin));
            } else if (aCheckCardProcessResults == CheckCardProcessResults.TRANSACTION_TERMINATED) {
                setWisePadStateErrorInfo(getString(R.string.transaction_terminated));
            } else if (aCheckCardProcessResults == CheckCardProcessResults.TRANSACTION_DECLINED) {
                setWisePadStateErrorInfo(getString(R.string.transaction_declined));
            } else if (aCheckCardProcessResults == CheckCardProcessResults.TRANSACTION_CANCELED_OR_TIMEOUT) {
                setWisePadStateErrorInfo(getString(R.string.transaction_cancel));
            } else if (aCheckCardProcessResults == CheckCardProcessResults.TRANSACTION_CAPK_FAIL) {
                setWisePadStateErrorInfo(getString(R.string.transaction_capk_fail));
            } else if (aCheckCardProcessResults == CheckCardProcessResults.TRANSACTION_NOT_ICC) {
                setWisePadStateErrorInfo(getString(R.string.transaction_not_icc));
            } else if (aCheckCardProcessResults == CheckCardProcessResults.TRANSACTION_SELECT_APP_FAIL) {
                setWisePadStateErrorInfo(getString(R.string.transaction_app_fail));
            } else if (aCheckCardProcessResults == CheckCardProcessResults.TRANSACTION_DEVICE_ERROR) {
                setWisePadStateErrorInfo(getString(R.string.transaction_device_error));
            } else if (aCheckCardProcessResults == CheckCardProcessResults.TRANSACTION_APPLICATION_BLOCKED) {
                setWisePadStateErrorInfo(getString(R.string.transaction_application_blocked));
            } else if (aCheckCardProcessResults == CheckCardProcessResults.TRANSACTION_ICC_CARD_REMOVED) {
                setWisePadStateErrorInfo(getString(R.string.transaction_icc_card_removed));
            } else if (aCheckCardProcessResults == CheckCardProcessResults.TRANSACTION_CARD_BLOCKED) {
                setWisePadStateErrorInfo(getString(R.string.transaction_card_blocked));
            } else if (aCheckCardProcessResults == CheckCardProcessResults.TRANSACTION_CARD_NOT_SUPPORTED) {
                setWisePadStateErrorInfo(getString(R.string.transaction_card_not_supported));
            } else if (aCheckCardProcessResults == CheckCardProcessResults.TRANSACTION_CONDITION_NOT_SATISFIED) {
                setWisePadStateErrorInfo(getString(R.string.transaction_condition_not_satisfied));
            } else if (aCheckCardProcessResults == CheckCardProcessResults.TRANSACTION_INVALID_ICC_DATA) {
                setWisePadStateErrorInfo(getString(R.string.transaction_invalid_icc_data));
            } else if (aCheckCardProcessResults == CheckCardProcessResults.TRANSACTION_MISSING_MANDATORY_DATA) {
                setWisePadStateErrorInfo(getString(R.string.transaction_missing_mandatory_data));
            } else if (aCheckCardProcessResults == CheckCardProcessResults.TRANSACTION_NO_EMV_APPS) {
                setWisePadStateErrorInfo(getString(R.string.transaction_no_emv_apps));
            } else if (aCheckCardProcessResults == CheckCardProcessResults.CANCEL_CHECK_CARD) {
                // CANCEL_CHECK_CARD gets its own retry message.
                setWisePadStateErrorInfo(getString(R.string.canceled_please_try_again));
            } else {
                // Any result not listed above, including ones added to the library later, is
                // reported as an unknown error.
                setWisePadStateErrorInfo(getString(R.string.unknown_error));
            }
        }


        @Override
        public void onError(Error aInfo, String aMessage) {
            String msg = "";
            // Maps each listed Error to a resource string. Any other value falls back to
            // unknown_error, and the text goes to setWisePadStateErrorInfo.
            if (aInfo == Error.UNKNOWN) {
                msg = getString(R.string.unknown_error);
            } else if (aInfo == Error.CMD_NOT_AVAILABLE) {
                msg = getString(R.string.command_not_available);
            } else if (aInfo == Error.TIMEOUT) {
                msg = getString(R.string.device_no_response);
            } else if (aInfo == Error.DEVICE_BUSY) {
                msg = getString(R.string.device_busy);
            } else if (aInfo == Error.INPUT_OUT_OF_RANGE) {
                msg = getString(R.string.out_of_range);
            } else if (aInfo == Error.INPUT_INVALID_FORMAT) {
                msg = getString(R.string.invalid_format);
            } else if (aInfo == Error.INPUT_INVALID) {
                msg = getString(R.string.input_invalid);
            } else if (aInfo == Error.CASHBACK_NOT_SUPPORTED) {
                msg = getString(R.string.cashback_not_supported);
            } else if (aInfo == Error.CRC_ERROR) {
                msg = getString(R.string.crc_error);
            } else if (aInfo == Error.COMM_ERROR) {
                msg = getString(R.string.comm_error);
            } else if (aInfo == Error.FAIL_TO_START_BT) {
                msg = getString(R.string.fail_to_start_bluetooth_v2);
            } else if (aInfo == Error.FAIL_TO_START_AUDIO) {
                msg = getString(R.string.fail_to_start_audio);
            } else if (aInfo == Error.COMM_LINK_UNINITIALIZED) {
                msg = getString(R.string.comm_link_uninitialized);
            } else {
                msg = getString(R.string.unknown_error);
            }

            System.out.println("Msg===" + msg);
            Fragment tendorPaymentFragment = getSupportFragmentManager().findFragmentById(R.id.fragId);
            if (tendorPaymentFragment instanceof MswipeFragment) {
            }


            setWisePadStateErrorInfo(msg);
        }


        @Override
        public void onRequestDisplayWispadStatusInfo(DisplayText displayText) {
            // Looked up again on each callback, so the fragment currently in R.id.fragId gets the
            // update.
            Fragment tendorPaymentFragment = getSupportFragmentManager().findFragmentById(R.id.fragId);


            // Each status shows its enum name through showProgress(..., false) and sends a
            // resource string to the info or error hook. Only this APPROVED branch tests the
            // fragment type. The other branches require the R.id.fragId fragment to be a
            // MswipeFragment.
            if (displayText == DisplayText.APPROVED) {
                if (tendorPaymentFragment instanceof MswipeFragment) {
                    ((MswipeFragment) tendorPaymentFragment).showProgress(displayText.toString(), false);
                }
                setWisePadStateInfo(getString(R.string.approved));

            } else if (displayText == DisplayText.CALL_YOUR_BANK) {
                ((MswipeFragment) tendorPaymentFragment).showProgress(displayText.toString(), false);

                setWisePadStateErrorInfo(getString(R.string.call_your_bank));
            } else if (displayText == DisplayText.DECLINED) {
                ((MswipeFragment) tendorPaymentFragment).showProgress(displayText.toString(), false);

                setWisePadStateErrorInfo(getString(R.string.decline));
            } else if (displayText == DisplayText.ENTER_PIN_BYPASS) {
                ((MswipeFragment) tendorPaymentFragment).showProgress(displayText.toString(), false);

                setWisePadStateInfo(getString(R.string.please_enter_pin_on_wisepad_or_press_enter_green_key_to_bypass_pin));
            } else if (displayText == DisplayText.ENTER_PIN) {
                ((MswipeFragment) tendorPaymentFragment).showProgress(displayText.toString(), false);

                setWisePadStateInfo(getString(R.string.enter_pin));
            } else if (displayText == DisplayText.INCORRECT_PIN) {
                ((MswipeFragment) tendorPaymentFragment).showProgress(displayText.toString(), false);

                setWisePadStateErrorInfo(getString(R.string.incorrect_pin));
            } else if (displayText == DisplayText.INSERT_CARD) {
                ((MswipeFragment) tendorPaymentFragment).showProgress(displayText.toString(), false);

                setWisePadStateInfo(getString(R.string.insert_card));
            } else if (displayText == DisplayText.NOT_ACCEPTED) {
                ((MswipeFragment) tendorPaymentFragment).showProgress(displayText.toString(), false);

                setWisePadStateErrorInfo(getString(R.string.not_accepted));
            } else if (displayText == DisplayText.PIN_OK) {
                ((MswipeFragment) tendorPaymentFragment).showProgress(displayText.toString(), false);

                setWisePadStateInfo(getString(R.string.pin_ok));
            } else if (displayText == DisplayText.PLEASE_WAIT) {
                ((MswipeFragment) tendorPaymentFragment).showProgress(displayText.toString(), false);

                // PLEASE_WAIT does not replace the text while the transaction is at
                // Pin_Entry_Results, so the PIN result message stays on screen.
                if (getWisePadTranscationState() != WisePadTransactionState.WisePadTransactionState_Pin_Entry_Results) {
                    setWisePadStateInfo(getString(R.string.wait));
                }
            } else if (displayText == DisplayText.REMOVE_CARD) {
                ((MswipeFragment) tendorPaymentFragment).showProgress(displayText.toString(), false);

                setWisePadStateInfo(getString(R.string.remove_card));
            } else if (displayText == DisplayText.USE_MAG_STRIPE) {
                ((MswipeFragment) tendorPaymentFragment).showProgress(displayText.toString(), false);

                setWisePadStateErrorInfo(getString(R.string.use_mag_stripe));
            } else if (displayText == DisplayText.TRY_AGAIN) {
                ((MswipeFragment) tendorPaymentFragment).showProgress(displayText.toString(), false);
                setWisePadStateErrorInfo(getString(R.string.try_again));
            } else if (displayText == DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE) {
                ((MswipeFragment) tendorPaymentFragment).showProgress(displayText.toString(), false);

                setWisePadStateErrorInfo(getString(R.string.refer_payment_device));
            } else if (displayText == DisplayText.TRANSACTION_TERMINATED) {
                ((MswipeFragment) tendorPaymentFragment).showProgress(displayText.toString(), false);

                setWisePadStateErrorInfo(getString(R.string.transaction_terminated));
            } else if (displayText == DisplayText.PROCESSING) {
                ((MswipeFragment) tendorPaymentFragment).showProgress(displayText.toString(), false);
                setWisePadStateInfo(getString(R.string.processing));
            } else if (displayText == DisplayText.LAST_PIN_TRY) {
                ((MswipeFragment) tendorPaymentFragment).showProgress(displayText.toString(), false);

                setWisePadStateErrorInfo(getString(R.string.last_pin_try));
            } else if (displayText == DisplayText.SELECT_ACCOUNT) {
                ((MswipeFragment) tendorPaymentFragment).showProgress(displayText.toString(), false);

                setWisePadStateInfo(getString(R.string.select_account));
            } else if (displayText == DisplayText.LOW) {
                ((MswipeFragment) tendorPaymentFragment).showProgress(displayText.toString(), false);

                // Battery warnings go through the error hook. Statuses not listed in this chain
                // update neither the fragment nor the hooks.
                setWisePadStateErrorInfo(getString(R.string.battery_low));
            } else if (displayText == DisplayText.CRITICALLY_LOW) {
                ((MswipeFragment) tendorPaymentFragment).showProgress(displayText.toString(), false);

                setWisePadStateErrorInfo(getString(R.string.battery_critically_low));
            }
        }

        /**
         * Runs aRunnable through Activity.runOnUiThread, which runs it at once when already on the
         * UI thread and posts it otherwise. Exceptions are printed.
         */
        public void runOnUiThreadIfNotDestroyed(Runnable aRunnable) {

            try {
                runOnUiThread(aRunnable);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData) {
            // Device info is forwarded to the fragment on the UI thread only when R.id.fragId
            // holds a MswipeFragment. Otherwise it is only printed.
            System.out.println("Device info sampleapp=" + deviceInfoData);

            Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragId);
            if (frag instanceof MswipeFragment) {
                // Final copies let the anonymous Runnable capture the fragment and the table.
                final Fragment tempFrag = frag;
                final Hashtable<String, String> deviceInfo = deviceInfoData;
                runOnUiThreadIfNotDestroyed(new Runnable() {
                    @Override
                    public void run() {
                        ((MswipeFragment) tempFrag).setDeviceInfo(deviceInfo);
                    }
                });

            }
        }

        /**
         * Network-setting and NFC callbacks are received but not acted on in this class.
         */
        @Override
        public void onReturnWispadNetwrokSettingInfo(WispadNetwrokSetting aSetting,
                                                     boolean aResult, Hashtable<String, Object> aDataTable) {
        }

        @Override
        public void onReturnNfcDetectCardResult(NfcDetectCardResult aNfcDetectCardResult,
                                                Hashtable<String, Object> aDataTable) {

        }

        @Override
        public void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> data) {

        }
    }

    /**
     * Empty in this class, so the multiple-device case gets no chooser here.
     */
    private void showDeviceListDialog() {
    }


    public void bluetoothReq() {

        // Uses the standard Bluetooth enable request, which shows a system prompt to the user.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Request code 0 is the value onActivityResult checks before reconnecting.
        int REQUEST_ENABLE_BT = 0;
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: the user allows Bluetooth, so resultCode is RESULT_OK (-1), which is not
        // RESULT_CANCELED (0), with requestCode 0, so connect runs. A denial gives RESULT_CANCELED
        // and nothing happens.
        if (resultCode != RESULT_CANCELED && requestCode == 0) {
            if (mMSWisepadDeviceController != null) {
                mMSWisepadDeviceController.connect();
            }
        }
    }


    /**
     * Asks for the Amex security code in a modal dialog, then continues the online sale with it.
     * Invalid input reopens the dialog.
     */
    public void showAmexPinEntry() {

        AlertDialog.Builder builder = new AlertDialog.Builder(MswipeWisepadView.this, R.style.AppTheme);
        builder.setTitle("card sale");
        builder.setCancelable(false);
        final EditText input = new EditText(this);
        // Password variation masks the characters. The text class accepts letters too, and only
        // the length is checked.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setHint("amex card security pin");
        input.setHintTextColor(Color.LTGRAY);

        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The trimmed input must be exactly 4 characters. On a mismatch the toast shows,
                // processCardSaleOnline is not called and the code is asked for again, since the
                // builder's button still closes this dialog.
                if (input.getText().toString().trim().length() != 4) {
                    Toast.makeText(MswipeWisepadView.this, getResources().getString(R.string.invalid_pin_input_should_be_4_digits_in_length), Toast.LENGTH_LONG).show();
                    // Example: " 1234 " trims to "1234", which is 4 characters and is accepted.
                    // "123" shows the toast and opens a new dialog.
                    showAmexPinEntry();
                    return;
                }
                dialog.dismiss();
                // Stored trimmed, so surrounding spaces never reach processCardSaleOnline.
                mAmexSecurityCode = input.getText().toString().trim();
                processCardSaleOnline();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel ends the Amex sale here: processCardSaleOnline is not called and
                // mAmexSecurityCode keeps its earlier value.
                dialog.cancel();
            }
        });

        // Builds and shows the dialog in one step. setCancelable(false) forces the user to choose
        // OK or Cancel.
        builder.show();
    }

}
