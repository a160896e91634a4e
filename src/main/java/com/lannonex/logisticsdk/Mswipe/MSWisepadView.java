/*
 * An Android activity base that binds to the WisePad device-controller service, sets the
 * controller up, and turns the card reader's callbacks into calls to overridable hook methods.
 * onStart posts a bind one second later. When the service connects, the controller is initialised
 * with the inner observer and the connection flags read from the launching Intent, and device info
 * is requested. onStop cancels a bind still waiting and unbinds. The observer maps connection,
 * check-card, result, display, NFC and device-info events to hooks such as setWisePadStateInfo and
 * setWisePadStateErrorInfo, and the request methods pass commands to the controller. onBackPressed
 * asks for confirmation and reports a cancellation to LannoNexSdk, depending on the shared
 * transaction state and how long the wait has lasted.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.mswipetech.wisepad.sdk.data.CardData;
import com.mswipetech.wisepad.sdk.device.MSWisepadDeviceController;
import com.mswipetech.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;
import com.mswipetech.wisepad.sdk.device.WisePadConnection;
import com.mswipetech.wisepad.sdk.device.WisePadTransactionState;
import com.lannonex.logisticsdk.MswipeFragment;
import com.lannonex.logisticsdk.LannoNexSdk;
import com.lannonex.logisticsdk.PaymentOptionIntent;
import com.lannonex.logisticsdk.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * Subclasses override the empty hook methods to show reader state, and the request methods to
 * start work on the reader. This class owns the service binding and the controller reference that
 * every request goes through.
 */
public class MSWisepadView extends PaymentOptionIntent {
    // Members
    public MSWisepadDeviceController mMSWisepadDeviceController = null;
    /**
     * Created once in onCreate and passed to initMswipeWisepadDeviceController on each service
     * connection, so every reader event comes back through this one instance.
     */
    public MSWisepadDeviceObserver mMSWisepadDeviceObserver = null;
    /**
     * True from the bind request until an unbind or service disconnect.
     */
    public boolean mIsMSWisepasConnectionServiceBound;    //true : When the service is bound.
    /**
     * A new Handler is made in every onStart, so the removeCallbacksAndMessages call in onStop
     * reaches only the runnable posted by the latest onStart.
     */
    Handler handler;
    /**
     * Replaced by the CardData taken from the "cardData" entry when the reader asks for online
     * processing; the branch chosen then depends on its card scheme.
     */
    public CardData mCardData = new CardData();//here card data will range different card types
    public String mCardSaleDlgTitle = "";
    /**
     * onCreate overwrites this from the "autoconnect" extra, which defaults to true, so the false
     * initialiser holds only until onCreate runs.
     */
    public boolean mAutoConnect = false;   //Set true : to start device automatically.//Set false : if app wants to show pairing list.
    /**
     * Also overwritten in onCreate from the "checkcardAfterConnection" extra, default true; passed
     * to the controller when it is initialised.
     */
    public boolean mCallCheckCardAfterConnection = true; // true - If you want to auto check card after connection is completed
    /**
     * Passed as the firmware-update argument of initMswipeWisepadDeviceController on every service
     * connection.
     */
    public boolean mAllowFirmwareUpdatge = false;//Setting for firmware updates
    /**
     * Set by the first initiateWisepadConnection call and never cleared here. Once it is set,
     * later initiateWisepadConnection calls do nothing, and each service connection reloads
     * mAutoConnect and mCallCheckCardAfterConnection from the Intent.
     */
    protected boolean isConnetCalled = false;//It is used for refreshing setting(autoconnect, checkcardAfterConnection).
    /**
     * Takes the paired Bluetooth device name when the connection state becomes CONNECTED; it keeps
     * its earlier value if reading the name throws.
     */
    protected String mBlueToothMcId = "";
    /**
     * Cleared by requestCheckCard and by WAITING_FOR_CARD, set by the PIN_BYPASS result. While it
     * is true, the online-process branch skips both showCardDetails and showAmexPinEntry.
     */
    public boolean mIsPinBypassed = false; //If pin entry is bypassed by user.
    /**
     * Static, so one value is shared by every instance. onBackPressed measures the wait from it
     * and does nothing in the waiting state while it is null.
     */
    static Date startDateTime;
    /**
     * Set to the moment the user confirms cancel during a wait, then compared with startDateTime.
     */
    Date endDatetime;

    /**
     * processDeviceConnetionWithAutoInitiation tests only for CHECKCARD; START and DEVICE_INFO
     * both take its device-info branch.
     */
    public enum AutoInitiationDevice
{
    CHECKCARD,
    START,
    DEVICE_INFO
}


