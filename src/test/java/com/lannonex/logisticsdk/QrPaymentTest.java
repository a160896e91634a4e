/*
 * Tests the QR payment screens reached by setting PaymentType in the payment map. The code drawn
 * must be the backend's code for the order, decoded back with ZXing. Polling, manual verify and
 * close must each report the right outcome. qrScreen signs in, starts the flow in dialog or
 * fragment mode and waits until QRCodeFragment shows; decode turns the screen's ImageView back
 * into text. Delayed work on the paused main looper, such as polls and expiry, runs only when a
 * test advances its clock with idleFor.
 */
package com.lannonex.logisticsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lannonex.logisticsdk.Mswipe.MswipeCardSaleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QrPaymentTest extends BackendTestBase {

    /**
     * With dialog true the flow runs in MswipeCardSaleActivity, otherwise the fragment from
     * makePayment is hosted. Either way the helper returns only once QRCodeFragment is shown.
     */
    private FragmentActivity qrScreen(String paymentType, boolean dialog) throws Exception {
        signIn();
        Map<String, Object> map = payment(AWB);
        map.put("PaymentType", paymentType);
        FragmentActivity activity = dialog ? startDialog(MswipeCardSaleActivity.class, map)
                : host(LannoNexSdk.makePayment(context, map, "FRAGMENT", listener));
        waitFor(() -> shown(activity) instanceof QRCodeFragment);
        return activity;
    }

    /**
     * Copies the bitmap's ARGB pixels row by row, with a stride equal to the width, into one int
     * array. A 300 by 300 image needs 90000 entries. HybridBinarizer makes the black and white
     * image QRCodeReader reads. If no code is found, ZXing throws and the test fails.
     */
    private String decode(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void upiAndBharatQrShowTheOrderAndDrawTheBackendsCode() throws Exception {
        // Each case pairs a PaymentType with the qrType the app must send to generateQR.
        String[][] cases = {{"UPI", "U"}, {"BharatQR", "B"}};
        // UPI and BharatQR lay out their screens with different views, so each case names its own
        // amount and AWB view ids in the same order as cases.
        int[][] ids = {{R.id.amt1, R.id.qrservicechanrgeIdAWB}, {R.id.amt1forBharat, R.id.awb1forBharat}};
        for (int i = 0; i < cases.length; i++) {
            String[] type = cases[i];
            // Each pass starts a new screen through qrScreen, which signs in again.
            View view = shown(qrScreen(type[0], false)).getView();
            // lastPayloads keeps the last request body per path, so this checks the type the app
            // asked the backend for.
            assertEquals(type[1], backend.lastPayloads.get("/merapp/secure/generateQR").getString("qrType"));
            assertEquals("150.50", ((TextView) view.findViewById(ids[i][0])).getText().toString());
            assertEquals(AWB, ((TextView) view.findViewById(ids[i][1])).getText().toString());
            // The text the test backend issues for this order; the image must carry it unchanged.
            String expected = "U".equals(type[1]) ? "upi://pay?pa=m100@upi&pn=M100&am=150.50&tr=" + AWB + "&cu=INR"
                    : "BHARATQR|M100|" + AWB + "|150.50";
            assertEquals(expected, decode(view.findViewById(R.id.qrImage)));
            // The amount is stored under "Qr_" followed by the AWB.
            assertEquals("150.50", prefs().getString("Qr_" + AWB, null));
            // The options screen's dialog must not be left showing over the QR screen.
            assertTrue(!PaymentOptionsFragment.paydialog.isShowing());
        }
    }

    @Test
    public void aPollAfterTheOrderIsPaidReportsIt() throws Exception {
        FragmentActivity activity = qrScreen("UPI", true);
        // The order is marked paid only after the screen is up, so only a later poll can see it.
        order.status = "Paid";
        order.paymentID = "PAY1";
        // Advancing the main looper's clock by 30 seconds runs every poll that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> !statuses.isEmpty());
        // A paid order is reported as -1. The response map carries return code "0", the
        // description, the order id and the payment id.
        assertEquals(-1, (int) statuses.get(0));
        assertEquals("0", responses.get(0).get("returnCode"));
        assertEquals("Successfully Paid", responses.get(0).get("description"));
        assertEquals(AWB, responses.get(0).get("OrderID"));
        assertEquals("PAY1", responses.get(0).get("paymentID"));
        assertTrue(activity.isFinishing());
        // Once the screen is gone its poll is not scheduled any more
        QRCodeFragment screen = (QRCodeFragment) shown(activity);
        // commitNow removes the fragment at once, so its teardown has run before the handler is
        // checked.
        activity.getSupportFragmentManager().beginTransaction().remove(screen).commitNow();
        assertFalse(screen.handler.hasMessages(0));
    }

    @Test
    public void verifyOnAPendingOrderOnlyTellsTheAgent() throws Exception {
        FragmentActivity activity = qrScreen("UPI", true);
        // Verify asks the backend about an order that is still unpaid.
        shown(activity).getView().findViewById(R.id.upiverifyPaymentId).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The agent only gets a toast; no status reaches the listener, so the payment stays open.
        assertEquals("We haven't recieved your payment.Please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(statuses.isEmpty());
    }

    @Test
    public void closeAfterTheUpiCodeExpiresReportsZero() throws Exception {
        FragmentActivity activity = qrScreen("UPI", true);
        // Every delayed task due within 181 seconds runs, and that must include the UPI code's
        // expiry, which makes the close button visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        View close = shown(activity).getView().findViewById(R.id.closeButtonId);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // Read without a wait, so close must report 0 during the click itself.
        assertEquals(0, (int) statuses.get(0));
        assertTrue(activity.isFinishing());
    }
}
