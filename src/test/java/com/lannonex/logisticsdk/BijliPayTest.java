/*
 * Robolectric tests of the card payment with the BijliPay terminal through the Wirecard accept
 * classes, whose static state each test resets first. cardScreen signs in, picks BIJLIPAY as the
 * POS and opens the Card screen, which registers the transaction with the backend; initiate then
 * starts the terminal's payment and waits for the listener. Tests vary the paired devices, the
 * controller's next error, a payment left open and the firmware version. They check the listener,
 * the backend's payloads, the order and the stored markers.
 */
package com.lannonex.logisticsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lannonex.logisticsdk.BijliPay.ConfigurationAndFirmwareUpdateActivity;
import com.lannonex.logisticsdk.Mswipe.MswipeCardSaleActivity;

import de.wirecard.accept.extension.refactor.AcceptThyronPaymentFlowController;
import de.wirecard.accept.sdk.AcceptSDK;
import de.wirecard.accept.sdk.extensions.Device;
import de.wirecard.accept.sdk.extensions.PaymentFlowController;
import de.wirecard.accept.sdk.model.Payment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BijliPayTest extends BackendTestBase {
    /**
     * Its display name carries the serial; the backend receives only the part after the dash,
     * SN12345.
     */
    private final Device terminal = new Device("Thyron-SN12345", "1.0");

    @Before
    public void pairTerminal() {
        // The SDK's payments, paired devices, next error and firmware version are static, so they
        // are reset before each test to keep tests independent.
        AcceptSDK.logout();
        AcceptSDK.payments.clear();
        AcceptThyronPaymentFlowController.pairedDevices.clear();
        AcceptThyronPaymentFlowController.pairedDevices.add(terminal);
        AcceptThyronPaymentFlowController.nextError = null;
        AcceptThyronPaymentFlowController.latestFirmwareVersion = "1.0";
    }

    private FragmentActivity cardScreen() throws Exception {
        signIn();
        LannoNexSdk.setPosPref(context, LannoNexSdk.BIJLIPAY);
        Map<String, Object> map = payment(AWB);
        map.put("PaymentType", "Card");
        FragmentActivity activity = startDialog(MswipeCardSaleActivity.class, map);
        // && binds tighter than ||, so the wait ends on a listener answer (as when no terminal is
        // paired) or on the terminal fragment with its firmware button shown.
        waitFor(() -> !statuses.isEmpty() || shown(activity) instanceof BiljliPayFragment
                && shown(activity).getView().findViewById(R.id.firmwareupdateId).getVisibility() == View.VISIBLE);
        return activity;
    }

    private void initiate(FragmentActivity activity) throws Exception {
        // The transaction is already registered with the backend before the initiate button is
        // pressed.
        assertEquals("SN12345", backend.lastPayloads.get("/merapp/secure/cardPresentTxn").getString("deviceSrNo"));
        shown(activity).getView().findViewById(R.id.initransId).performClick();
        waitFor(() -> !statuses.isEmpty());
    }

    @Test
    public void anApprovedPaymentIsReportedAndClearsTheMarkers() throws Exception {
        ByteArrayOutputStream printed = printed();
        FragmentActivity activity = cardScreen();
        // Nothing printed while opening the screen may contain userPassword.
        assertFalse(printed.toString().contains("userPassword"));
        initiate(activity);
        assertEquals(-1, (int) statuses.get(0));
        assertEquals("0", responses.get(0).get("returnCode"));
        assertEquals("Paid", order.status);
        // The terminal's approval is sent on with response code 0000, and both markers of a
        // running payment are removed.
        assertEquals("0000", backend.lastPayloads.get("/merapp/secure/cardPresentTxnResp").getString("responseCode"));
        assertNull(prefs().getString("InProgress", null));
        assertNull(prefs().getString("TransState", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anApprovalTheBackendRefusesIsAnsweredOnceFromTheOrdersStatus() throws Exception {
        FragmentActivity activity = cardScreen();
        // The order turns Paid before the terminal approves, so the backend refuses the approval
        // report and the single answer comes from the order's status.
        paidMeanwhile();
        initiate(activity);
        assertAnsweredOnceAsPaid();
    }

    @Test
    public void aFlowErrorReportsTheTerminalsCode() throws Exception {
        AcceptThyronPaymentFlowController.nextError = PaymentFlowController.Error.PAYMENT_DECLINED;
        AcceptThyronPaymentFlowController.nextErrorDetails = "05 - Declined";
        // Error details "05 - Declined" are split at the dash: 05 becomes the returnCode, and "
        // Declined", with its leading space, becomes the additionalInfo.
        initiate(cardScreen());
        // Status -1 is still reported while the order stays Pending.
        assertEquals(-1, (int) statuses.get(0));
        assertEquals("05", responses.get(0).get("returnCode"));
        assertEquals(" Declined", responses.get(0).get("additionalInfo"));
        assertEquals("Pending", order.status);
    }

    @Test
    public void aPaymentLeftOpenByAnEarlierRunIsReversed() throws Exception {
        // 15050 equals the order's 150.5 times 100; with InProgress and TransState marking an
        // unfinished payment for the AWB, opening the screen reverses it, clears both markers and
        // shows a dialog without answering the listener.
        Payment open = new Payment("OLD1", 15050, "************4242", Payment.Status.APPROVED);
        AcceptSDK.payments.add(open);
        prefs().edit().putString("InProgress", AWB).putString("TransState", "NEW").commit();
        cardScreen();
        waitFor(() -> open.getStatus() == Payment.Status.REVERSED && ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(Payment.Status.REVERSED, open.getStatus());
        assertNull(prefs().getString("InProgress", null));
        assertNull(prefs().getString("TransState", null));
        assertTrue(statuses.isEmpty());
    }

    @Test
    public void noPairedTerminalReportsFour() throws Exception {
        // With no paired terminal, the screen answers 4 at once, shows the settings toast and
        // closes.
        AcceptThyronPaymentFlowController.pairedDevices.clear();
        FragmentActivity activity = cardScreen();
        assertEquals(4, (int) statuses.get(0));
        assertEquals("Settings: list of bounded devices empty, please pair terminal before.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theConfigurationScreenUpdatesTheTerminalsFirmware() throws Exception {
        // Firmware newer than the terminal's 1.0; the firmware button starts the configuration
        // screen for a result, with the paired device as selected_device.
        AcceptThyronPaymentFlowController.latestFirmwareVersion = "2.0";
        FragmentActivity activity = cardScreen();
        View firmware = shown(activity).getView().findViewById(R.id.firmwareupdateId);
        firmware.performClick();
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // The loop skips other intents started for a result until the configuration screen's
        // intent appears.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && next[0].intent.getComponent().getClassName().equals(ConfigurationAndFirmwareUpdateActivity.class.getName()));
        ShadowActivity.IntentForResult started = next[0];
        assertEquals("Thyron-SN12345", ((Device) started.intent.getSerializableExtra("selected_device")).displayName);
        ConfigurationAndFirmwareUpdateActivity configuration =
                Robolectric.buildActivity(ConfigurationAndFirmwareUpdateActivity.class, started.intent).setup().get();
        // The configuration screen's own result code and intent are fed back to the card screen,
        // which then shows the configured firmware.
        shadowOf(activity).receiveResult(started.intent, shadowOf(configuration).getResultCode(), shadowOf(configuration).getResultIntent());
        assertEquals("Terminal configured, firmware 2.0",
                ((TextView) shown(activity).getView().findViewById(R.id.status)).getText().toString());
    }
}
