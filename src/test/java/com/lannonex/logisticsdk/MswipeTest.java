/*
 * Runs card sales through the Mswipe WisePad path against a controller service the test can steer.
 * Before each test, static switches on the controller set whether a device is there, which card
 * sits in the slot and any decline code, and its binder is registered so the screen's bind
 * connects to it. cardScreen opens the options list, waits a second for the bind, picks position 3
 * and waits via ready. sell puts a card in the slot, presses initiate and waits for a status. The
 * tests check posted payloads, reported statuses and responses, the order's status and the text on
 * the status line.
 */
package com.lannonex.logisticsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lannonex.logisticsdk.Mswipe.MswipeCardSaleActivity;
import com.mswipetech.wisepad.sdk.data.CardData;
import com.mswipetech.wisepad.sdk.device.MSWisepadDeviceController;
import com.mswipetech.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MswipeTest extends BackendTestBase {

    @Before
    public void switchOnTheReader() {
        MSWisepadDeviceController.devicePresent = true;
        MSWisepadDeviceController.cardInSlot = null;
        MSWisepadDeviceController.declineCode = null;
        MSWisepadDeviceController.deviceInfo.put("serialNumber", "WP1234");
        // A real instance of the controller service is created and its onBind binder registered,
        // so the screen's bindService calls reach this instance.
        MSWisepadDeviceController reader = Robolectric.buildService(MSWisepadDeviceController.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, MSWisepadDeviceController.class), reader.onBind(null));
    }

    /** The DIALOG screen, its reader's service bound a second after it starts, then Card chosen. */
    private MswipeCardSaleActivity cardScreen() throws Exception {
        signIn();
        LannoNexSdk.setPosPref(context, LannoNexSdk.MSWIPE);
        MswipeCardSaleActivity activity = startDialog(MswipeCardSaleActivity.class, payment(AWB));
        waitFor(() -> shown(activity) instanceof PaymentOptionsFragment
                && ((ListView) shown(activity).getView().findViewById(R.id.optionList)).getAdapter() != null);
        // One second on the clock lets the delayed bind of the reader service happen before Card
        // is picked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ListView) shown(activity).getView().findViewById(R.id.optionList)).performItemClick(null, 3, 3);
        return ready(activity);
    }

    /** Waits for the card screen to have its credentials, or to have shown why it has none. */
    private MswipeCardSaleActivity ready(MswipeCardSaleActivity activity) throws Exception {
        waitFor(() -> shown(activity) instanceof MswipeFragment);
        // A second more for the fragment's own delayed setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With no device the initiate button may never show, so the wait also ends when
        // devicePresent is false. aReaderOutOfReachShowsNotConnected relies on this.
        waitFor(() -> !MSWisepadDeviceController.devicePresent
                || shown(activity).getView().findViewById(R.id.msinitransId).getVisibility() == View.VISIBLE);
        return activity;
    }

    private void sell(MswipeCardSaleActivity activity, CARDSCHEMERRESULTS card) throws Exception {
        // The card must be in the slot before initiate is pressed, because the controller reads it
        // then.
        MSWisepadDeviceController.cardInSlot = new CardData(card);
        shown(activity).getView().findViewById(R.id.msinitransId).performClick();
        waitFor(() -> !statuses.isEmpty());
        // Settling after the first status lets later work finish, so the tests can check that
        // nothing more was reported.
        settle();
    }

    private String status(MswipeCardSaleActivity activity) {
        return ((TextView) shown(activity).getView().findViewById(R.id.status)).getText().toString();
    }

    @Test
    public void aReadChipCardIsSoldOnceAndReported() throws Exception {
        MswipeCardSaleActivity activity = cardScreen();
        // The reader's serial WP1234 reaches the card present request, which shows the screen's
        // details came from the bound device.
        assertEquals("WP1234", backend.lastPayloads.get("/merapp/secure/cardPresentTxn").getString("deviceSrNo"));
        sell(activity, CARDSCHEMERRESULTS.ICC_CARD);
        assertEquals(List.of(-1), statuses);
        assertEquals("0", responses.get(0).get("returnCode"));
        assertEquals("Paid", order.status);
        // The backend gets "0000" while the host sees returnCode "0".
        assertEquals("0000", backend.lastPayloads.get("/merapp/secure/cardPresentTxnResp").getString("responseCode"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSwipedCardGoesOnlineAndIsReported() throws Exception {
        sell(cardScreen(), CARDSCHEMERRESULTS.MAG_CARD);
        assertEquals(List.of(-1), statuses);
        assertEquals("0", responses.get(0).get("returnCode"));
        assertEquals("Paid", order.status);
    }

    @Test
    public void fragmentModeGoesOnInTheCardSaleScreen() throws Exception {
        signIn();
        LannoNexSdk.setPosPref(context, LannoNexSdk.MSWIPE);
        Map<String, Object> map = payment(AWB);
        map.put("PaymentType", "Card");
        map.put("addlParam1", "A1");
        // In FRAGMENT mode, host turns the result of makePayment into a hosting activity. The card
        // sale screen is then started as a separate activity rather than shown as a dialog.
        FragmentActivity host = host(LannoNexSdk.makePayment(context, map, "FRAGMENT", listener));
        // A one-slot array, because the lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        // The started intent must carry the device ID and extra parameters such as addlParam1
        // unchanged.
        assertEquals("AND:1234", started[0].getStringExtra("deviceID"));
        assertEquals("A1", started[0].getStringExtra("addlParam1"));
        // Robolectric records the started intent without launching it, so the screen is built from
        // that intent and run through ready and sell like the dialog.
        sell(ready(Robolectric.buildActivity(MswipeCardSaleActivity.class, started[0]).setup().get()), CARDSCHEMERRESULTS.ICC_CARD);
        assertEquals(List.of(-1), statuses);
        assertEquals("Paid", order.status);
    }

    @Test
    public void anApprovalTheBackendRefusesIsAnsweredFromTheOrdersStatus() throws Exception {
        MswipeCardSaleActivity activity = cardScreen();
        paidMeanwhile();
        sell(activity, CARDSCHEMERRESULTS.ICC_CARD);
        assertAnsweredOnceAsPaid();
    }

    @Test
    public void aDeclinedSaleReportsTheDecline() throws Exception {
        MswipeCardSaleActivity activity = cardScreen();
        // A decline code of "05" makes the reader decline. The host gets returnCode 05 with
        // "Declined by issuer", and the order stays Pending.
        MSWisepadDeviceController.declineCode = "05";
        sell(activity, CARDSCHEMERRESULTS.ICC_CARD);
        assertEquals(-1, (int) statuses.get(0));
        assertEquals("05", responses.get(0).get("returnCode"));
        assertEquals("Declined by issuer", responses.get(0).get("additionalInfo"));
        assertEquals("Pending", order.status);
    }

    @Test
    public void theReadersStatesShowAsTheirMessages() throws Exception {
        MswipeCardSaleActivity activity = cardScreen();
        // Pressing initiate with an empty slot leaves the reader waiting for a card.
        shown(activity).getView().findViewById(R.id.msinitransId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.waiting_for_card), status(activity));
        // Cancelling while waiting shows the cancel text and reports nothing, so statuses stays
        // empty.
        activity.requestCancelOnlineProcess();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.transaction_cancel), status(activity));
        assertTrue(statuses.isEmpty());
    }

    @Test
    public void aReaderOutOfReachShowsNotConnected() throws Exception {
        // This is set before the screen opens, so ready stops at the fragment and the status line
        // shows the not-connected text.
        MSWisepadDeviceController.devicePresent = false;
        MswipeCardSaleActivity activity = cardScreen();
        assertEquals(activity.getString(R.string.mswisepadview_wisepad_not_connected_please_make_sure_that_the_wisepad_is_switched_on), status(activity));
    }
}
