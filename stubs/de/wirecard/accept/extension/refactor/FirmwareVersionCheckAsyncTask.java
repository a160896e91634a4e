/*
 * Stand-in for the Wirecard Accept SDK (de.wirecard.accept), which no package registry here
 * serves. The terminal and its card-processing service are not rebuilt: this keeps the session,
 * the payment in progress and the terminal's payment list in memory, and the terminal answers what
 * its caller set.
 */
package de.wirecard.accept.extension.refactor;

import android.os.AsyncTask;

import de.wirecard.accept.sdk.extensions.Device;
import de.wirecard.accept.sdk.extensions.PaymentFlowController;

/** Compares the terminal's firmware with the newest one offered. */
public class FirmwareVersionCheckAsyncTask extends AsyncTask<Void, Void, Device> {
    private final Device device;
    private final PaymentFlowController.FirmwareUpdateListener listener;

    public FirmwareVersionCheckAsyncTask(Device device, PaymentFlowController.FirmwareUpdateListener listener) {
        this.device = device;
        this.listener = listener;
    }

    @Override
    protected Device doInBackground(Void... params) {
        return AcceptThyronPaymentFlowController.paired(device);
    }

    @Override
    protected void onPostExecute(Device terminal) {
        if (terminal == null) {
            listener.onConfigureError(PaymentFlowController.Error.DEVICE_NOT_CONNECTED, "Terminal not connected");
        } else if (AcceptThyronPaymentFlowController.latestFirmwareVersion.equals(terminal.firmwareVersion)) {
            listener.onFirmwareUpdateNotNeeded();
        } else {
            listener.onFirmwareUpdateAvailable();
        }
    }
}
