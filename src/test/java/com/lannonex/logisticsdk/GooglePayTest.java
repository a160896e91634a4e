/*
 * Exercises the Google Pay path of the card sale screen. googlePayScreen opens it straight on the
 * GooglePay fragment, collect types a mobile number and presses proceed, collectPending waits for
 * the screen's pending message, and verify presses the status check and waits for a reported
 * status. Between collect and verify the tests change the backend's order, so the check reads
 * whatever status the backend holds by then. Other tests cover timed expiry driven by the main
 * looper's clock, a refused charge, an already paid order, an unreachable backend and a short
 * number.
 */
package com.lannonex.logisticsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lannonex.logisticsdk.Mswipe.MswipeCardSaleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest extends BackendTestBase {

    private FragmentActivity googlePayScreen() throws Exception {
        signIn();
        Map<String, Object> map = payment(AWB);
        map.put("PaymentType", "GooglePay");
        FragmentActivity activity = startDialog(MswipeCardSaleActivity.class, map);
        // Proceed turns visible only once the fragment is ready, so waiting for it keeps collect
        // from clicking too early.
        waitFor(() -> shown(activity) instanceof GooglePayFragment
                && shown(activity).getView().findViewById(R.id.buttonProceed).getVisibility() == View.VISIBLE);
        return activity;
    }

    private void collect(FragmentActivity activity, String mobile) throws Exception {
        ((EditText) shown(activity).getView().findViewById(R.id.mobileNumberId)).setText(mobile);
        shown(activity).getView().findViewById(R.id.buttonProceed).performClick();
    }

    /** Sends a collect request that the backend takes, and waits for the screen to show it. */
    private void collectPending(FragmentActivity activity) throws Exception {
        collect(activity, "9999988888");
        // txtmsg turning visible is the screen's sign that the backend accepted the collect
        // request.
        waitFor(() -> shown(activity).getView().findViewById(R.id.txtmsg).getVisibility() == View.VISIBLE);
    }

    private void verify(FragmentActivity activity) throws Exception {
        shown(activity).getView().findViewById(R.id.checkStatusUpiQr).performClick();
        // The status check runs asynchronously, and the first entry in statuses marks its end.
        waitFor(() -> !statuses.isEmpty());
    }

    @Test
    public void aPaidCollectRequestReportsSuccess() throws Exception {
        order.charges = 2.5;
        FragmentActivity activity = googlePayScreen();
        View view = shown(activity).getView();
        assertEquals("2.50", ((TextView) view.findViewById(R.id.servicechargeamt)).getText().toString());
        // 153.00 is the order amount with the 2.50 charge added.
        assertEquals("153.00", ((TextView) view.findViewById(R.id.aadhaartotalamt)).getText().toString());
        collectPending(activity);
        // These are set after the collect request and before verify, so only the status check sees
        // the order as paid. PAY7 is then reported back as the payment ID.
        order.status = "Paid";
        order.paymentID = "PAY7";
        verify(activity);
        // The number typed on the screen must reach the googlepayment payload unchanged.
        assertEquals("9999988888", backend.lastPayloads.get("/api/merapp/secure/googlepayment").getString("googlepayMbNo"));
        assertEquals(-1, (int) statuses.get(0));
        // "Successfull" is spelled the way the screen reports it.
        assertEquals("Transaction Successfull", responses.get(0).get("description"));
        assertEquals("PAY7", responses.get(0).get("paymentID"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRejectedCollectRequestReportsTheRejection() throws Exception {
        FragmentActivity activity = googlePayScreen();
        assertEquals(View.INVISIBLE, shown(activity).getView().findViewById(R.id.serviceRowId).getVisibility());
        collectPending(activity);
        order.status = "Rejected";
        verify(activity);
        assertEquals(-1, (int) statuses.get(0));
        assertEquals("Transaction Rejected", responses.get(0).get("description"));
    }

    @Test
    public void aScreenThatIsGoneNeitherChecksNorReports() throws Exception {
        // With the expiry at "0" minutes, advancing the clock is enough to reach the expiry
        // handling, as the popup test below also shows.
        backend.googlePayExpiryMinutes = "0";
        FragmentActivity activity = googlePayScreen();
        collectPending(activity);
        // Removing the fragment leaves the activity up but the screen gone. Its timed work must
        // then neither post a status check nor report anything, even though the order is now Paid.
        activity.getSupportFragmentManager().beginTransaction().remove(shown(activity)).commitNow();
        order.status = "Paid";
        // Moves the main looper's clock on 31 seconds, so delayed tasks posted by the screen run
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        settle();
        assertFalse(backend.lastPayloads.containsKey("/api/merapp/secure/statuscheck"));
        assertTrue(statuses.isEmpty());
    }

    /** The alert dialogs shown so far, other than the progress dialog of a request. */
    private List<AlertDialog> popups() {
        // ProgressDialog is itself an AlertDialog, so it has to be filtered out by type.
        // getShownDialogs keeps every dialog shown during the test, so this list only grows.
        return ShadowAlertDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog))
                .map(d -> (AlertDialog) d).collect(Collectors.toList());
    }

    @Test
    public void anExpiredRequestStillPendingShowsThePopupWhoseOkReportsZero() throws Exception {
        backend.googlePayExpiryMinutes = "0";
        FragmentActivity activity = googlePayScreen();
        collectPending(activity);
        // The same 31 seconds as above, but this time the fragment is still shown and the order
        // still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitFor(() -> !popups().isEmpty());
        settle();
        // Counting after settle proves that only one popup is raised, not one per timer tick.
        assertEquals(1, popups().size());
        AlertDialog popup = popups().get(0);
        assertEquals("The payment request has been expired please initiate transaction.", shadowOf(popup).getMessage());
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's handling is posted to the looper, so the looper is idled before statuses is
        // read. OK reports a lone 0 and finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(0), statuses);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCollectRequestForAPaidOrderReportsTheRefusal() throws Exception {
        FragmentActivity activity = googlePayScreen();
        // The order is Paid before any collect request, so the backend refuses it. Its body,
        // carrying R1001, is passed on as respBody with status -1.
        order.status = "Paid";
        collect(activity, "9999988888");
        waitFor(() -> !statuses.isEmpty());
        assertEquals(-1, (int) statuses.get(0));
        assertTrue(responses.get(0).get("respBody").contains("R1001"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aShortMobileNumberSendsNothing() throws Exception {
        FragmentActivity activity = googlePayScreen();
        // Five digits is too short, so the screen shows only a toast and nothing reaches the
        // backend.
        collect(activity, "98765");
        assertEquals("Please enter valid mobile number", ShadowToast.getTextOfLatestToast());
        assertFalse(backend.lastPayloads.containsKey("/api/merapp/secure/googlepayment"));
    }

    @Test
    public void aRefusedServiceChargeReportsFour() throws Exception {
        signIn();
        FragmentActivity activity = startDialog(MswipeCardSaleActivity.class, payment(AWB));
        waitFor(() -> shown(activity) instanceof PaymentOptionsFragment
                && ((ListView) shown(activity).getView().findViewById(R.id.optionList)).getAdapter() != null);
        // The order is removed from the backend after the options have loaded. Picking the option
        // at position 2 then makes the service charge request fail, which is reported as 4.
        backend.orders.remove(AWB);
        ((ListView) shown(activity).getView().findViewById(R.id.optionList)).performItemClick(null, 2, 2);
        waitFor(() -> !statuses.isEmpty());
        assertEquals(4, (int) statuses.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedCollectRequestReportsThree() throws Exception {
        FragmentActivity activity = googlePayScreen();
        // Nothing listens on port 1 of the loopback address, so the collect request fails at
        // connection and status 3 is reported.
        Settings.getSettings().setBaseAddress("http://127.0.0.1:1/");
        collect(activity, "9999988888");
        waitFor(() -> !statuses.isEmpty());
        assertEquals(3, (int) statuses.get(0));
        assertTrue(activity.isFinishing());
    }
}
