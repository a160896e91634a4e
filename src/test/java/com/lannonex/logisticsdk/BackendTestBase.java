/*
 * Base class for the Robolectric tests. Before each test it starts a PaymentBackend with merchant
 * M100 and one pending order for AWB1001, and points the SDK's Settings at it; after each test it
 * stops the backend and restores the console and default locale. Subclasses drive the SDK through
 * signIn, payment and startDialog or host, then call waitFor to let the main looper run until the
 * answers reach the shared listener.
 */
package com.lannonex.logisticsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import merapp.PaymentBackend;

/**
 * Starts the backend stand-in on 127.0.0.1 with one merchant and one order, points the SDK at it
 * and records what reaches the host's payment listener.
 */
public abstract class BackendTestBase {
    protected static final String AWB = "AWB1001";
    protected PaymentBackend backend;
    protected PaymentBackend.Merchant merchant;
    protected PaymentBackend.Order order;
    protected Context context;
    /**
     * Filled in pairs by the listener, so statuses.get(i) and responses.get(i) belong to the same
     * answer; tests read the count to see whether a second answer came.
     */
    protected final List<Integer> statuses = new ArrayList<>();
    protected final List<Map<String, String>> responses = new ArrayList<>();
    protected final LannoNexSdk.IAppPaymentResponseListener listener = (status, map) -> {
        statuses.add(status);
        responses.add(map);
    };

    /**
     * Saved when the test object is made, so stopBackend can undo printed() and Locale.setDefault
     * calls.
     */
    private final PrintStream console = System.out;
    private final Locale locale = Locale.getDefault();

    @Before
    public void startBackend() throws Exception {
        context = RuntimeEnvironment.getApplication();
        backend = new PaymentBackend().start(0);
        // M100 and APP1 match signIn()'s defaults, and the order of the options fixes their list
        // positions, with Aadhaar at 4.
        merchant = backend.addMerchant("M100", "APP1", "U100");
        merchant.paymentOptions.put("UPI").put("BharatQR").put("GooglePay").put("Card").put("Aadhaar");
        // This 150.5 is shown on the Aadhaar screen as 150.50.
        order = backend.addOrder(AWB, 150.5, "9876543210");
        LannoNexSdk.setEnv(context, LannoNexSdk.QA);
        // Points the SDK's Settings at the local backend once the environment is chosen.
        Settings.getSettings().setBaseAddress(backend.baseAddress());
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.setOut(console);
        Locale.setDefault(locale);
    }

    /** Collects what the SDK prints from now on. */
    protected ByteArrayOutputStream printed() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes each println land in the buffer at once, so a test can check it right
        // away.
        System.setOut(new PrintStream(out, true));
        return out;
    }

    protected SharedPreferences prefs() {
        // The preferences file where tests look for the InProgress and TransState markers.
        return context.getSharedPreferences("AppSdk", Context.MODE_PRIVATE);
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + 10_000_000_000L;
        // Answers can arrive on other threads, so the loop idles and sleeps in turns; a timeout
        // does not fail here, and the caller's assertions fail instead.
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs whatever the last step posted, even when the condition already held.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper for half a second more, so that a late second answer would arrive. */
    protected void settle() throws InterruptedException {
        long deadline = System.nanoTime() + 500_000_000L;
        // The condition is false until the time passes, so waitFor keeps idling for the whole half
        // second.
        waitFor(() -> System.nanoTime() > deadline);
    }

    /** The order is paid elsewhere meanwhile, so the backend refuses a terminal's approval. */
    protected void paidMeanwhile() {
        order.status = "Paid";
        // PAY3 is the payment id that assertAnsweredOnceAsPaid expects.
        order.paymentID = "PAY3";
    }

    /** One answer only, taken from the order's status: paid, with its payment id. */
    protected void assertAnsweredOnceAsPaid() throws InterruptedException {
        settle();
        // Exactly one status is allowed, so a duplicate answer would show as a second entry.
        assertEquals(List.of(-1), statuses);
        assertEquals("0", responses.get(0).get("returnCode"));
        assertEquals("PAY3", responses.get(0).get("paymentID"));
    }

    protected void signIn() throws InterruptedException {
        signIn("M100", "APP1");
    }

    /** Signs in as the host does; gives "ok" or the failure's code. */
    protected String signIn(String mid, String appId) throws InterruptedException {
        // The one-element array carries the callback's result out of the listener; waitFor returns
        // once either callback has fired.
        final String[] result = new String[1];
        LannoNexSdk.setAppInfo(mid, appId, context, new LannoNexSdk.IAppInitializationListener() {
            @Override
            public void onSuccess(String message) {
                result[0] = "ok";
            }

            @Override
            public void onFailure(String errorCode) {
                result[0] = errorCode;
            }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    protected Map<String, Object> payment(String awbNumber) {
        Map<String, Object> map = new HashMap<>();
        map.put("awbNumber", awbNumber);
        map.put("deviceID", "1234");
        return map;
    }

    /** Starts the DIALOG payment screen as the host's makePayment asks for it. */
    protected <T extends Activity> T startDialog(Class<T> type, Map<String, Object> map) {
        LannoNexSdk.makePayment(context, map, LannoNexSdk.DIALOG, listener);
        // makePayment starts its screen from the application context, so the intent is taken from
        // the application's shadow and built into an activity of the given type.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Hosts the FRAGMENT mode's fragment in a container with id fragId, as a host app does. */
    protected FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // payment_dialog supplies the fragId container that shown() looks in.
        activity.setContentView(R.layout.payment_dialog);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragId, fragment).commitNow();
        return activity;
    }

    protected Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragId);
    }

    /** Plays the camera of a scanner screen: its scanner view decodes the text. */
    protected void scan(Activity scanner, String text, BarcodeFormat format) {
        // The scanner view is taken to be the frame's last child, and its decoded method receives
        // the text and format.
        FrameLayout frame = scanner.findViewById(R.id.content_frame);
        ((ZXingScannerView) frame.getChildAt(frame.getChildCount() - 1)).decoded(text, format);
    }
}
