/*
 * Uses a bare TextView as its whole screen and reads the chosen Device and the firmware flag from
 * the launching intent. It hands both to AcceptThyronPaymentFlowController.configureDevice, whose
 * listener rewrites the text at each step and closes the activity when configuration ends.
 */
package com.lannonex.logisticsdk.BijliPay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import de.wirecard.accept.extension.refactor.AcceptThyronPaymentFlowController;
import de.wirecard.accept.sdk.extensions.Device;
import de.wirecard.accept.sdk.extensions.PaymentFlowController;

/**
 * Loads the terminal configuration onto the selected BijliPay terminal, and its newest firmware
 * when firmware_update_alowed_mode is true, showing each step; it finishes with RESULT_OK, or
 * RESULT_CANCELED on an error, and the outcome's text under "message".
 */
public class ConfigurationAndFirmwareUpdateActivity extends Activity {

    /**
     * The caller must still add the "selected_device" and "firmware_update_alowed_mode" extras.
     * Without the flag, the firmware step is off.
     */
    public static Intent intent(Context context) {
        return new Intent(context, ConfigurationAndFirmwareUpdateActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView status = new TextView(this);
        setContentView(status);
        Device device = (Device) getIntent().getSerializableExtra("selected_device");
        boolean firmwareUpdate = getIntent().getBooleanExtra("firmware_update_alowed_mode", false);
        new AcceptThyronPaymentFlowController().configureDevice(device, firmwareUpdate, new PaymentFlowController.ConfigureListener() {
            @Override
            public void onConfigureUpdate(PaymentFlowController.Update update) {
                // Every update other than FIRMWARE_UPDATE is shown as the configuration step.
                status.setText(update == PaymentFlowController.Update.FIRMWARE_UPDATE
                        ? "Installing firmware\u2026" : "Loading terminal configuration\u2026");
            }

            @Override
            public void onConfigureFinished(PaymentFlowController.Error error, String details) {
                status.setText(details);
                // A null error means success. In both cases the details text is returned under
                // "message" and stays on screen until the activity closes.
                setResult(error == null ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("message", details));
                finish();
            }
        });
    }
}