    /**
     * Reads the connection flags from the Intent before the observer exists. Both
     * onServiceConnected and the delayed bind need the observer, and onCreate finishes before
     * onStart posts that bind.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAutoConnect =  getIntent().getBooleanExtra("autoconnect", true);
        mCallCheckCardAfterConnection =  getIntent().getBooleanExtra("checkcardAfterConnection", true);
        // Keeps the screen on while the activity waits on the reader. Any exception from the
        // window call is dropped so that onCreate still goes on to create the observer.
        try { getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}catch(Exception ex){}

        // Must exist before the first service connection, because
        // initMswipeWisepadDeviceController receives this reference and keeps reporting to it.
        mMSWisepadDeviceObserver = new MSWisepadDeviceObserver();
    }

    @Override
    protected void onStart() {
        // Binding waits 1000 ms after onStart. The Handler is created on the UI thread, so the
        // bind also runs there; onStop drops a bind still waiting.
        handler = new Handler();
        // Exceptions from bindService are caught and printed inside the runnable, so a failed bind
        // does not throw on the UI thread's message loop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try
                {
                    doBindMswipeWisepadDeviceService();
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }, 1000);
        // The super call comes after posting; the one-second delay means the bind always runs
        // after onStart has returned.
        super.onStart();
    }

    /**
     * Unbinding here pairs with the bind in onStart, so the activity holds the service only
     * between onStart and onStop.
     */
    @Override
    protected void onStop() {
        // Unbind from the remote service
        try
        {
            // The bound flag is set as the bind is asked for, so a bind that has not connected yet
            // is released too.
            handler.removeCallbacksAndMessages(null);
            // Runs after the pending bind is removed, so no bind can start after this unbind for
            // the same onStart.
            doUnbindMswipeWisepadDeviceService();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        super.onStop();
    }

    /**
     * bindService returns true when the system will deliver the connection, so the flag is true
     * from the request on. A false result leaves nothing to unbind. BIND_AUTO_CREATE starts the
     * service if it is not already running.
     */
    void doBindMswipeWisepadDeviceService() {
        mIsMSWisepasConnectionServiceBound = bindService(new Intent(this, MSWisepadDeviceController.class), mMSWisepadDeviceControllerService, Context.BIND_AUTO_CREATE);
    }
    /**
     * Guarded by the flag because Android's unbindService throws IllegalArgumentException for a
     * connection that is not bound. Clearing the flag makes a second call do nothing.
     */
    public void doUnbindMswipeWisepadDeviceService() {
        // Detach our existing connection.
        if (mIsMSWisepasConnectionServiceBound) {
            unbindService(mMSWisepadDeviceControllerService);
            mIsMSWisepasConnectionServiceBound = false;
        }
    }
    //device controller related intialization
    private ServiceConnection mMSWisepadDeviceControllerService = new ServiceConnection() {
        // Called by Android once the bind completes. The steps run in order: take the controller,
        // refresh the flags if a connection was already started, initialise the controller, then
        // request device info.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try
            {
                System.out.println("Service connected....");
                // This is called when the connection with the service has been
                // established, giving us the MSWisePadDeviceControllerService instance that
                // we can use to interact with the service.
                MSWisepadDeviceController.LocalBinder binder = (MSWisepadDeviceController.LocalBinder)service;
                // The cast above needs the local binder type of the controller service in the same
                // process. A ClassCastException falls to the empty catch, and the controller then
                // stays as it was.
                mMSWisepadDeviceController = binder.getService();
                mIsMSWisepasConnectionServiceBound = true;
                // After initiateWisepadConnection has run, a reconnection reloads both flags from
                // the Intent, so changes made to those fields at run time do not carry over into
                // the new initialisation.
                if(isConnetCalled)
                {
                    mAutoConnect = getIntent().getBooleanExtra("autoconnect", true);
                    mCallCheckCardAfterConnection = getIntent().getBooleanExtra("checkcardAfterConnection", true);
                }
                if(mMSWisepadDeviceController != null)
                {
                    // Registers the observer and the flags with the controller and fixes the card
                    // mode to SWIPE_OR_INSERT; the same mode is used by requestCheckCard and
                    // processDeviceConnetionWithAutoInitiation.
                    mMSWisepadDeviceController.initMswipeWisepadDeviceController(mMSWisepadDeviceObserver, mAutoConnect, false, mCallCheckCardAfterConnection, mAllowFirmwareUpdatge, MSWisepadDeviceController.WisepadCheckCardMode.SWIPE_OR_INSERT);
                }
                // The device info comes back later through the observer's onReturnDeviceInfo,
                // which hands it to the MswipeFragment. An exception earlier in this block skips
                // this call.
                requestDeviceInfo();
            }catch (Exception ex)
            {
            }
        }

        // Android calls this when the service process goes away. With the controller set to null,
        // every request method that checks for null does nothing until the next connection.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected.
            mIsMSWisepasConnectionServiceBound = false;
            mMSWisepadDeviceController = null;
        }
    };
    /**
     * Initialiate the physical connection with the WisePad.
     */
    public void initiateWisepadConnection() {
        // A one-time call: the flag is set even when the controller is still null. A call made
        // before the service connects therefore sends no connect, and every later call is ignored.
        if(isConnetCalled == false) {
            if(this.mMSWisepadDeviceController != null) {
                mMSWisepadDeviceController.connect();
            }
            isConnetCalled = true;
        }
    }
    /**
     * Disconnect the physical connection with the WisePad.
     */
    public void disConnect()
    {
        // Has no null check, unlike requestDisconnect, so the service must be connected before
        // this is called.
        mMSWisepadDeviceController.disconnect();
    }

    /**
     * Starts Near Field Communication (NFC) detection.
     * @param params over ride to get call back result.
     */
    public void startNfcDetection(Hashtable<String,Object> params)
    {
        // The same precondition applies to the three NFC methods: the controller must be
        // connected. The params table is passed to the controller as it is, and results come back
        // through onReturnNfcDetectCardResult or onReturnNfcDataExchangeResult.
        mMSWisepadDeviceController.startNfcDetection(params);
    }
    /**
     * Stops Near Field Communication (NFC) detection.
     * @param params over ride to get call back result.
     */
    public void stopNfcDetection(Hashtable<String, Object>  params)
    {
        mMSWisepadDeviceController.stopNfcDetection(params);
    }
    /**
     * Performs Near Field Communication (NFC).
     * @param params over ride to get call back result.
     */
    public void nfcDataExchange (Hashtable<String,Object> params)
    {
        mMSWisepadDeviceController.nfcDataExchange(params);
    }
    /**
     * Get the connection state of WisePad.
     */
    public com.mswipetech.wisepad.sdk.device.WisePadConnection getWisePadConnectionState() {
        // Without a controller, the state reported is NOT_CONNECTED and not an error, so callers
        // may poll this before the bind completes.
        if(mMSWisepadDeviceController != null){
            return mMSWisepadDeviceController.getWisepadConnectionState();
        }
        return com.mswipetech.wisepad.sdk.device.WisePadConnection.WisePadConnection_NOT_CONNECTED;
    }
    /**
     * Get the WisePad Transaction state.
     */
    public WisePadTransactionState getWisePadTranscationState() {
        // Without a controller, this reports Ready. The PLEASE_WAIT display branch relies on that,
        // so the wait text is then shown.
        if(mMSWisepadDeviceController != null){
            return mMSWisepadDeviceController.getWisePadTransactionState();
        }
        return WisePadTransactionState.WisePadTransactionState_Ready;
    }
    /**
     * Notifies a Wisepad Listener when WisePad is waiting for card to insert.
     *
     **/
   public void setWisepadWaitingForCardResult() {}
    /**
     * Notifies a WisePad Listener when a WisePad amount will be set.
     *
     **/
    public void setWisepadAmount() {}
    /**
     * Notifies a WisePad Listener about the WisePad connection state changes.
     @param state - Connection states : WisePadConnection_DEVICE_DETECTED,
     WisePadConnection_NOT_CONNECTED , WisePadConnection_CONNECTING,
     WisePadConnection_CONNECTED , WisePadConnection_DIS_CONNECTED,
     WisePadConnection_FAIL_TO_START_BT, WisePadConnection_BLUETOOTH_DISABLED
     , WisePadConnection_BLUETOOTH_SWITCHEDOFF
     **/
    public void setWisePadConnectionStateResult(com.mswipetech.wisepad.sdk.device.WisePadConnection state) {}
    /**
     * Notifies a WisePad Listener about the WisePad CheckCard state changes.
     @param  text - Holds WisePad Microcontroller state info
     **/
    public void setWisePadStateInfo(String text)  {}
    /**
     * Notifies a WisePad Listener about the WisePad CheckCard state errors.
     @param text - Holds error message info
     **/
    public void setWisePadStateErrorInfo(String text)  {}
    /**
     * Notifies a WisePad Listener when to show device info to user.
     * @param paramHashtable - Hash table holds device properties values
     **/
    public void  setWisepadDeviceInfo(Hashtable<String,String> paramHashtable) {}
    /**
     * Notifies a WisePad Listener about the NFC card status.
     *
     @param  aTxtStatusMsg - Holds error message info
     **/
    public  void setNFCDeviceStatusInfo(String aTxtStatusMsg){};
    /**
     * Notifies a WisePad Listener about the NFC card read result.
     *
     @param  aTxtStatusMsg - Holds error message info
     **/
    public void setNFCReadResult(String aTxtStatusMsg){};
    /**
     * Notifies a WisePad Listener when to show card details. Dedicated View will shown.
     **/
    public void showCardDetails(){};
    /**
     * Activate swipe card, insert card or tap card. whichever is available.
     */
    public void requestCheckCard() {
        // The PIN-bypass flag is cleared before a new card check, so a bypass from an earlier
        // transaction cannot hide this card's details.
        if(mMSWisepadDeviceController != null)
        {
            mIsPinBypassed  = false;
            mMSWisepadDeviceController.checkCard(MSWisepadDeviceController.WisepadCheckCardMode.SWIPE_OR_INSERT);
        }
    }
    /**
     * Cancels the reader's online processing step; nothing happens when the service is not
     * connected.
     */
    public void requestCancelOnlineProcess() {
        if(mMSWisepadDeviceController != null)
        {
            mMSWisepadDeviceController.cancelOnlineProcess();
        }
    }

    /**
     * Get Device Info from WisePad.
     */
    public void requestDeviceInfo() {
        // The answer arrives through onReturnDeviceInfo, not as a return value.
        if(mMSWisepadDeviceController != null)
        {
            mMSWisepadDeviceController.getDeviceInfo();
        }
    }
    /**
     * Disconnect Live connection with Wisepad.
     */
    public void requestDisconnect() {
        if(this.mMSWisepadDeviceController != null) {
            mMSWisepadDeviceController.disconnect();
        }
    }
    /**
     * Activate swipe card, insert card or tap card. whichever is available.
     @param aAutoInitiationDevice  It will take care of device for Auto initiation.
     */
    public void processDeviceConnetionWithAutoInitiation(AutoInitiationDevice aAutoInitiationDevice) {
        // The checks run in order. A connection still in progress returns silently. A reader that
        // is not present is reported through setWisePadStateErrorInfo. Only then is the command
        // sent. For example, CHECKCARD with the reader present calls checkCard, and START with the
        // reader present calls getDeviceInfo. With no controller, none of the branches does
        // anything.
        if(this.mMSWisepadDeviceController != null && this.mMSWisepadDeviceController.getWisepadConnectionState() == com.mswipetech.wisepad.sdk.device.WisePadConnection.WisePadConnection_CONNECTING) {
            //connection is processing now don't initiate call.
            return;
        }
        //check service bounded
        if(this.mMSWisepadDeviceController != null && this.mMSWisepadDeviceController.isDevicePresent() == false)
        {
            // The localized text goes to the error hook, so a subclass can show that the reader
            // must be switched on.
            String message = getString(R.string.mswisepadview_wisepad_not_connected_please_make_sure_that_the_wisepad_is_switched_on);
            setWisePadStateErrorInfo(message);
            return;
        }
        if(this.mMSWisepadDeviceController != null)
        {
            if(aAutoInitiationDevice == AutoInitiationDevice.CHECKCARD)
            {
                //set check card
                this.mMSWisepadDeviceController.checkCard(MSWisepadDeviceController.WisepadCheckCardMode.SWIPE_OR_INSERT);
            }
            else //get device info
            {
                this.mMSWisepadDeviceController.getDeviceInfo();
            }
        }
    }


    //it will be customer side implemented.
    public void processCardSaleOnline() {
    }
    /**
     * Show Amex card pin pad.
     */
    public void showAmexPinEntry() {}
    /**
     * Show Paired device list, once device is discover.
     */
    public void showMultiplePairedDeviceDialog() {

    }
    /**
     * Each callback runs on the controller's side and reaches the activity only through the outer
     * hook methods, which subclasses override to update the screen.
     */
    class MSWisepadDeviceObserver implements MSWisepadDeviceControllerResponseListener {//Bluthooth Device Observer functions
        /**
         * Called when the connection state with the Wisepad changes.
         @param state - Connection states : WisePadConnection_DEVICE_DETECTED,
         WisePadConnection_NOT_CONNECTED , WisePadConnection_CONNECTING,
         WisePadConnection_CONNECTED , WisePadConnection_DIS_CONNECTED,
         WisePadConnection_FAIL_TO_START_BT, WisePadConnection_BLUETOOTH_DISABLED
         , WisePadConnection_BLUETOOTH_SWITCHEDOFF
         @param pairedDevice - For Bluetooth device it will have paired device object.
         */

        @Override
        public void onReturnWisepadConnection(com.mswipetech.wisepad.sdk.device.WisePadConnection state, BluetoothDevice pairedDevice) {
            // Every listed state is passed to setWisePadConnectionStateResult. CONNECTED also
            // records the device name and calls setWisepadAmount first. BLUETOOTH_SWITCHEDOFF also
            // asks the user to turn Bluetooth on. Any state not listed is dropped.
            if(state == WisePadConnection.WisePadConnection_CONNECTED) {
                // pairedDevice can be null or its name unreadable; the exception is dropped, and
                // mBlueToothMcId keeps its earlier value.
                try{ mBlueToothMcId = pairedDevice.getName();}catch (Exception ex){}
                MSWisepadView.this.setWisepadAmount();
                MSWisepadView.this.setWisePadConnectionStateResult(state);
            }else if(state == WisePadConnection.WisePadConnection_CONNECTING) {
                MSWisepadView.this.setWisePadConnectionStateResult(state);
            }
            else if(state == WisePadConnection.WisePadConnection_DEVICE_DETECTED) {
                MSWisepadView.this.setWisePadConnectionStateResult(state);
            }
            else if(state == WisePadConnection.WisePadConnection_DEVICE_NOTFOUND) {
                MSWisepadView.this.setWisePadConnectionStateResult(state);
            }
            else if(state == WisePadConnection.WisePadConnection_NOT_CONNECTED) {
                MSWisepadView.this.setWisePadConnectionStateResult(state);
            }
            else if(state == WisePadConnection.WisePadConnection_DIS_CONNECTED) {
                MSWisepadView.this.setWisePadConnectionStateResult(state);
            }
            else if(state == WisePadConnection.WisePadConnection_FAIL_TO_START_BT) {
                MSWisepadView.this.setWisePadConnectionStateResult(state);
            }
            else if(state == WisePadConnection.WisePadConnection_BLUETOOTH_DISABLED) {
                MSWisepadView.this.setWisePadConnectionStateResult(state);
            }
            else if(state == WisePadConnection.WisePadConnection_BLUETOOTH_SWITCHEDOFF) {
                MSWisepadView.this.setWisePadConnectionStateResult(state);
                // Opens the system dialog that asks the user to enable Bluetooth. Its result
                // returns to onActivityResult with request code 0.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                final int REQUEST_ENABLE_BT = 0;
                MSWisepadView.this.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
            else if(state == WisePadConnection.WisePadConnection_MULTIPLE_PAIRED_DEVCIES_FOUND) {
                MSWisepadView.this.setWisePadConnectionStateResult(state);
            }else if(state == WisePadConnection.WisePadConnection_NO_PAIRED_DEVICES_FOUND) {
                MSWisepadView.this.setWisePadConnectionStateResult(state);
            }
        }

        /**
         * Once Request Wie Pad check card process this method will be called.
         @param checkCardProcess - Wiepad check card process response including
         CheckCardProcess_WAITING_FOR_CARD, CheckCardProcess_SET_AMOUNT, CheckCardProcess_PIN_ENTRY_MAG_CARD,
         CheckCardProcess_PIN_ENTRY_ICC_CARD, CheckCardProcess_SELECT_APPLICATION.
         @param  availableAIDList This is an array of available application enclosed to user to select.
         */

        @Override
        public void onRequestWisePadCheckCardProcess(CheckCardProcess checkCardProcess, ArrayList<String> availableAIDList) {
            // Each stage of the card check becomes a localized status message; none of these
            // stages is sent to the error hook.
            String message = "";
            if(checkCardProcess == CheckCardProcess.CheckCardProcess_WAITING_FOR_CARD) {
                // A fresh card wait clears any earlier PIN bypass, as requestCheckCard does.
                mIsPinBypassed  = false;
                MSWisepadView.this.setWisepadWaitingForCardResult();
                MSWisepadView.this.setWisePadStateInfo(getString(R.string.waiting_for_card));


            } else if(checkCardProcess == CheckCardProcess.CheckCardProcess_SET_AMOUNT) {
                MSWisepadView.this.setWisepadAmount();
                MSWisepadView.this.setWisePadStateInfo(getString(R.string.processing));

            } else if(checkCardProcess == CheckCardProcess.CheckCardProcess_PIN_ENTRY_MAG_CARD) {
                // Magnetic and chip cards show the same PIN prompt, which tells the user the green
                // key bypasses the PIN.
                MSWisepadView.this.setWisePadStateInfo(getString(R.string.please_enter_pin_on_wisepad_or_press_enter_green_key_to_bypass_pin));
            } else if(checkCardProcess == CheckCardProcess.CheckCardProcess_PIN_ENTRY_ICC_CARD) {
                MSWisepadView.this.setWisePadStateInfo(getString(R.string.please_enter_pin_on_wisepad_or_press_enter_green_key_to_bypass_pin));
            } else if(checkCardProcess == CheckCardProcess.CheckCardProcess_SELECT_APPLICATION) {
                MSWisepadView.this.setWisePadStateInfo(getString(R.string.please_select_app));
                //select the 1st one
                if(availableAIDList.size() >= 1)   {
                    if(mMSWisepadDeviceController != null) {
                        mMSWisepadDeviceController.selectApplication(0);
                    }
                }
            }
        }
        /**
         * Once check card process will be completed / canceled or terminated this method will be called.
         @param checkCardResults - Wiepad check card result which is including
         CANCEL_CHECK_CARD, NO_CARD, NOT_ICC, BAD_SWIPE, MAG_HEAD_FAIL,
         USE_ICC_CARD, PIN_ENTERED, PIN_BYPASS, PIN_CANCEL,
         PIN_TIMEOUT, PIN_UNKNOWN_ERROR, PIN_WRONG_PIN_LENGTH, PIN_INCORRECT_PIN,
         ON_REQUEST_ONLINEPROCESS.
         @param paramHashtable Parameter related to check card result.
         */

        @Override
        public void onReturnWisePadOfflineCardTransactionResults(CheckCardProcessResults checkCardResults, Hashtable<String, Object> paramHashtable) {
            // For an online request, the card scheme picks the path. An ICC card calls
            // processCardSaleOnline and then showCardDetails. A MAG card only shows details.
            // MAG_AMEX goes to showAmexPinEntry. For example, an ICC card after PIN_BYPASS runs
            // processCardSaleOnline but skips showCardDetails. A scheme not listed does nothing.
            if(checkCardResults == CheckCardProcessResults.ON_REQUEST_ONLINEPROCESS) {
                //request for online process.
                mCardData = (CardData)paramHashtable.get("cardData");
                if ((mCardData.getCardSchemeResults() == CARDSCHEMERRESULTS.ICC_CARD )) {
                    MSWisepadView.this.processCardSaleOnline();
                    if(mIsPinBypassed  == false)
                    {
                        MSWisepadView.this.showCardDetails();
                    }
                } else if(mCardData.getCardSchemeResults() == CARDSCHEMERRESULTS.MAG_CARD) {
                    if(mIsPinBypassed  == false)
                    {
                        MSWisepadView.this.showCardDetails();
                    }
                }else if(mCardData.getCardSchemeResults() == CARDSCHEMERRESULTS.MAG_AMEXCARD){
                    if(mIsPinBypassed  == false)
                    {
                        MSWisepadView.this.showAmexPinEntry();
                    }
                }
            }
            else{
                // Every other result becomes a localized message. PIN_ENTERED, PIN_BYPASS and
                // PIN_Asterisk go to setWisePadStateInfo. The rest go to setWisePadStateErrorInfo,
                // and any result not listed becomes unknown_error.
                if(checkCardResults == CheckCardProcessResults.NO_CARD) {
                    MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.no_card_detected));
                }
                else if(checkCardResults == CheckCardProcessResults.NOT_ICC) {
                    MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.card_inserted));
                }
                else if(checkCardResults == CheckCardProcessResults.BAD_SWIPE) {
                    MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.bad_swipe));
                }
                else if(checkCardResults == CheckCardProcessResults.MAG_HEAD_FAIL) {
                    MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.mag_head_fail));
                }
                else if(checkCardResults == CheckCardProcessResults.USE_ICC_CARD) {
                    MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.please_use_chip_card));
                }
                else if(checkCardResults == CheckCardProcessResults.PIN_ENTERED) {
                    MSWisepadView.this.setWisePadStateInfo(getString(R.string.pin_entered));
                }
                else if(checkCardResults == CheckCardProcessResults.PIN_BYPASS) {
                    // Setting this flag stops card details from being shown when the later online
                    // request arrives for this card.
                    mIsPinBypassed  = true;
                    MSWisepadView.this.setWisePadStateInfo(getString(R.string.bypass));
                }
                else if(checkCardResults == CheckCardProcessResults.PIN_CANCEL) {
                    MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.pin_canceled));
                }
                else if(checkCardResults == CheckCardProcessResults.PIN_TIMEOUT) {
                    MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.pin_timeout));
                }
                else if(checkCardResults == CheckCardProcessResults.PIN_UNKNOWN_ERROR) {
                    MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.key_error));
                }
                else if(checkCardResults == CheckCardProcessResults.PIN_Asterisk) {
                    // The "key" entry from the reader is shown as it is, with no localized string,
                    // so the UI can echo each PIN keypress.
                    String astreik = (String) paramHashtable.get("key");
                    MSWisepadView.this.setWisePadStateInfo(astreik);
                }
                else if(checkCardResults == CheckCardProcessResults.PIN_WRONG_PIN_LENGTH) {
                    MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.pin_wrong_pin_length));
                }
                else if(checkCardResults == CheckCardProcessResults.PIN_INCORRECT_PIN) {
                    MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.no_pin));
                }
                else if(checkCardResults == CheckCardProcessResults.TRANSACTION_TERMINATED) {
                    MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.transaction_terminated));
                }
                else if(checkCardResults == CheckCardProcessResults.TRANSACTION_DECLINED) {
                    MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.transaction_declined));
                }
                else if(checkCardResults == CheckCardProcessResults.TRANSACTION_CANCELED_OR_TIMEOUT) {
                    MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.transaction_cancel));
                }
                else if(checkCardResults == CheckCardProcessResults.TRANSACTION_CAPK_FAIL) {
                    MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.transaction_capk_fail));
                }
                else if(checkCardResults == CheckCardProcessResults.TRANSACTION_NOT_ICC) {
                    MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.transaction_not_icc));
                }
                else if(checkCardResults == CheckCardProcessResults.TRANSACTION_SELECT_APP_FAIL) {
                    MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.transaction_app_fail));
                }
                else if(checkCardResults == CheckCardProcessResults.TRANSACTION_DEVICE_ERROR) {
                    MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.transaction_device_error));
                }
                else if(checkCardResults == CheckCardProcessResults.TRANSACTION_APPLICATION_BLOCKED) {
                    MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.transaction_application_blocked));
                }
                else if(checkCardResults == CheckCardProcessResults.TRANSACTION_ICC_CARD_REMOVED) {
                    MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.transaction_icc_card_removed));
                }
                else if(checkCardResults == CheckCardProcessResults.TRANSACTION_CARD_BLOCKED) {
                    MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.transaction_card_blocked));
                }
                else if(checkCardResults == CheckCardProcessResults.TRANSACTION_CARD_NOT_SUPPORTED) {
                    MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.transaction_card_not_supported));
                }
                else if(checkCardResults == CheckCardProcessResults.TRANSACTION_CONDITION_NOT_SATISFIED) {
                    MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.transaction_condition_not_satisfied));
                }
                else if(checkCardResults == CheckCardProcessResults.TRANSACTION_INVALID_ICC_DATA) {
                    MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.transaction_invalid_icc_data));
                }
                else if(checkCardResults == CheckCardProcessResults.TRANSACTION_MISSING_MANDATORY_DATA) {
                    MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.transaction_missing_mandatory_data));
                }
                else if(checkCardResults == CheckCardProcessResults.TRANSACTION_NO_EMV_APPS) {
                    MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.transaction_no_emv_apps));
                }
                else if(checkCardResults == CheckCardProcessResults.CANCEL_CHECK_CARD) {
                    MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.canceled_please_try_again));
                }else {
                    MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.unknown_error));
                }
            }
        }
        /**
         * This method will be called in case of error in any processing.
         @param error WisePad error return for different operations.
         @param  errorMsg This describe error.
         */

        @Override
        public void onError(Error error, String errorMsg) {
            // No branch assigns message, so every error code reaches setWisePadStateErrorInfo with
            // the same initial text; errorMsg is not passed on.
            String message ="";
            if(error == Error.UNKNOWN) {
            }
            else if(error == Error.CMD_NOT_AVAILABLE) {
            }
            else if(error == Error.TIMEOUT) {
            }
            else if(error == Error.DEVICE_BUSY) {
            }
            else if(error == Error.INPUT_OUT_OF_RANGE) {
            }
            else if(error == Error.INPUT_INVALID_FORMAT) {
            }
            else if(error == Error.INPUT_INVALID) {
            }
            else if(error == Error.CASHBACK_NOT_SUPPORTED) {
            }
            else if(error == Error.CRC_ERROR) {
            }
            else if(error == Error.COMM_ERROR) {
            }
            else if(error == Error.FAIL_TO_START_BT) {
            }
            else if(error == Error.FAIL_TO_START_AUDIO) {
            }
            else if(error == Error.COMM_LINK_UNINITIALIZED) {
            }
            else if (error == Error.BTV4_NOT_SUPPORTED) {
            }
            else if(error == Error.FAIL_TO_START_SERIAL) {
            }
            else if(error == Error.USB_DEVICE_NOT_FOUND){
            }
            else if(error == Error.USB_DEVICE_PERMISSION_DENIED){
            }
            else if(error == Error.USB_NOT_SUPPORTED){
            }
            else if(error == Error.CHANNEL_BUFFER_FULL){
            }
            else if(error == Error.BLUETOOTH_PERMISSION_DENIED){
            }
            else if(error == Error.HARDWARE_NOT_SUPPORTED){
            }
            else if(error == Error.TAMPER){
            }
            else if(error == Error.PCI_ERROR){
            }
            MSWisepadView.this.setWisePadStateErrorInfo(message);
        }

        /**
         * Maps the WisePad display text to a localized status message.
         */
        @Override
        public void onRequestDisplayWispadStatusInfo(DisplayText displayText) {
            // The reader's display prompts become localized text. Results and prompts that need
            // action go to the error hook; progress and success go to the info hook. Any display
            // text not listed is ignored.
            if( displayText == DisplayText.NOT_ICC_CARD) {
                // NOT_ICC_CARD and NO_EMV_APPS both show the card_inserted string.
                MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.card_inserted));
            }
            else if(displayText == DisplayText.NO_EMV_APPS) {
                MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.card_inserted));
            }
            else if(displayText == DisplayText.APPROVED) {
                MSWisepadView.this.setWisePadStateInfo(getString(R.string.approved));
            }
            else if(displayText == DisplayText.CALL_YOUR_BANK) {
                MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.call_your_bank));
            }
            else if(displayText == DisplayText.DECLINED) {
                MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.decline));            }
            else if(displayText == DisplayText.ENTER_PIN_BYPASS) {
                MSWisepadView.this.setWisePadStateInfo(getString(R.string.please_enter_pin_on_wisepad_or_press_enter_green_key_to_bypass_pin));
            }
            else if(displayText == DisplayText.ENTER_PIN) {
                MSWisepadView.this.setWisePadStateInfo(getString(R.string.enter_pin));
            }
            else if(displayText == DisplayText.INCORRECT_PIN) {
                MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.incorrect_pin));
            }
            else if(displayText == DisplayText.INSERT_CARD) {
                MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.insert_card));
            }
            else if(displayText == DisplayText.NOT_ACCEPTED) {
                MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.not_accepted));
            }
            else if(displayText == DisplayText.PIN_OK) {
                MSWisepadView.this.setWisePadStateInfo(getString(R.string.pin_ok));
            }
            else if(displayText == DisplayText.PLEASE_WAIT) {
                // The wait text is skipped while the transaction state is Pin_Entry_Results, so it
                // does not replace the PIN result shown just before it.
                if(getWisePadTranscationState() != WisePadTransactionState.WisePadTransactionState_Pin_Entry_Results)
                {
                    MSWisepadView.this.setWisePadStateInfo(getString(R.string.wait));
                }
            }
            else if(displayText == DisplayText.REMOVE_CARD) {
                MSWisepadView.this.setWisePadStateInfo(getString(R.string.remove_card));
            }
            else if(displayText == DisplayText.USE_MAG_STRIPE) {
                MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.use_mag_stripe));
            }
            else if(displayText == DisplayText.TRY_AGAIN) {
                MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.try_again));
            }
            else if(displayText == DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE) {
                MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.refer_payment_device));
            }
            else if(displayText == DisplayText.TRANSACTION_TERMINATED) {
                MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.transaction_terminated));
            }
            else if(displayText == DisplayText.PROCESSING) {
                MSWisepadView.this.setWisePadStateInfo(getString(R.string.processing));
            }
            else if(displayText == DisplayText.LAST_PIN_TRY) {
                MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.last_pin_try));
            }
            else if(displayText == DisplayText.SELECT_ACCOUNT) {
                MSWisepadView.this.setWisePadStateInfo(getString(R.string.select_account));
            }
            else if(displayText == DisplayText.LOW) {
                // LOW and CRITICALLY_LOW are battery warnings and use the error hook, so the user
                // sees them as problems.
                MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.battery_low));
            }
            else if(displayText == DisplayText.CRITICALLY_LOW) {
                MSWisepadView.this.setWisePadStateErrorInfo(getString(R.string.battery_critically_low));
            }
        }
        /**
         * Device info goes only to the fragment in the R.id.fragId container, and only when it is
         * a MswipeFragment; any other fragment, or none, gets nothing.
         */
        @Override
        public void onReturnDeviceInfo(Hashtable<String, String> paramHashtable) {
            System.out.println("Device info sampleapp="+paramHashtable );
            Fragment f =  getSupportFragmentManager().findFragmentById(R.id.fragId);


            if(f instanceof MswipeFragment) {
                ((MswipeFragment) f).setDeviceInfo(paramHashtable);
            }

        }

        @Override
        public void onReturnWispadNetwrokSettingInfo(WispadNetwrokSetting responseState , boolean status, Hashtable<String, Object> dataHashTable) {
        }

        /**
         * On success, the "ndefRecord" entry goes to setNFCReadResult; Hashtable.get returns null
         * when the key is absent. On failure, a fixed text goes to the status hook.
         */
        @Override
        public void onReturnNfcDataExchangeResult(boolean isSuccess , Hashtable<String, String> dataHashTable) {
            if(isSuccess)
            {
                String text  = dataHashTable.get("ndefRecord");
                MSWisepadView.this.setNFCReadResult(text);
            }else {
                String text = ("nfc_data_exchange_fail "    );
                MSWisepadView.this.setNFCDeviceStatusInfo(text);
            }
        }

        /**
         * No branch changes text, so every detection result sends the same initial text to
         * setNFCDeviceStatusInfo. containsKey needs dataHashTable to be non-null.
         */
        @Override
        public void onReturnNfcDetectCardResult(NfcDetectCardResult result, Hashtable<String, Object> dataHashTable) {
            String text = "";
            if(result == NfcDetectCardResult.NFC_WAITING_FOR_CARD)
            {
             }else if(result == NfcDetectCardResult.NFC_WAITING_CARD_REMOVAL)
            {
              }else if(result == NfcDetectCardResult.NFC_CARD_REMOVED)
            {
               }
            else if(result == NfcDetectCardResult.NFC_TIMEOUT)
            {
               }
            else if(result == NfcDetectCardResult.NFC_CARD_NOT_SUPPORTED)
            {
              }
            else if(result == NfcDetectCardResult.NFC_MULTIPLE_CARD_DETECTED)
            {
            }
            else if(result == NfcDetectCardResult.NFC_CARD_DETECTED)
            {
            }
            if(dataHashTable.containsKey("errorMessage"))
            {
            }
            MSWisepadView.this.setNFCDeviceStatusInfo(text);

        }
    }
    public class TaskShowMultiplePairedDevices extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Replaces the default back action with a confirmation dialog. Its positive button, labelled
     * "Cancel", may end the payment; its negative button only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        // Outside the "Wait.." state, confirming reports the cancellation at once
                        // and closes the activity. When transaState is null, neither branch runs
                        // and confirming does nothing.
                        if ((PaymentOptionIntent.transaState != null) && (!PaymentOptionIntent.transaState.equals("Wait..")))
                        {
                            Intent response = new Intent();
                            // The cancellation is reported to LannoNexSdk with an empty Intent
                            // before the activity closes.
                            LannoNexSdk.onPaymentResponse(0, 0, response);
                            finish();

                        }else if(( PaymentOptionIntent.transaState != null) && (PaymentOptionIntent.transaState.equals("Wait..")))
                        {

                            // while waiting, cancelling is allowed only after a minute has passed
                            if(startDateTime != null) {
                                endDatetime = new Date();
                                // Integer division truncates: a gap of 59999 ms gives 59 seconds
                                // and nothing happens, while 60000 ms gives 60 and the payment is
                                // cancelled and the activity closed.
                                long diffMs = endDatetime.getTime() - startDateTime.getTime();
                                long diffSec = diffMs/1000;
                                if(diffSec >= 60)
                                {
                                    Intent response = new Intent();
                                    LannoNexSdk.onPaymentResponse(0, 0, response);
                                    finish();
                                }
                            }

                        }

                        break;

                    // Choosing not to cancel only dismisses the dialog; the activity and the
                    // transaction go on unchanged.
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(MSWisepadView.this);
        // msg comes from the inherited PaymentOptionIntent members and is shown as the dialog
        // text; show() builds and displays the dialog in one call.
        builder.setMessage(msg).setPositiveButton("Cancel", dialogClickListener)
                .setNegativeButton("Do not cancel", dialogClickListener).show();
    }

    /**
     * Passes the reference, session token, amounts, mobile number, merchant reference, invoice
     * number and observer to the controller's processCardSaleOnline.
     */
    public void MsprocessCardSaleOnline(String msRefId, String msSessionToken, String amnt, String tipAmount, String mobileNo, String merchantRefNo, String customerEmailID, String test, boolean tipRequired
            , boolean optionalFlag, String optionalValue, float convienencePercentage,
                                        float serviceTax, String merchantRefNo1,
                                        String invoiceNo, String extraField1, String extraField2,
                                        String extraField3, String extraField4, String extraField5,
                                        String extraField6, String extraField7, String extraField8, MswipeFragment.MSWisepadControllerResponseListenerObserver mMSWisepadControllerResponseListenerObserver)
    {
        // The reader authorises the card it read; the observer receives the approval or decline.
        if (mMSWisepadDeviceController != null) {
            // With no connected service this does nothing, and the observer never gets a callback,
            // so callers waiting for a result should check the connection first.
            mMSWisepadDeviceController.processCardSaleOnline(msRefId, msSessionToken, amnt, tipAmount, mobileNo,
                    merchantRefNo, invoiceNo, mMSWisepadControllerResponseListenerObserver);
        }
    }
}
