/*
 * Robolectric tests that start a payment either through LannoNexSdk.makePayment in "FRAGMENT" mode
 * or by opening MswipeCardSaleActivity as a dialog. They check which screen appears, what it shows
 * and which status code reaches the listener. Each test first signs in or seeds the shared
 * preferences, because the flow reads the session from there. The backend answers asynchronously,
 * so every check on a result is preceded by waitFor polling a condition on the UI. amountShown is
 * the probe several of those waits share.
 */
package com.lannonex.logisticsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.lannonex.logisticsdk.Mswipe.MswipeCardSaleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PaymentStartTest extends BackendTestBase {

    /**
     * Returns the transamt text only while PaymentOptionsFragment is the shown fragment, and ""
     * otherwise. waitFor can therefore poll it while the order is still loading or another screen
     * is up, without a cast failing on the wrong fragment.
     */
    private String amountShown(FragmentActivity activity) {
        Fragment fragment = shown(activity);
        return fragment instanceof PaymentOptionsFragment
                ? ((TextView) fragment.getView().findViewById(R.id.transamt)).getText().toString() : "";
    }

    @Test
    public void fragmentModeShowsTheOrderAndOpensTheChosenOption() throws Exception {
        signIn();
        // makePayment returns the payment fragment in this mode, and host places it in an activity
        // so its views and later fragments can be read through shown.
        FragmentActivity activity = host(LannoNexSdk.makePayment(context, payment(AWB), "FRAGMENT", listener));
        // The amount appears only after the order lookup has answered. Asserting before this wait
        // would read "" from a screen that is not there yet.
        waitFor(() -> amountShown(activity).equals("150.50"));
        assertEquals("150.50", amountShown(activity));
        ListView options = shown(activity).getView().findViewById(R.id.optionList);
        // One row per payment option of the signed-in merchant; the merchant in this setup has
        // five.
        assertEquals(5, options.getAdapter().getCount());

        // Position 2 with id 2 is the third row. The assertions that follow tie that row to the
        // Google Pay screen.
        options.performItemClick(null, 2, 2);
        waitFor(() -> shown(activity) instanceof GooglePayFragment);
        assertTrue(shown(activity) instanceof GooglePayFragment);
        // The Google Pay screen gets the order amount, the AWB, the merchant id, the mobile number
        // and the device id as fragment arguments. These come from the payment map and the stored
        // session, not from its own lookup.
        assertEquals("150.50", shown(activity).getArguments().getString("Amount"));
        assertEquals(AWB, shown(activity).getArguments().getString("awbNumber"));
        assertEquals("M100", shown(activity).getArguments().getString("merchantId"));
        assertEquals("9876543210", shown(activity).getArguments().getString("mobileNo"));
        assertEquals("AND:1234", shown(activity).getArguments().getString("deviceID"));
    }

    @Test
    public void unknownOrderReportsTheFailedRequest() throws Exception {
        signIn();
        // "AWB404" is an order the backend does not know. The failed lookup is reported to the
        // listener as 3, after the backend answers, hence the wait.
        host(LannoNexSdk.makePayment(context, payment("AWB404"), "FRAGMENT", listener));
        waitFor(() -> !statuses.isEmpty());
        assertEquals(3, (int) statuses.get(0));
    }

    @Test
    public void awbEntryRefusesAnEmptyFieldAndTakesAScannedNumber() throws Exception {
        signIn();
        // An empty awbNumber makes the activity open on OneFragment, the entry screen, instead of
        // loading an order.
        MswipeCardSaleActivity activity = startDialog(MswipeCardSaleActivity.class, payment(""));
        assertTrue(shown(activity) instanceof OneFragment);
        // Proceed with an empty field only shows the toast; the next assertion checks that the
        // screen did not change.
        shown(activity).getView().findViewById(R.id.buttonProceed).performClick();
        assertEquals("Please Enter AWB Number", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof OneFragment);

        // Granting CAMERA first lets the camera button go on to start the scanner for result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shown(activity).getView().findViewById(R.id.camera).performClick();
        // Robolectric records started activities but never launches them. The recorded intent is
        // therefore built into a real ScannerActivity by hand.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan).setup().get();
        // A CODE_128 read ends the scanner, and the number must arrive in the awbNumber field of
        // the entry screen.
        scan(scanner, AWB, BarcodeFormat.CODE_128);
        assertTrue(scanner.isFinishing());
        assertEquals(AWB, ((EditText) shown(activity).getView().findViewById(R.id.awbNumber)).getText().toString());

        shown(activity).getView().findViewById(R.id.buttonProceed).performClick();
        // Proceed with the scanned number loads the order exactly as a number passed in the
        // payment map would. The options screen then carries that AWB in its arguments.
        waitFor(() -> amountShown(activity).equals("150.50"));
        assertEquals(AWB, shown(activity).getArguments().getString("awbNumber"));
    }

    @Test
    public void dialogModeWithoutSessionSignsInAndRestarts() throws Exception {
        // The preferences hold mid and appId but no jwtTokenNew. The activity must sign in with
        // these two values, store the token, start itself again and finish.
        prefs().edit().putString("mid", "M100").putString("appId", "APP1").commit();
        MswipeCardSaleActivity activity = startDialog(MswipeCardSaleActivity.class, payment(AWB));
        waitFor(activity::isFinishing);
        assertEquals(merchant.token, prefs().getString("jwtTokenNew", null));
        // The restart is read from the intents the activity recorded, since Robolectric does not
        // launch it.
        assertEquals(MswipeCardSaleActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedSignInReportsFour() throws Exception {
        // appId "OTHER" does not match the registered merchant, so sign-in is refused. The
        // listener gets 4 and the activity closes.
        prefs().edit().putString("mid", "M100").putString("appId", "OTHER").commit();
        MswipeCardSaleActivity activity = startDialog(MswipeCardSaleActivity.class, payment(AWB));
        waitFor(() -> !statuses.isEmpty());
        assertEquals(4, (int) statuses.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backThenCancelReportsZero() throws Exception {
        signIn();
        MswipeCardSaleActivity activity = startDialog(MswipeCardSaleActivity.class, payment(AWB));
        // Back is sent as a down and an up event because Activity calls onBackPressed only on the
        // up of a tracked back press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The first back press only opens the confirmation dialog.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button dismisses the dialog, leaves the activity open and reports nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !statuses.isEmpty());
        // Exactly one status, 0, shows that the earlier negative click added none.
        assertEquals(Arrays.asList(0), statuses);
        assertTrue(activity.isFinishing());
    }
}
