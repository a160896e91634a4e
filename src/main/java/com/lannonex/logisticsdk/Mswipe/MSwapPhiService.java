/*
 * Runs as an Android service that drives a card-reader controller: it subclasses
 * MSWisepadDeviceController, binds to that same controller class from onCreate, and initializes
 * the controller once the bind reports it is connected, passing itself as the listener. The
 * controller then calls back into the listener methods here with connection states, card-check
 * steps, transaction results, errors, device info and NFC results. Most callbacks turn the SDK
 * value into a localized string or a forwarded object and hand it to one of the set* methods at
 * the end. Two values carry across callbacks: a PIN-bypass flag, cleared when a new card is
 * awaited and set when a bypass is reported, and the card data taken from the online-processing
 * result.
 */
package com.lannonex.logisticsdk.Mswipe;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mswipetech.wisepad.sdk.data.CardData;
import com.mswipetech.wisepad.sdk.device.MSWisepadDeviceController;
import com.mswipetech.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;
import com.mswipetech.wisepad.sdk.device.WisePadConnection;
import com.lannonex.logisticsdk.R;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Acts as the ServiceConnection for its own bind and as the response listener given to
 * initMswipeWisepadDeviceController, so one instance receives both the bind events and all device
 * callbacks.
 */
public  class MSwapPhiService extends MSWisepadDeviceController
		implements   ServiceConnection,
					MSWisepadDeviceControllerResponseListener
					{


	/**
	 * True once the reader reports PIN_BYPASS for the current card. It is cleared on
	 * CheckCardProcess_WAITING_FOR_CARD, so a bypass never carries over to the next card, and it
	 * is read only in the online-processing branch.
	 */
	boolean mIsPinBypassed;
	/**
	 * Name of the Bluetooth reader, recorded on each CONNECTED event. It stays at the empty string
	 * until the first connection and keeps its last value if reading the name throws.
	 */
	protected String mBlueToothMcId="";
	/**
	 * Starts as a fresh CardData from the constructor, so it is non-null before any transaction.
	 * It is replaced by the cardData entry of the ON_REQUEST_ONLINEPROCESS result.
	 */
	public  CardData mCardData;
	
	public MSwapPhiService() {
		 mCardData= new CardData();
	}

	/**
	 * The bind needs the service's context, which it has from onCreate on. The controller is
	 * usable only once the bind completes and onServiceConnected runs.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// BIND_AUTO_CREATE starts the target service if it is not already running and keeps it
		// alive while this binding exists.
		this.bindService(new Intent(this,
				MSWisepadDeviceController.class), this, BIND_AUTO_CREATE);

	}

	@Override
	public void onDestroy() {
		// Releases the bind made in onCreate
		this.unbindService(this);
		super.onDestroy();
	}
	



	// ServiceConnection
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// Initialization waits until here because the controller is bound only now. Any exception
		// it throws is caught and not passed on.
		try {
			this.initMswipeWisepadDeviceController(this, true, false, true, false,
					MSWisepadDeviceController.WisepadCheckCardMode.SWIPE_OR_INSERT);
		 	} 
		catch (Exception ex)
		{
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		
	}   	
	

	// MSWisepadDeviceControllerResponseListener

	@Override
	public void onReturnWisepadConnection(WisePadConnection wisePadConntection,
			BluetoothDevice bluetoothDevice) {	

		// CONNECTED does more than the other states. It records the reader name and calls
		// setWisepadAmount before reporting the state, so the amount hook has already run when the
		// connected state is passed on.
		if (wisePadConntection == WisePadConnection.WisePadConnection_CONNECTED) {

			try {
				// getName sits inside the try, so a null device or a failure leaves mBlueToothMcId
				// unchanged and the connected state is still reported.
				mBlueToothMcId = bluetoothDevice.getName();

			} catch (Exception e) {
				
			}

			this.setWisepadAmount();
			this.setWisePadConnectionStateResult(WisePadConnection.WisePadConnection_CONNECTED);
		} else if (wisePadConntection == WisePadConnection.WisePadConnection_CONNECTING) {
			this.setWisePadConnectionStateResult(WisePadConnection.WisePadConnection_CONNECTING);
		} else if (wisePadConntection == WisePadConnection.WisePadConnection_DEVICE_DETECTED) {
			this.setWisePadConnectionStateResult(WisePadConnection.WisePadConnection_DEVICE_DETECTED);
		} else if (wisePadConntection == WisePadConnection.WisePadConnection_DEVICE_NOTFOUND) {
			this.setWisePadConnectionStateResult(WisePadConnection.WisePadConnection_DEVICE_NOTFOUND);
		} else {
			// Each recognized state is forwarded unchanged to setWisePadConnectionStateResult, and
			// a state missing from this chain reports nothing. The return after NOT_CONNECTED ends
			// the method just as falling through would.
			if (wisePadConntection == WisePadConnection.WisePadConnection_NOT_CONNECTED) {
				this.setWisePadConnectionStateResult(WisePadConnection.WisePadConnection_NOT_CONNECTED);
				return;
			}

			if (wisePadConntection == WisePadConnection.WisePadConnection_DIS_CONNECTED) {
				this.setWisePadConnectionStateResult(WisePadConnection.WisePadConnection_DIS_CONNECTED);
			} else if (wisePadConntection == WisePadConnection.WisePadConnection_FAIL_TO_START_BT) {
				this.setWisePadConnectionStateResult(WisePadConnection.WisePadConnection_FAIL_TO_START_BT);
			} else if (wisePadConntection == WisePadConnection.WisePadConnection_BLUETOOTH_DISABLED) {
				this.setWisePadConnectionStateResult(WisePadConnection.WisePadConnection_BLUETOOTH_DISABLED);
			} else if (wisePadConntection == WisePadConnection.WisePadConnection_BLUETOOTH_SWITCHEDOFF) {
				this.setWisePadConnectionStateResult(WisePadConnection.WisePadConnection_BLUETOOTH_SWITCHEDOFF);
			} else if (wisePadConntection == WisePadConnection.WisePadConnection_MULTIPLE_PAIRED_DEVCIES_FOUND) {
				this.setWisePadConnectionStateResult(WisePadConnection.WisePadConnection_MULTIPLE_PAIRED_DEVCIES_FOUND);
			} else if (wisePadConntection == WisePadConnection.WisePadConnection_NO_PAIRED_DEVICES_FOUND) {
				this.setWisePadConnectionStateResult(WisePadConnection.WisePadConnection_NO_PAIRED_DEVICES_FOUND);
			}
		}
	}

	@Override
	public void onRequestWisePadCheckCardProcess(CheckCardProcess checkCardProcess, ArrayList<String> dataList) {
		String s = "";
		// Waiting for a new card clears the bypass flag left by any earlier card before its PIN
		// step can set it again.
		if (checkCardProcess == CheckCardProcess.CheckCardProcess_WAITING_FOR_CARD) {
			mIsPinBypassed = false;
			setWisePadStateInfo(getString(R.string.waiting_for_card));
			
		} else if (checkCardProcess == CheckCardProcess.CheckCardProcess_SET_AMOUNT) {
			// setWisepadAmount is called here as well as on connection, so an override runs at
			// every SET_AMOUNT request.
			setWisepadAmount();
			setWisePadStateInfo(getString(R.string.processing));
			

		}
		
		else if (checkCardProcess == CheckCardProcess.CheckCardProcess_PIN_ENTRY_MAG_CARD) {
			// Magstripe and chip PIN entry show the same prompt.
			setWisePadStateInfo(getString(R.string.please_enter_pin_on_wisepad_or_press_enter_green_key_to_bypass_pin));
		} else if (checkCardProcess == CheckCardProcess.CheckCardProcess_PIN_ENTRY_ICC_CARD) {
			setWisePadStateInfo(getString(R.string.please_enter_pin_on_wisepad_or_press_enter_green_key_to_bypass_pin));
		} else if (checkCardProcess == CheckCardProcess.CheckCardProcess_SELECT_APPLICATION) {
			setWisePadStateInfo(getString(R.string.please_select_app));
			// The first candidate application is selected automatically at index 0. With none,
			// nothing is selected here. dataList must not be null.
			if (dataList.size() >= 1) {
				selectApplication(0);
			}
		}
	}

	@Override
	public void onReturnWisePadOfflineCardTransactionResults(CheckCardProcessResults checkCardResults,
															 Hashtable<String, Object> paramHashtable) {
		// The results table must carry a CardData under cardData here. A missing entry leaves
		// mCardData null, and the scheme check below then throws.
		if (checkCardResults == CheckCardProcessResults.ON_REQUEST_ONLINEPROCESS) {
			mCardData = (CardData) paramHashtable.get("cardData");
			if (mCardData.getCardSchemeResults() == CARDSCHEMERRESULTS.ICC_CARD) {
				if (this.mIsPinBypassed) {
				}
			} else if (mCardData.getCardSchemeResults() == CARDSCHEMERRESULTS.MAG_CARD) {
				if (this.mIsPinBypassed) {
				}
			} else if (mCardData.getCardSchemeResults() == CARDSCHEMERRESULTS.MAG_AMEXCARD && this.mIsPinBypassed) {
			}
		}else if (checkCardResults == CheckCardProcessResults.NO_CARD) {
				// From here on, each result maps one to one onto localized text. Problems go to
				// setWisePadStateErrorInfo, and progress (PIN_ENTERED, PIN_BYPASS, PIN_Asterisk)
				// goes to setWisePadStateInfo.
				setWisePadStateErrorInfo(getString(R.string.no_card_detected));
		}
		else if (checkCardResults == CheckCardProcessResults.NOT_ICC) {
				setWisePadStateErrorInfo(getString(R.string.card_inserted));
		}
		else if (checkCardResults == CheckCardProcessResults.BAD_SWIPE) {
				setWisePadStateErrorInfo(getString(R.string.bad_swipe));
		}
		else if (checkCardResults == CheckCardProcessResults.MAG_HEAD_FAIL) {
					setWisePadStateErrorInfo(getString(R.string.mag_head_fail));
		}
		else if (checkCardResults == CheckCardProcessResults.USE_ICC_CARD) {
				setWisePadStateErrorInfo(getString(R.string.please_use_chip_card));
		} else if (checkCardResults == CheckCardProcessResults.PIN_ENTERED) {
					setWisePadStateInfo(getString(R.string.pin_entered));
		}else if (checkCardResults == CheckCardProcessResults.PIN_BYPASS) {
				// This is the only place the flag is set, and it stays true until the next
				// WAITING_FOR_CARD.
				mIsPinBypassed = true;
				setWisePadStateInfo(getString(R.string.bypass));
		}
		else if (checkCardResults == CheckCardProcessResults.PIN_CANCEL) {
					setWisePadStateErrorInfo(getString(R.string.pin_canceled));
		}
		else if (checkCardResults == CheckCardProcessResults.PIN_TIMEOUT) {
				setWisePadStateErrorInfo(getString(R.string.pin_timeout));
		}
		else if (checkCardResults == CheckCardProcessResults.PIN_UNKNOWN_ERROR) {
					setWisePadStateErrorInfo(getString(R.string.key_error));
		}
		else if (checkCardResults == CheckCardProcessResults.PIN_Asterisk) {
				// The key entry is shown as it comes rather than through a string resource. It
				// must be a String or the cast throws, and an absent key passes null on.
				String astreik = (String) paramHashtable.get("key");
				setWisePadStateInfo(astreik);
		} else if (checkCardResults == CheckCardProcessResults.PIN_WRONG_PIN_LENGTH) {
					setWisePadStateErrorInfo(getString(R.string.pin_wrong_pin_length));
		}
		else if (checkCardResults == CheckCardProcessResults.PIN_INCORRECT_PIN) {
				setWisePadStateErrorInfo(getString(R.string.no_pin));
		}
		else if (checkCardResults == CheckCardProcessResults.TRANSACTION_TERMINATED) {
					setWisePadStateErrorInfo(getString(R.string.transaction_terminated));
		}
		else if (checkCardResults == CheckCardProcessResults.TRANSACTION_DECLINED) {
				setWisePadStateErrorInfo(getString(R.string.transaction_declined));
		}

		else if (checkCardResults == CheckCardProcessResults.TRANSACTION_CANCELED_OR_TIMEOUT) {
					setWisePadStateErrorInfo(getString(R.string.transaction_cancel));
		}
		else if (checkCardResults == CheckCardProcessResults.TRANSACTION_CAPK_FAIL) {
				setWisePadStateErrorInfo(getString(R.string.transaction_capk_fail));
		}
		else if (checkCardResults == CheckCardProcessResults.TRANSACTION_NOT_ICC) {
					setWisePadStateErrorInfo(getString(R.string.transaction_not_icc));
		}
		else if (checkCardResults == CheckCardProcessResults.TRANSACTION_SELECT_APP_FAIL) {
				setWisePadStateErrorInfo(getString(R.string.transaction_app_fail));
		}
		else if (checkCardResults == CheckCardProcessResults.TRANSACTION_DEVICE_ERROR) {
					setWisePadStateErrorInfo(getString(R.string.transaction_device_error));
		}
		else if (checkCardResults == CheckCardProcessResults.TRANSACTION_APPLICATION_BLOCKED) {
				setWisePadStateErrorInfo(getString(R.string.transaction_application_blocked));
		}
		else if (checkCardResults == CheckCardProcessResults.TRANSACTION_ICC_CARD_REMOVED) {
					setWisePadStateErrorInfo(getString(R.string.transaction_icc_card_removed));
		}
		else if (checkCardResults == CheckCardProcessResults.TRANSACTION_CARD_BLOCKED) {
				setWisePadStateErrorInfo(getString(R.string.transaction_card_blocked));
		}
		else if (checkCardResults == CheckCardProcessResults.TRANSACTION_CARD_NOT_SUPPORTED) {
					setWisePadStateErrorInfo(getString(R.string.transaction_card_not_supported));
		}
		else if (checkCardResults == CheckCardProcessResults.TRANSACTION_CONDITION_NOT_SATISFIED) {
				setWisePadStateErrorInfo(getString(R.string.transaction_condition_not_satisfied));

		}
		else if (checkCardResults == CheckCardProcessResults.TRANSACTION_INVALID_ICC_DATA) {
					setWisePadStateErrorInfo(getString(R.string.transaction_invalid_icc_data));
		}
		else if (checkCardResults == CheckCardProcessResults.TRANSACTION_MISSING_MANDATORY_DATA) {
				setWisePadStateErrorInfo(getString(R.string.transaction_missing_mandatory_data));
		}
		else if (checkCardResults == CheckCardProcessResults.TRANSACTION_NO_EMV_APPS) {
					setWisePadStateErrorInfo(getString(R.string.transaction_no_emv_apps));
		}
		else if (checkCardResults == CheckCardProcessResults.CANCEL_CHECK_CARD) {
				setWisePadStateErrorInfo(getString(R.string.canceled_please_try_again));
		}
		else {
					// Any result value not listed above ends up here.
					setWisePadStateErrorInfo(getString(R.string.unknown_error));
				}
			}
	

	@Override
	public void onError(Error error, String errorMsg) {

		// txtError starts empty, so an error that no branch assigns is still reported, with empty
		// text.
		String txtError = "";
		if (error == Error.UNKNOWN) {
			txtError = getString(R.string.unknown_error);
		} else if (error == Error.CMD_NOT_AVAILABLE) {
			txtError = getString(R.string.command_not_available);
		} else if (error == Error.TIMEOUT) {
			txtError = getString(R.string.device_no_response);
		} else if (error == Error.DEVICE_BUSY) {
			txtError = getString(R.string.device_busy);
		} else if (error == Error.INPUT_OUT_OF_RANGE) {
			txtError = getString(R.string.out_of_range);
		} else if (error == Error.INPUT_INVALID_FORMAT) {
			txtError = getString(R.string.invalid_format);
		} else if (error == Error.INPUT_INVALID) {
			txtError = getString(R.string.input_invalid);
		} else if (error == Error.CASHBACK_NOT_SUPPORTED) {
			txtError = getString(R.string.cashback_not_supported);
		} else if (error == Error.CRC_ERROR) {
			txtError = getString(R.string.crc_error);
		} else if (error == Error.COMM_ERROR) {
			txtError = getString(R.string.comm_error);
		} else if (error == Error.FAIL_TO_START_BT) {
			txtError = getString(R.string.fail_to_start_bluetooth_v2);
		} else if (error == Error.FAIL_TO_START_AUDIO) {
			txtError = getString(R.string.fail_to_start_audio);
		} else if (error == Error.COMM_LINK_UNINITIALIZED) {
			txtError = getString(R.string.comm_link_uninitialized);
		} else if (error == Error.BTV4_NOT_SUPPORTED) {
			// reported with an empty message
		} else if (error == Error.FAIL_TO_START_SERIAL) {
			// These messages are fixed English literals rather than string resources.
			txtError = "Fail to start serial";
		} else if (error == Error.USB_DEVICE_NOT_FOUND) {
			txtError = "Usb device not found";
		} else if (error == Error.USB_DEVICE_PERMISSION_DENIED) {
			txtError = "Usb device permission denied";
		} else if (error == Error.USB_NOT_SUPPORTED) {
			txtError = "Usb device not supported";
		} else {
			// CHANNEL_BUFFER_FULL and BLUETOOTH_PERMISSION_DENIED skip every assignment and, like
			// BTV4_NOT_SUPPORTED, are reported with empty text. Any other unlisted error gets
			// unknown_error.
			if (error != Error.CHANNEL_BUFFER_FULL && error != Error.BLUETOOTH_PERMISSION_DENIED) {
				if (error == Error.HARDWARE_NOT_SUPPORTED) {
					txtError = "Harware not supported";
				} else if (error == Error.TAMPER) {
					txtError = "Device tampered";
				} else if (error == Error.PCI_ERROR) {
					txtError = "Pci error";
				} else {
					txtError = getString(R.string.unknown_error);
				}
			}
		}
		// Each call makes exactly one report whatever the branch, and the errorMsg passed in by
		// the SDK is not part of it.
		setWisePadStateErrorInfo(txtError);
	}

	@Override
	public void onRequestDisplayWispadStatusInfo(DisplayText displayText) {
		if (displayText ==DisplayText.NOT_ICC_CARD) {
		} else if (displayText ==DisplayText.NO_EMV_APPS) {
		} else if (displayText ==DisplayText.APPROVED) {
		} else if (displayText ==DisplayText.CALL_YOUR_BANK) {
		} else if (displayText ==DisplayText.DECLINED) {
		} else if (displayText ==DisplayText.ENTER_PIN_BYPASS) {
		} else if (displayText ==DisplayText.ENTER_PIN) {
		} else if (displayText ==DisplayText.INCORRECT_PIN) {

		} else if (displayText ==DisplayText.INSERT_CARD) {
		} else if (displayText ==DisplayText.NOT_ACCEPTED) {

		} else if (displayText ==DisplayText.PIN_OK) {
		} else if (displayText ==DisplayText.PLEASE_WAIT) {
		} else if (displayText ==DisplayText.REMOVE_CARD) {

		} else if (displayText ==DisplayText.USE_MAG_STRIPE) {
		} else if (displayText ==DisplayText.TRY_AGAIN) {
		} else if (displayText ==DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE) {
		} else if (displayText ==DisplayText.TRANSACTION_TERMINATED) {

		} else if (displayText ==DisplayText.PROCESSING) {
		} else if (displayText == DisplayText.LAST_PIN_TRY) {
		} else if (displayText == DisplayText.SELECT_ACCOUNT) {
		} else if (displayText== DisplayText.LOW) {

		} else if (displayText == DisplayText.CRITICALLY_LOW) {
		}
	}


	@Override
	public void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData) {
		// Logs the whole table to standard output before forwarding it to the hook.
		System.out.println("Return deviceInfo=" + deviceInfoData);
		setWisepadDeviceInfo(deviceInfoData);
	}

	@Override
	public void onReturnWispadNetwrokSettingInfo(WispadNetwrokSetting wifiOrBleOrUsbNetwrokSetting,
			boolean isNetworkSettingSaved, Hashtable<String, Object> settingInfo) {
	}
	
	
	@Override
	public void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> dataExchangeResult) {

		if(isSuccess){
			// On success only the ndefRecord entry is passed on, and it is null if the entry is
			// absent.
			String strRecord = dataExchangeResult.get("ndefRecord");
			setNFCReadResult(strRecord);
		} else {
			// On failure the errorMessage entry follows a fixed prefix. For example, errorMessage
			// timeout gives nfc_data_exchange_fail, a new line, then Error timeout.
			String txtError = "nfc_data_exchange_fail ";
            txtError += "\nError " + dataExchangeResult.get("errorMessage");
			setNFCDeviceStatusInfo(txtError);
		}
	}
	
	@Override
	public void onReturnNfcDetectCardResult(NfcDetectCardResult checkCardResult,
			Hashtable<String, Object> decodeData) {
		
		// The status text is always built and sent. The header comes first, then tag info and UID
		// only for NFC_CARD_DETECTED, then an Error line whenever decodeData has errorMessage. For
		// example, a detected card with tag T, UID U and no error yields three lines: the header,
		// nfc_tag_information T and nfc_card_uid U.
		String output = "";
		output += "nfcDetectCardResult " ;
		
		if(checkCardResult == NfcDetectCardResult.NFC_CARD_DETECTED) {
			Object cardTagInfo = decodeData.get("nfcTagInfo");
            output += "\nnfc_tag_information " + cardTagInfo;

            // cardUID
            Object cardUID = decodeData.get("nfcCardUID");
            output += "\nnfc_card_uid " + cardUID;
		}
			
		// This check does not depend on the result, so a detected card that also carries
		// errorMessage reports both the card details and the error.
		if(decodeData.containsKey("errorMessage")) {
            output += "\nError " + decodeData.get("errorMessage");
		}
		setNFCDeviceStatusInfo(output);
	}
	
	/* Wisepad UI */
	
	
	public void setWisepadAmount() {

	}
	

	/**
	 * These hooks have empty bodies here. Because the class and these methods are public and not
	 * final, a subclass can override them to show what the callbacks above report.
	 */
	public void setWisePadConnectionStateResult(WisePadConnection connectionState) {

	}
		
	
	public void setWisePadStateInfo(String msg) {
		
	}
	

	public void setWisePadStateErrorInfo(String msg) {

	}

	
	/**
	 * Receives the same table that onReturnDeviceInfo printed.
	 */
	public void setWisepadDeviceInfo(Hashtable<String, String> deviceInfoData) {
		
	}
	
	public void setNFCDeviceStatusInfo(String aMsg){
	}
	
	/**
	 * Receives the ndefRecord string from a successful exchange, which may be null.
	 */
	public void setNFCReadResult(String aNfcResult){
		
	}
}
