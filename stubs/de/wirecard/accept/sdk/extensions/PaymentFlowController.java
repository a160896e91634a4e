/*
 * Stand-in for the Wirecard Accept SDK (de.wirecard.accept), which no package registry here
 * serves. The terminal and its card-processing service are not rebuilt: this keeps the session,
 * the payment in progress and the terminal's payment list in memory, and the terminal answers what
 * its caller set.
 */
package de.wirecard.accept.sdk.extensions;

import de.wirecard.accept.sdk.model.Payment;

import java.util.Currency;
import java.util.List;

public interface PaymentFlowController {

    enum Update {
        ONLINE_DATA_PROCESSING, RESTARTING, WAITING_FOR_CARD_REMOVE, WAITING_FOR_SIGNATURE_CONFIRMATION,
        EMV_CONFIGURATION_LOAD, UNKNOWN, LOADING, FIRMWARE_UPDATE, CONFIGURATION_UPDATE,
        COMMUNICATION_LAYER_ENABLING, WAITING_FOR_AMOUNT_CONFIRMATION, TRANSACTION_UPDATE, TERMINATING,
        WAITING_FOR_PINT_ENTRY, DATA_PROCESSING, WAITING_FOR_INSERT_SWIPE_OR_TAP, WRONG_SWIPE,
        WAITING_FOR_INSERT, WAITING_FOR_SWIPE, WAITING_FOR_INSERT_OR_SWIPE
    }

    enum Error { PAYMENT_DECLINED, DEVICE_NOT_CONNECTED, NOT_LOGGED_IN }

    enum DiscoveryError { }

    class SignatureRequest {
    }

    class SignatureConfirmationRequest {
    }

    interface PaymentFlowDelegate {
        void onPaymentFlowUpdate(Update update);

        void onPaymentFlowError(Error error, String technicalDetails);

        void onPaymentSuccessful(Payment payment, String message);

        void onSignatureRequested(SignatureRequest signatureRequest);

        void onSignatureConfirmationRequested(SignatureConfirmationRequest signatureConfirmationRequest);
    }

    interface SelectDeviceDelegate {
        void onDeviceSelected(Device device);
    }

    interface SpireDiscoverDelegate {
        void onDiscoveryError(DiscoveryError discoveryError, String details);

        void onDiscoveredDevices(List<Device> devices, SelectDeviceDelegate selectDeviceDelegate);
    }

    interface FirmwareUpdateListener {
        void onFirmwareUpdateAvailable();

        void onFirmwareUpdateNotNeeded();

        void onConfigureError(Error error, String errorDetails);
    }

    /** Progress and end of a terminal configuration or firmware update. */
    interface ConfigureListener {
        void onConfigureUpdate(Update update);

        void onConfigureFinished(Error error, String details);
    }

    void startPaymentFlow(Device device, long amountUnits, Currency currency, PaymentFlowDelegate delegate);

    void cancelPaymentFlow();
}
