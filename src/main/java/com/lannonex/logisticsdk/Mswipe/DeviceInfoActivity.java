/*
 * Runs a card-reader sale screen on top of MSWisepadView. processCardSaleOnline hands the sale to
 * the inherited MsprocessCardSaleOnline, and the rest of the class manages how the screen winds
 * down. doneWithCreditSale runs once per instance: it cancels any running EMVProcessTask, records
 * why the sale ended in mEMVPPROCESSTASTTYPE, and starts a timer task that resets that field to
 * NO_TASK. Connection and error callbacks cut the timer short when the reader drops off. The
 * back-press dialog reports a cancelled payment to LannoNexSdk and closes the screen, subject to
 * PaymentOptionIntent.transaState and a 60-second wait.
 */
package com.lannonex.logisticsdk.Mswipe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;

import com.mswipetech.wisepad.sdk.device.WisePadConnection;
import com.lannonex.logisticsdk.MswipeFragment;
import com.lannonex.logisticsdk.LannoNexSdk;
import com.lannonex.logisticsdk.PaymentOptionIntent;

import java.util.Date;
import java.util.Hashtable;

/**
 * Card-reader screen. The latest created instance is kept in a static field until it is destroyed,
 * so other classes can reach it through getInstace.
 */
public class DeviceInfoActivity extends MSWisepadView {
	/**
	 * Latch for doneWithCreditSale. Once it is true, later calls on this instance do nothing, and
	 * nothing in this class sets it back.
	 */
	private boolean onDoneWithCreditSaleCalled = false;
	public static DeviceInfoActivity deviceInfoActivity;
	/**
	 * Static, so every instance shares it. onBackPressed measures the 60-second wait from it, and
	 * while it is null the waiting branch there never closes the screen.
	 */
	static Date startDateTime;
	Date endDatetime;

	/**
	 * Forwards every argument unchanged, in the same order, to the inherited
	 * MsprocessCardSaleOnline.
	 */
	public void processCardSaleOnline(String msRefId,String msSessionToken,String amnt,String tipAmount,String mobileNo,String merchantRefNo,String customerEmailID,String test,boolean tipRequired
			,boolean flag,String extraValue,float convienencePercentage,float serviceTax,String merchantRefNo1,String invoiceNo,String extra1,
			String extra2,String extra3,String extra4,String extra5,String extra6,String extra7,String extra8,
			 MswipeFragment.MSWisepadControllerResponseListenerObserver mMSWisepadControllerResponseListenerObserver)
	{
		MsprocessCardSaleOnline( msRefId, msSessionToken, amnt, tipAmount,  mobileNo, merchantRefNo, customerEmailID,test,tipRequired
				,flag, extraValue, convienencePercentage,serviceTax, merchantRefNo1,  invoiceNo, extra1,
				extra2,  extra3, extra4, extra5, extra6, extra7, extra8,mMSWisepadControllerResponseListenerObserver);
	}
	/**
	 * Records why the wind-down timer is running. STOP_BLUETOOTH shortens the timer, and the
	 * connection callbacks check for BACK_BUTTON and ONLINE_SUBMIT when deciding whether to cut it
	 * short.
	 */
	private enum EMVPPROCESSTASTTYPE {
        NO_TASK,
        STOP_BLUETOOTH,
        BACK_BUTTON,
        ONLINE_SUBMIT,
        SHOW_ALERTS,
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Overwritten on every onCreate, so with two live screens getInstace returns the newer
		// one.
		deviceInfoActivity = this;
		mAutoConnect =true;
		mCallCheckCardAfterConnection = false;
	}

