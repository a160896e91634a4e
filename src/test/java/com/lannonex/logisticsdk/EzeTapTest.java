/*
 * Drives the card sale screen with the EzeTap terminal preference under Robolectric, with the test
 * playing the terminal app. cardScreen signs in and opens the screen straight on Card. sale
 * presses initiate and answers the resulting CARD_TRANSACTION request with a result code and a
 * JSON "response" extra. The tests then check the statuses and responses kept by BackendTestBase,
 * the payload posted to the card response endpoint and the order's status. nextTerminalRequest
 * reads the activity's queue of intents started for a result, so every call uses up the intents it
 * passes over.
 */
package com.lannonex.logisticsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lannonex.logisticsdk.Mswipe.MswipeCardSaleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EzeTapTest extends BackendTestBase {

    /**
     * PaymentType "Card" takes the screen past the options list. The method returns only once the
     * screen has asked the terminal app to prepare the device, and that wait also removes the
     * PREPARE_DEVICE request from the queue, so sale meets CARD_TRANSACTION next.
     */
    private FragmentActivity cardScreen() throws Exception {
        signIn();
        LannoNexSdk.setPosPref(context, LannoNexSdk.EZETAP);
        Map<String, Object> map = payment(AWB);
        map.put("PaymentType", "Card");
        FragmentActivity activity = startDialog(MswipeCardSaleActivity.class, map);
        waitFor(() -> nextTerminalRequest(activity, "com.eze.api.PREPARE_DEVICE") != null);
        return activity;
    }

    private String text(FragmentActivity activity, int id) {
        return ((TextView) shown(activity).getView().findViewById(id)).getText().toString();
    }

    /**
     * Pops intents until one has the wanted action, dropping any with other actions on the way. It
     * returns null when the queue runs dry, which lets waitFor poll it.
     */
    private ShadowActivity.IntentForResult nextTerminalRequest(FragmentActivity activity, String action) {
        ShadowActivity.IntentForResult request;
        while ((request = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (action.equals(request.intent.getAction())) {
                return request;
            }
        }
        return null;
    }

    /** Initiate, then the terminal app answers the SALE as a real terminal would. */
    private void sale(FragmentActivity activity, int resultCode, String response) throws Exception {
        shown(activity).getView().findViewById(R.id.msinitransId).performClick();
        ShadowActivity.IntentForResult sale = nextTerminalRequest(activity, "com.eze.api.CARD_TRANSACTION");
        // The result below is delivered against this request code, so the screen must have used
        // 10006 for the sale.
        assertEquals(10006, sale.requestCode);
        // Hands back the terminal app's answer: the given result code, with the JSON under the
        // "response" extra.
        shadowOf(activity).receiveResult(sale.intent, resultCode, new Intent().putExtra("response", response));
        // The result leads to a backend post before anything is reported, so this waits for the
        // first status.
        waitFor(() -> !statuses.isEmpty());
    }

    @Test
    public void anAuthorizedSaleIsRecordedAndReported() throws Exception {
        order.charges = 2.5;
        FragmentActivity activity = cardScreen();
        assertEquals(View.VISIBLE, shown(activity).getView().findViewById(R.id.msserviceRowId).getVisibility());
        // The service row shows only when the order carries a charge, here 2.50. The 153.00 total
        // has that charge added.
        assertEquals("2.50", text(activity, R.id.msservicechargeamt));
        assertEquals("153.00", text(activity, R.id.mstotalamt));
        sale(activity, Activity.RESULT_OK, "{\"result\":{\"txn\":{\"txnId\":\"T9\",\"status\":\"AUTHORIZED\","
                + "\"authCode\":\"A77\",\"rrNumber\":\"R55\",\"tid\":\"TID1\",\"txnDate\":\"1765843200000\"}}}");
        settle();
        assertEquals(1, statuses.size());
        // -1 is the status reported for a finished answer, here with returnCode "0" and the
        // order's paymentID.
        assertEquals(-1, (int) statuses.get(0));
        assertEquals("0", responses.get(0).get("returnCode"));
        assertEquals(order.paymentID, responses.get(0).get("paymentID"));
        assertEquals("Paid", order.status);
        // The authCode from the terminal's answer must reach the backend's card response payload.
        assertEquals("A77", backend.lastPayloads.get("/merapp/secure/cardPresentTxnResp").getString("authCode"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anApprovalTheBackendRefusesIsAnsweredOnceFromTheOrdersStatus() throws Exception {
        FragmentActivity activity = cardScreen();
        // paidMeanwhile and assertAnsweredOnceAsPaid come from BackendTestBase. MswipeTest uses
        // the same pair, so both terminals must handle this case alike.
        paidMeanwhile();
        sale(activity, Activity.RESULT_OK, "{\"result\":{\"txn\":{\"txnId\":\"T9\",\"status\":\"AUTHORIZED\"}}}");
        assertAnsweredOnceAsPaid();
    }

    @Test
    public void aFailedSaleIsPostedAsRejected() throws Exception {
        FragmentActivity activity = cardScreen();
        // With no charge the service row is INVISIBLE rather than GONE, so it keeps its space in
        // the layout.
        assertEquals(View.INVISIBLE, shown(activity).getView().findViewById(R.id.msserviceRowId).getVisibility());
        // RESULT_CANCELED with an error body is a failed sale. The screen posts response code 039
        // with "Transaction Rejected", still reports -1 with returnCode 039, and leaves the order
        // Pending.
        sale(activity, Activity.RESULT_CANCELED, "{\"status\":\"fail\",\"error\":{\"code\":\"EZE_01\",\"message\":\"Card declined\"}}");
        assertEquals("039", backend.lastPayloads.get("/merapp/secure/cardPresentTxnResp").getString("responseCode"));
        assertEquals("Transaction Rejected", backend.lastPayloads.get("/merapp/secure/cardPresentTxnResp").getString("responseDescription"));
        assertEquals(-1, (int) statuses.get(0));
        assertEquals("039", responses.get(0).get("returnCode"));
        assertEquals("Pending", order.status);
    }

    @Test
    public void aStaleSessionReportsSix() throws Exception {
        signIn();
        LannoNexSdk.setPosPref(context, LannoNexSdk.EZETAP);
        FragmentActivity activity = startDialog(MswipeCardSaleActivity.class, payment(AWB));
        waitFor(() -> shown(activity) instanceof PaymentOptionsFragment
                && ((ListView) shown(activity).getView().findViewById(R.id.optionList)).getAdapter() != null);
        // The token is spoiled only after the options have loaded. The click on position 3 then
        // reaches the backend with a stale session, which must report 6 and close the screen.
        merchant.token = "expired";
        ((ListView) shown(activity).getView().findViewById(R.id.optionList)).performItemClick(null, 3, 3);
        waitFor(() -> !statuses.isEmpty());
        assertEquals(6, (int) statuses.get(0));
        assertTrue(activity.isFinishing());
    }
}
