/*
 * Stand-in for the Wirecard Accept SDK (de.wirecard.accept), which no package registry here
 * serves. The terminal and its card-processing service are not rebuilt: this keeps the session,
 * the payment in progress and the terminal's payment list in memory, and the terminal answers what
 * its caller set.
 */
package de.wirecard.accept.extension.refactor;

import android.content.Context;

import de.wirecard.accept.sdk.AcceptSDK;
import de.wirecard.accept.sdk.extensions.Device;
import de.wirecard.accept.sdk.extensions.PaymentFlowController;
import de.wirecard.accept.sdk.model.Payment;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.UUID;

public class AcceptThyronPaymentFlowController implements PaymentFlowController {

    /** The terminals paired with this phone. */
    public static final List<Device> pairedDevices = new ArrayList<>();
    /** The newest firmware the terminal vendor offers. */
    public static String latestFirmwareVersion = "1.0";
    /** How the terminal ends the next payment: null approves it, else it fails with this error. */
    public static Error nextError;
    /** The terminal's text for nextError, such as "05 - Declined". */
    public static String nextErrorDetails;

    static Device paired(Device device) {
        for (Device candidate : pairedDevices) {
            if (device != null && candidate.displayName.equals(device.displayName)) {
                return candidate;
            }
        }
        return null;
    }

    public void discoverDevices(Context context, SpireDiscoverDelegate delegate) {
        delegate.onDiscoveredDevices(new ArrayList<>(pairedDevices), new SelectDeviceDelegate() {
            @Override
            public void onDeviceSelected(Device device) {
            }
        });
    }

    @Override
    public void startPaymentFlow(Device device, long amountUnits, Currency currency, PaymentFlowDelegate delegate) {
        if (paired(device) == null) {
            delegate.onPaymentFlowError(Error.DEVICE_NOT_CONNECTED, "Terminal not connected");
            return;
        }
        if (!AcceptSDK.isLoggedIn()) {
            delegate.onPaymentFlowError(Error.NOT_LOGGED_IN, "Session expired");
            return;
        }
        delegate.onPaymentFlowUpdate(Update.WAITING_FOR_INSERT_SWIPE_OR_TAP);
        delegate.onPaymentFlowUpdate(Update.ONLINE_DATA_PROCESSING);
        if (nextError != null) {
            delegate.onPaymentFlowError(nextError, nextErrorDetails);
            return;
        }
        Payment payment = new Payment(UUID.randomUUID().toString(), amountUnits, "************1111", Payment.Status.APPROVED);
        AcceptSDK.payments.add(0, payment);
        delegate.onPaymentSuccessful(payment, currency.getCurrencyCode());
    }

    /** The flow runs to its end as soon as it starts, so nothing is left to cancel. */
    @Override
    public void cancelPaymentFlow() {
    }

    /** Loads the terminal configuration, and the newest firmware when that is allowed. */
    public void configureDevice(Device device, boolean firmwareUpdate, ConfigureListener listener) {
        Device terminal = paired(device);
        if (terminal == null) {
            listener.onConfigureFinished(Error.DEVICE_NOT_CONNECTED, "Terminal not connected");
            return;
        }
        listener.onConfigureUpdate(Update.CONFIGURATION_UPDATE);
        if (firmwareUpdate && !latestFirmwareVersion.equals(terminal.firmwareVersion)) {
            listener.onConfigureUpdate(Update.FIRMWARE_UPDATE);
            terminal.firmwareVersion = latestFirmwareVersion;
        }
        listener.onConfigureFinished(null, "Terminal configured, firmware " + terminal.firmwareVersion);
    }
}