	@Override
	protected void onDestroy() {
		// A finished screen is not handed out any more
		if (deviceInfoActivity == this) {
			deviceInfoActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * Returns null until the first onCreate, and after that screen is destroyed.
	 */
	public static DeviceInfoActivity getInstace(){
		if(null!=deviceInfoActivity) {
			return deviceInfoActivity;
		}

		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key ends the sale with STOP_BLUETOOTH, then the platform's handling brings
			// up onBackPressed's cancel dialog.
			doneWithCreditSale(EMVPPROCESSTASTTYPE.STOP_BLUETOOTH);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setWisePadConnectionStateResult(
			WisePadConnection connectionState) {

		// Only NOT_CONNECTED, DEVICE_NOTFOUND, DIS_CONNECTED and MULTIPLE_PAIRED_DEVCIES_FOUND
		// trigger any action; the other states fall into empty branches.
		if (connectionState == WisePadConnection.WisePadConnection_CONNECTING) {

        } else if (connectionState == WisePadConnection.WisePadConnection_NOT_CONNECTED) {

			if (mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.BACK_BUTTON ||
					mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.ONLINE_SUBMIT) {
				if (mEMVProcessTask != null) {
					// Cancelling stops doInBackground's sleep loop early. AsyncTask then calls
					// onCancelled instead of onPostExecute, which also sets the type to NO_TASK.
					if (mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED)
						mEMVProcessTask.cancel(true);
				}
			}

        } else if (connectionState == WisePadConnection.WisePadConnection_CONNECTED) {

        } else if (connectionState == WisePadConnection.WisePadConnection_DEVICE_NOTFOUND) {

			if (mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.BACK_BUTTON ||
					mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.ONLINE_SUBMIT) {
				if (mEMVProcessTask != null) {
					if (mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED)
						mEMVProcessTask.cancel(true);
				}
			}

        } else if (connectionState == WisePadConnection.WisePadConnection_DIS_CONNECTED) {

			// A full disconnect also cuts short the STOP_BLUETOOTH wait that the back key starts;
			// a lost or missing device does not.
			if (mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.BACK_BUTTON ||
					mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.ONLINE_SUBMIT ||
					mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.STOP_BLUETOOTH) {
				if (mEMVProcessTask != null) {
					if (mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED)
						mEMVProcessTask.cancel(true);
				}
			}

        } else if (connectionState == WisePadConnection.WisePadConnection_FAIL_TO_START_BT) {

        } else if (connectionState == WisePadConnection.WisePadConnection_MULTIPLE_PAIRED_DEVCIES_FOUND) {
			showMultiplePairedDeviceDialog();
        } else if (connectionState == WisePadConnection.WisePadConnection_NO_PAIRED_DEVICES_FOUND) {

        }
	}

	public void processOnErrorWisePad() {

		if (mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.BACK_BUTTON ||
				mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.ONLINE_SUBMIT) {
			if (mEMVProcessTask != null) {
				if (mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED)
					mEMVProcessTask.cancel(true);
			}
		}
	}

	@Override
	public void setWisepadDeviceInfo(Hashtable<String, String> data) {
		// Each key is checked for null first, so a field the reader leaves out is skipped rather
		// than dereferenced.
		if(data.get("emvKsn") != null) {
			String ksn = data.get("emvKsn");
			if(ksn.length() >= 14) {


			}
		}

		if(data.get("trackKsn") != null) {
			String ksn = data.get("trackKsn");
			if(ksn.length() >= 14) {


			}
		}

		if(data.get("batteryPercentage") != null) {
			String battery = data.get("batteryPercentage") + "%";

		}
		
		if(data.get("firmwareVersion") != null) {
			String firmwareVersionInfo = data.get("firmwareVersion");

		}
	}


	@Override
	public void showMultiplePairedDeviceDialog() {

		// Runs the inherited TaskShowMultiplePairedDevices asynchronously, so this method returns
		// before any choice is made.
		TaskShowMultiplePairedDevices pairedtask = new MSWisepadView.TaskShowMultiplePairedDevices();
		pairedtask.execute();
	}


	/**
	 * Does no device work. It only waits and then clears mEMVPPROCESSTASTTYPE, so a non-NO_TASK
	 * value marks a wind-down in progress.
	 */
	class EMVProcessTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onCancelled() {

			mEMVPPROCESSTASTTYPE = EMVPPROCESSTASTTYPE.NO_TASK;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Each pass sleeps 500 ms, so the wait is 6 × 500 = 3000 ms, or 4 × 500 = 2000 ms for
			// STOP_BLUETOOTH.
			int isec = 6;

			if (mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.STOP_BLUETOOTH) {
				isec = 4;
			}

			// isCancelled is tested before each sleep. cancel(true) interrupts a sleep in
			// progress, the exception is swallowed, and the next test ends the loop.
			for (int ictr = 0; !isCancelled() & (ictr < isec); ictr++) {
				try {
					Thread.sleep(500);
				} catch (Exception e) {
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			mEMVPPROCESSTASTTYPE = EMVPPROCESSTASTTYPE.NO_TASK;
		}
	}

	private EMVProcessTask mEMVProcessTask = null;


	private EMVPPROCESSTASTTYPE mEMVPPROCESSTASTTYPE = EMVPPROCESSTASTTYPE.NO_TASK;


	public void doneWithCreditSale(EMVPPROCESSTASTTYPE doneWithEMVProcessTaskType) {
		if (onDoneWithCreditSaleCalled == false) {
			deviceInfoViewDestory();

			mEMVPPROCESSTASTTYPE = EMVPPROCESSTASTTYPE.NO_TASK;

			if (mEMVProcessTask != null) {
				if (mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED)
					mEMVProcessTask.cancel(true);
			}
			// The type must be set before execute so that doInBackground picks the right number of
			// sleeps.
			mEMVPPROCESSTASTTYPE = doneWithEMVProcessTaskType;
			mEMVProcessTask = new EMVProcessTask();
			mEMVProcessTask.execute();
			onDoneWithCreditSaleCalled = true;
		}
	}

	public void deviceInfoViewDestory() {
	}

	@Override
	public void onBackPressed() {

		// The positive button confirms the cancellation and the negative one keeps the sale. When
		// transaState is null neither branch runs, so confirming does nothing.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						//Yes button clicked

						if(null!=PaymentOptionIntent.transaState && !PaymentOptionIntent.transaState.equals("Wait..")) {

							// Any state other than "Wait.." cancels at once: the host gets
							// onPaymentResponse(0, 0) with an empty Intent, and the screen closes.
							Intent intent = new Intent();
							LannoNexSdk.onPaymentResponse(0, 0, intent);
							finish();
						}
						else if(null!=PaymentOptionIntent.transaState && PaymentOptionIntent.transaState.equals("Wait..") && null!=startDateTime){
							// while waiting, cancelling is only allowed once a minute has passed
							endDatetime = new Date();
							// Integer division truncates to whole seconds. 45000 ms gives 45 and
							// 59999 ms gives 59, both of which leave the screen open; 60000 ms
							// gives 60 and cancels.
							long diff = endDatetime.getTime() -  startDateTime.getTime();
							long diffSeconds = diff / 1000 ;
							if(diffSeconds>=60){
								Intent intent = new Intent();
								LannoNexSdk.onPaymentResponse(0, 0, intent);
								finish();
							}

						}
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						//No button clicked
						break;
				}
			}
		};

		// msg is the inherited dialog text. The labels read from the user's side, so "Cancel" is
		// the positive, confirming choice.
		AlertDialog.Builder builder = new AlertDialog.Builder(DeviceInfoActivity.this);
		builder.setMessage(msg).setPositiveButton("Cancel", dialogClickListener)
				.setNegativeButton("Do not cancel", dialogClickListener).show();

	}



}
