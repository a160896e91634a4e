/*
 * Remembers the last created instance in a static field so other code can reach it. It forwards
 * the reader callbacks of its DeviceInfoActivity base to the MswipeFragment in R.id.fragId. While
 * another fragment fills that container, the state texts and online-sale requests are dropped.
 */
package com.lannonex.logisticsdk.Mswipe;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lannonex.logisticsdk.MswipeFragment;
import com.lannonex.logisticsdk.R;
import com.mswipetech.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS;
import com.mswipetech.wisepad.sdk.device.WisePadConnection;

/**
 * The SDK's own payment screen (DIALOG mode): the whole payment-options flow of
 * PaymentOptionIntent, with the WisePad reader service bound, whose states and read cards it
 * hands to the Mswipe card screen when that screen is shown.
 */
public class MswipeCardSaleActivity extends DeviceInfoActivity {
	/**
	 * Set on every onCreate, so it refers to the most recently created screen.
	 */
	private static MswipeCardSaleActivity mswipeCardSaleActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mswipeCardSaleActivity = this;
	}

	/**
	 * Returns null until the first onCreate.
	 */
	public static MswipeCardSaleActivity getInstace() {
		return mswipeCardSaleActivity;
	}

	public void requestForDeviceInfo() {
		requestDeviceInfo();
	}

	private MswipeFragment cardScreen() {
		// The container's fragment is looked up on each call because the payment flow replaces it.
		// Any fragment other than MswipeFragment counts as absent.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragId);
		return fragment instanceof MswipeFragment ? (MswipeFragment) fragment : null;
	}

	@Override
	public void setWisePadStateInfo(String text) {
		if (cardScreen() != null) {
			cardScreen().showProgress(text, false);
		}
	}

	/**
	 * MSWisepadView passes reader errors on without a text; those leave the state shown.
	 */
	@Override
	public void setWisePadStateErrorInfo(String text) {
		// An empty text keeps the message already shown instead of blanking it.
		if (!text.isEmpty()) {
			setWisePadStateInfo(text);
		}
	}

	@Override
	public void setWisePadConnectionStateResult(WisePadConnection connectionState) {
		// The base handles the new state first. The card screen then reads the connection state
		// back through getWisePadConnectionState.
		super.setWisePadConnectionStateResult(connectionState);
		if (cardScreen() != null) {
			cardScreen().setDeviceStatus();
		}
	}

	/**
	 * A chip card went online before its details are shown; a swiped card goes online here.
	 */
	@Override
	public void showCardDetails() {
		// Only a swiped card starts the online sale here. Chip cards reach processCardSaleOnline
		// by another path.
		if (mCardData.getCardSchemeResults() == CARDSCHEMERRESULTS.MAG_CARD) {
			processCardSaleOnline();
		}
	}

	@Override
	public void processCardSaleOnline() {
		// The card screen answers by calling the base class's long processCardSaleOnline overload
		// with its fetched credentials.
		if (cardScreen() != null) {
			cardScreen().processCardSaleOnline();
		}
	}
}
