/*
 * Robolectric tests that drive the Aadhaar payment screen against the local backend set up by
 * BackendTestBase. They pick a bank, type or scan a number, and play the RD service app by
 * answering its INFO and CAPTURE intents with canned XML. Then they check the payload the backend
 * received and what the host's listener got. The private helpers build on each other in the order
 * a user goes (aadhaarScreen, proceed, capture, readyDevice), each waiting on the main looper
 * until the next screen or intent appears.
 */
package com.lannonex.logisticsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.lannonex.logisticsdk.Mswipe.MswipeCardSaleActivity;
import com.lannonex.logisticsdk.cbm.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AadhaarTest extends BackendTestBase {
    /**
     * Device description the RD service returns; each of its six attributes must reach the payment
     * payload unchanged, as the first test checks.
     */
    private static final String DEVICE_INFO = "<DeviceInfo dpId=\"MANTRA.MSIPL\" rdsId=\"MANTRA.WIN.001\" rdsVer=\"1.0.4\" "
            + "dc=\"dc-77\" mi=\"MFS100\" mc=\"MIIE-cert\"><additional_info/></DeviceInfo>";
    /**
     * Capture answer whose Skey, Hmac and Data texts must pass through untouched as sessionKey,
     * hmac and pidData.
     */
    private static final String PID_DATA = "<PidData><Resp errCode=\"0\" errInfo=\"Success\" fCount=\"1\"/>"
            + "<Skey ci=\"20291231\">c2Vzc2lvbmtleQ==</Skey><Hmac>aG1hYw==</Hmac><Data type=\"X\">cGlkYmxvY2s=</Data></PidData>";

    private FragmentActivity aadhaarScreen() throws Exception {
        // The banks go in before signing in, and the payment map asks for the Aadhaar type
        // directly.
        signInWithBanks();
        Map<String, Object> map = payment(AWB);
        map.put("PaymentType", "Aadhaar");
        FragmentActivity activity = startDialog(MswipeCardSaleActivity.class, map);
        waitFor(() -> shown(activity) instanceof AadhaarProcessing);
        return activity;
    }

    private void signInWithBanks() throws Exception {
        merchant.banks.put(new JSONObject().put("bankName", "State Bank").put("bankIIN", "607094"))
                .put(new JSONObject().put("bankName", "Canara Bank").put("bankIIN", "607280"));
        signIn();
    }

    private void chooseBank(FragmentActivity activity, int position) {
        // Clicking the bank field opens an alert dialog; its list is found by searching the
        // dialog's views, and the click goes to that position. The list order is not the order the
        // banks were added: position 0 shows Canara Bank, and position 1 sends State Bank's
        // 607094.
        shown(activity).getView().findViewById(R.id.listOfBanks).performClick();
        bankList(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).performItemClick(null, position, position);
    }

    private ListView bankList(View view) {
        // Depth-first search for the first ListView backed by a CustomAlertAdapter; a view that is
        // not a ViewGroup ends the loop at once, and null means none was found.
        if (view instanceof ListView && ((ListView) view).getAdapter() instanceof CustomAlertAdapter) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = bankList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void type(FragmentActivity activity, String digits) {
        EditText uid = shown(activity).getView().findViewById(R.id.uidId);
        // Digits go in one at a time, as typing does, so the field's reaction to each edit runs;
        // twelve digits then read 1234-1234-1234.
        for (char digit : digits.toCharArray()) {
            uid.append(String.valueOf(digit));
        }
    }

    private ShadowActivity.IntentForResult started(FragmentActivity activity, String action) throws Exception {
        // A one-element array, because the lambda cannot assign a local;
        // getNextStartedActivityForResult removes each intent it returns, so intents with other
        // actions seen while waiting are dropped.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && action.equals(next[0].intent.getAction()));
        return next[0];
    }

    private void installRdService() {
        ResolveInfo rdService = new ResolveInfo();
        rdService.activityInfo = new ActivityInfo();
        rdService.activityInfo.packageName = "com.mantra.rdservice";
        rdService.activityInfo.name = "RDServiceActivity";
        // Registers an activity for the INFO action so the package manager resolves an RD service;
        // without it, the capture button shows "RD Service not installed".
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent("in.gov.uidai.rdservice.fp.INFO"), rdService);
    }

    /** Picks a bank, types the number and proceeds to the capture screen. */
    private void proceed(FragmentActivity activity) throws Exception {
        chooseBank(activity, 1);
        type(activity, "123412341234");
        assertEquals("1234-1234-1234", ((EditText) shown(activity).getView().findViewById(R.id.uidId)).getText().toString());
        shown(activity).getView().findViewById(R.id.buttonProceed).performClick();
        waitFor(() -> shown(activity) instanceof CaptureActivity);
    }

    private ShadowActivity.IntentForResult tapCapture(FragmentActivity activity) throws Exception {
        shown(activity).getView().findViewById(R.id.btnCapture).performClick();
        // The first thing a capture click asks for is the device and service info, not the capture
        // itself.
        return started(activity, "in.gov.uidai.rdservice.fp.INFO");
    }

    /** Proceeds, and asks the RD service app for its device info. */
    private ShadowActivity.IntentForResult capture(FragmentActivity activity) throws Exception {
        installRdService();
        proceed(activity);
        // 150.50 is the order's 150.5 from BackendTestBase, shown with two decimals.
        assertEquals("150.50", ((TextView) shown(activity).getView().findViewById(R.id.aadharamt)).getText().toString());
        return tapCapture(activity);
    }

    /** The device is ready, so the capture is asked for. */
    private ShadowActivity.IntentForResult readyDevice(FragmentActivity activity) throws Exception {
        // Answering INFO with a READY status and the device XML lets the screen go on to send the
        // CAPTURE intent.
        shadowOf(activity).receiveResult(capture(activity).intent, Activity.RESULT_OK, new Intent()
                .putExtra("DEVICE_INFO", DEVICE_INFO).putExtra("RD_SERVICE_INFO", "<RDService status=\"READY\" info=\"Mantra\"/>"));
        return started(activity, "in.gov.uidai.rdservice.fp.CAPTURE");
    }

    @Test
    public void aReadyDeviceAndACaptureEndInPayment() throws Exception {
        FragmentActivity activity = aadhaarScreen();
        ShadowActivity.IntentForResult capture = readyDevice(activity);
        assertTrue(capture.intent.getStringExtra("PID_OPTIONS").contains("<PidOptions"));
        // A base address without the trailing slash, as the other addresses take it
        Settings.getSettings().setBaseAddress(backend.baseAddress().replaceAll("/$", ""));
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", PID_DATA));
        // The listener's first answer marks the end of the payment request.
        waitFor(() -> !statuses.isEmpty());

        JSONObject sent = backend.lastPayloads.get("/merapp/secure/aadhaarPayment");
        assertEquals("123412341234", sent.getString("uID"));
        assertEquals("607094", sent.getString("bankiin"));
        assertEquals("cGlkYmxvY2s=", sent.getString("pidData"));
        assertEquals("c2Vzc2lvbmtleQ==", sent.getString("sessionKey"));
        assertEquals("aG1hYw==", sent.getString("hmac"));
        assertEquals("MANTRA.MSIPL", sent.getString("dpId"));
        assertEquals("MANTRA.WIN.001", sent.getString("rdsId"));
        assertEquals("1.0.4", sent.getString("rdsVer"));
        assertEquals("dc-77", sent.getString("dc"));
        assertEquals("MFS100", sent.getString("mi"));
        assertEquals("MIIE-cert", sent.getString("mc"));
        // -1 with returnCode "0" is how a paid order reaches the listener, and the backend marks
        // the order Paid.
        assertEquals(-1, (int) statuses.get(0));
        assertEquals("0", responses.get(0).get("returnCode"));
        assertEquals(order.paymentID, responses.get(0).get("paymentID"));
        assertEquals("Paid", order.status);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeviceThatIsNotReadySaysSo() throws Exception {
        FragmentActivity activity = aadhaarScreen();
        shadowOf(activity).receiveResult(capture(activity).intent, Activity.RESULT_OK, new Intent()
                .putExtra("DEVICE_INFO", DEVICE_INFO).putExtra("RD_SERVICE_INFO", "<RDService status=\"NOTREADY\" info=\"Mantra\"/>"));
        // Idling runs the work posted by the result, so the message is set before it is read; a
        // device that is not ready gets no listener answer.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Device not Ready", ((TextView) shown(activity).getView().findViewById(R.id.txtResponse)).getText().toString());
        assertTrue(statuses.isEmpty());
    }

    @Test
    public void aRefusedPaymentIsReportedAsFour() throws Exception {
        FragmentActivity activity = aadhaarScreen();
        ShadowActivity.IntentForResult capture = readyDevice(activity);
        // Without the order, the backend refuses the payment with "Order not found", which reaches
        // the listener as status 4 and still closes the screen.
        backend.orders.remove(AWB);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", PID_DATA));
        waitFor(() -> !statuses.isEmpty());
        assertEquals(List.of(4), statuses);
        assertEquals("Order not found", responses.get(0).get("message"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aHostsPaymentScreenKeepsCaptureOpenWithoutAnRdServiceOrAfterItsCancel() throws Exception {
        signInWithBanks();
        // The host starts PaymentOptionIntent itself with the AWB, device and merchant extras.
        Intent start = new Intent(context, PaymentOptionIntent.class).putExtra("awbNumber", AWB).putExtra("deviceID", "1234")
                .putExtra("MerchantId", "M100");
        FragmentActivity activity = Robolectric.buildActivity(PaymentOptionIntent.class, start).setup().get();
        waitFor(() -> shown(activity) instanceof PaymentOptionsFragment
                && ((ListView) shown(activity).getView().findViewById(R.id.optionList)).getAdapter() != null);
        // The MerchantId extra reaches the options fragment as merchantId; item 4, clicked next,
        // is Aadhaar, the fifth of the merchant's options.
        assertEquals("M100", shown(activity).getArguments().getString("merchantId"));
        ((ListView) shown(activity).getView().findViewById(R.id.optionList)).performItemClick(null, 4, 4);
        waitFor(() -> shown(activity) instanceof AadhaarProcessing);
        proceed(activity);
        View button = shown(activity).getView().findViewById(R.id.btnCapture);
        button.performClick();
        assertEquals("RD Service not installed", ((TextView) shown(activity).getView().findViewById(R.id.txtResponse)).getText().toString());
        // A missing service is reported without disabling the capture button.
        assertTrue(button.isEnabled());

        installRdService();
        // A cancelled INFO request likewise leaves the button enabled and sends nothing to the
        // listener.
        shadowOf(activity).receiveResult(tapCapture(activity).intent, Activity.RESULT_CANCELED, null);
        assertTrue(button.isEnabled());
        assertTrue(statuses.isEmpty());
    }

    @Test
    public void anAmountKeepsItsPaiseAndItsDecimalPointInAnyLocale() throws Exception {
        // A German default locale writes a decimal comma, yet the amount must still show a point
        // and both decimals; stopBackend restores the locale.
        Locale.setDefault(Locale.GERMANY);
        order = backend.addOrder(AWB, 300000.07, "9876543210");
        FragmentActivity activity = aadhaarScreen();
        assertEquals("300000.07", ((TextView) shown(activity).getView().findViewById(R.id.aadharamt)).getText().toString());
    }

    @Test
    public void proceedNeedsABankAndTwelveDigits() throws Exception {
        FragmentActivity activity = aadhaarScreen();
        // The checks run in order: a bank first, then a non-empty number, then twelve digits, each
        // refusal shown as a toast.
        shown(activity).getView().findViewById(R.id.buttonProceed).performClick();
        assertEquals("Select Your Bank ", ShadowToast.getTextOfLatestToast());
        chooseBank(activity, 0);
        assertEquals("Canara Bank", ((TextView) shown(activity).getView().findViewById(R.id.listOfBanks)).getText().toString());
        shown(activity).getView().findViewById(R.id.buttonProceed).performClick();
        assertEquals("Enter or Scan Aadhaar Number ", ShadowToast.getTextOfLatestToast());
        // Eleven digits only, which fails the length check.
        type(activity, "12341234123");
        shown(activity).getView().findViewById(R.id.buttonProceed).performClick();
        assertEquals("Enter valid Aadhaar No.", ShadowToast.getTextOfLatestToast());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the three refusals, the Aadhaar screen is still the one shown.
        assertTrue(shown(activity) instanceof AadhaarProcessing);
    }

    @Test
    public void aScannedCardFillsTheNumberAndName() throws Exception {
        FragmentActivity activity = aadhaarScreen();
        // The camera permission is granted first, so the camera click starts the scanner for a
        // result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shown(activity).getView().findViewById(R.id.camera).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        AadharCardScanner scanner = Robolectric.buildActivity(AadharCardScanner.class, scan).setup().get();
        ByteArrayOutputStream printed = printed();
        // A QR text with uid and name attributes fills the number field (dashed, with a trailing
        // dash), and the uid must not be printed to the console.
        scan(scanner, "<PrintLetterBarcodeData uid=\"567856785678\" name=\"Asha Rao\" gender=\"F\" yob=\"1990\"/>",
                BarcodeFormat.QR_CODE);
        assertTrue(scanner.isFinishing());
        assertEquals("5678-5678-5678-", ((EditText) shown(activity).getView().findViewById(R.id.uidId)).getText().toString());
        assertFalse(printed.toString().contains("567856785678"));
        chooseBank(activity, 1);
        shown(activity).getView().findViewById(R.id.buttonProceed).performClick();
        waitFor(() -> shown(activity) instanceof CaptureActivity);
        // The scanned name and the undashed uid are passed on as the capture screen's Name and Uid
        // arguments.
        assertEquals("Asha Rao", shown(activity).getArguments().getString("Name"));
        assertEquals("567856785678", shown(activity).getArguments().getString("Uid"));
    }

    @Test
    public void aTextWithoutUidAndNameRestartsTheScanner() {
        AadharCardScanner scanner = Robolectric.buildActivity(AadharCardScanner.class).setup().get();
        // A text without uid and name finishes the scanner and starts a new AadharCardScanner in
        // its place.
        scan(scanner, "https://example.org/not-a-card", BarcodeFormat.QR_CODE);
        assertTrue(scanner.isFinishing());
        assertEquals(AadharCardScanner.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
    }
}
