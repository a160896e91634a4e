package com.lannonex.logisticsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MswipeTest extends BackendTestBase {

    @Before
    public void switchOnTheReader() {
        MSWisepadDeviceController.devicePresent = true;
        MSWisepadDeviceController.cardInSlot = null;
        MSWisepadDeviceController.declineCode = null;
        MSWisepadDeviceController.deviceInfo.put("serialNumber", "WP1234");
        MSWisepadDeviceController.deviceInfo.put("batteryPercentage", "80");
        MSWisepadDeviceController reader = Robolectric.buildService(MSWisepadDeviceController.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, MSWisepadDeviceController.class), reader.onBind(null));
    }

    /** The DIALOG screen with the card option and the reader's service bound. */
    private MswipeCardSaleActivity cardScreen() throws Exception {
        signIn();
        LannoNexSdk.setPosPref(context, LannoNexSdk.MSWIPE);
        Map<String, Object> map = payment(AWB);
        map.put("PaymentType", "Card");
        MswipeCardSaleActivity activity = startDialog(MswipeCardSaleActivity.class, map);
        waitFor(() -> shown(activity) instanceof MswipeFragment
                && shown(activity).getView().findViewById(R.id.msinitransId).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private String status(MswipeCardSaleActivity activity) {
        return ((TextView) shown(activity).getView().findViewById(R.id.status)).getText().toString();
    }

    @Test
    public void aReadChipCardIsSoldAndReported() throws Exception {
        MswipeCardSaleActivity activity = cardScreen();
        assertEquals("WP1234", ((MswipeFragment) shown(activity)).deviceInfo.get("serialNumber"));
        assertEquals("WisePad battery 80%", status(activity));
        MSWisepadDeviceController.cardInSlot = new CardData(CARDSCHEMERRESULTS.ICC_CARD);
        shown(activity).getView().findViewById(R.id.msinitransId).performClick();
        waitFor(() -> !statuses.isEmpty());
        assertEquals(-1, (int) statuses.get(0));
        assertEquals("0", responses.get(0).get("returnCode"));
        assertEquals("Paid", order.status);
        assertEquals("0000", backend.lastPayloads.get("/merapp/secure/cardPresentTxnResp").getString("responseCode"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeclinedSaleReportsTheDecline() throws Exception {
        MswipeCardSaleActivity activity = cardScreen();
        MSWisepadDeviceController.cardInSlot = new CardData(CARDSCHEMERRESULTS.ICC_CARD);
        MSWisepadDeviceController.declineCode = "05";
        shown(activity).getView().findViewById(R.id.msinitransId).performClick();
        waitFor(() -> !statuses.isEmpty());
        assertEquals(-1, (int) statuses.get(0));
        assertEquals("05", responses.get(0).get("returnCode"));
        assertEquals("Declined by issuer", responses.get(0).get("additionalInfo"));
        assertEquals("Pending", order.status);
    }

    @Test
    public void theReadersStatesShowAsTheirMessages() throws Exception {
        MswipeCardSaleActivity activity = cardScreen();
        shown(activity).getView().findViewById(R.id.msinitransId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.waiting_for_card), status(activity));
        activity.requestCancelOnlineProcess();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.transaction_cancel), status(activity));
        assertTrue(statuses.isEmpty());
    }

    @Test
    public void aReaderOutOfReachShowsNotConnected() throws Exception {
        MSWisepadDeviceController.devicePresent = false;
        MswipeCardSaleActivity activity = cardScreen();
        assertEquals("WisePad not connected", status(activity));
    }
}
