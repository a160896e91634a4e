/*
 * Covers the local transaction store and the screens fed from it. DBHelper rows are inserted,
 * looked up by merchant reference and by date range, updated with a server reply, purged by age
 * and wiped on upgrade. StoreTransaction on the card sale screen stores a paid reply, reports it
 * and opens NoticationPopUp. NotificationOrder formats a paid-order notification, and a subclass
 * of MSwapPhiService shows which hooks the WisePad service calls. Date ranges are built from the
 * real clock, so stored rows and queries stay in step whatever day the tests run.
 */
package com.lannonex.logisticsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.lannonex.logisticsdk.Mswipe.MSwapPhiService;
import com.lannonex.logisticsdk.Mswipe.MswipeCardSaleActivity;
import com.mswipetech.wisepad.sdk.device.MSWisepadDeviceController;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocalRecordsTest extends BackendTestBase {

    /**
     * Formats today moved by the given number of days as yyyy-MM-dd, so day(-1) is yesterday. The
     * long literal makes the product a long, so large day counts cannot overflow int.
     */
    private static String day(int daysFromToday) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + daysFromToday * 86_400_000L));
    }

    /**
     * A reply in the shape of a successful payment. orderID doubles as merchantTxnNo, so lookups
     * by merchant reference find the row.
     */
    private Map<String, String> paidResponse(String orderID) {
        Map<String, String> map = new HashMap<>();
        map.put("responseCode", "0000");
        map.put("respDescription", "Paid");
        map.put("orderID", orderID);
        map.put("merchantTxnNo", orderID);
        map.put("paymentID", "PAY5");
        map.put("paymentDateTime", "2026-12-16 10:05:00");
        return map;
    }

    @Test
    public void transactionsAreFoundUpdatedAndPurged() throws Exception {
        DBHelper db = new DBHelper(context);
        Map<String, String> paid = paidResponse("AWB1");
        // A token is stored with the row so the log check below can prove the store never writes
        // it to the log.
        paid.put("token", "TOKEN-77");
        db.insertTransaction(paid);
        assertEquals("PAY5", db.getTransactionsByMerchantTxn("AWB1").getJSONObject(0).getString("paymentID"));
        Cursor all = db.getData();
        assertTrue(all.moveToFirst());
        assertEquals("AWB1", all.getString(all.getColumnIndex("orderID")));
        all.close();
        // The new row falls between yesterday and tomorrow, but not between nine and six days
        // back.
        assertEquals(1, db.getTransactionsData(day(-1), day(1)).length());
        assertEquals(0, db.getTransactionsData(day(-9), day(-6)).length());

        // Updates the AWB1 row found by its reference. Status SUC, description Settled and payment
        // PAY6 replace the stored values, as read back below.
        db.UpdateTransctionWithServerResp("TX9", "0", "SUC", "Settled", "AWB1", "PAY6", "2026-12-16 11:00:00");
        JSONArray row = db.getPaymentTransactionByTransRefNo("AWB1");
        assertEquals("Settled", row.getJSONObject(0).getString("respDescription"));
        assertEquals("PAY6", row.getJSONObject(0).getString("paymentID"));
        assertEquals("SUC", row.getJSONObject(0).getString("txnStatus"));

        // A bare row dated ten days back is written straight into the transactions table, old
        // enough for the purge, while today's AWB1 must survive it.
        ContentValues old = new ContentValues();
        old.put("orderID", "AWB0");
        old.put("insertDate", day(-10));
        db.getWritableDatabase().insert("transactions", null, old);
        db.deletTranscation();
        assertEquals(1, db.numberOfRows());
        assertEquals(1, db.getTransactionsByMerchantTxn("AWB1").length());

        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("TOKEN-77")));
        // Upgrading from version 1 to 2 must leave the table empty.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals(0, db.numberOfRows());
    }

    @Test
    public void storingAPaidOlderOrderReportsItAndOpensThePopup() throws Exception {
        signIn();
        MswipeCardSaleActivity activity = startDialog(MswipeCardSaleActivity.class, payment(AWB));
        // Reports a running task whose top activity is the card sale screen, which is the state
        // StoreTransaction then runs under.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, MswipeCardSaleActivity.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // The reply is for AWB0999, not the order on screen, and the popup below titles it "Old
        // Transaction".
        activity.StoreTransaction(activity, paidResponse("AWB0999"), PaymentOptionIntent.class.getName());
        // Two statuses are reported, -1 and then 5, and the second response carries PAY5.
        assertEquals(List.of(-1, 5), statuses);
        assertEquals("PAY5", responses.get(1).get("paymentID"));
        assertEquals("PAY5", new DBHelper(context).getTransactionsByMerchantTxn("AWB0999").getJSONObject(0).getString("paymentID"));
        // The popup is started as an activity, so it is rebuilt from its intent to read its
        // fields.
        Intent popup = shadowOf(activity).getNextStartedActivity();
        NoticationPopUp screen = Robolectric.buildActivity(NoticationPopUp.class, popup).setup().get();
        assertEquals("Old Transaction", ((TextView) screen.findViewById(R.id.txtTitle)).getText().toString());
        // The stored "2026-12-16 10:05:00" appears reformatted as day/month/year.
        assertEquals("16/12/2026 10:05:00", ((TextView) screen.findViewById(R.id.dateIdValue)).getText().toString());
        assertEquals("AWB0999", ((TextView) screen.findViewById(R.id.MerchantRefNoValue)).getText().toString());
        assertEquals("PAY5", ((TextView) screen.findViewById(R.id.paymentIdValue)).getText().toString());
        assertEquals("Paid", ((TextView) screen.findViewById(R.id.txnStatus)).getText().toString());
    }

    @Test
    public void aNotificationShowsThePaidOrder() {
        Intent intent = new Intent(context, NotificationOrder.class).putExtra("notifData", "paid")
                .putExtra("orderID", AWB).putExtra("paymentMode", "UPI").putExtra("paymentDateTime", "2026-12-16 10:05:00")
                .putExtra("amountPaid", "150.5").putExtra("paymentID", "PAY5");
        NotificationOrder screen = Robolectric.buildActivity(NotificationOrder.class, intent).setup().get();
        // "150.5" shows with two decimals and an "Rs." prefix, and the date shows in 12-hour time
        // as "16 Dec 2026, 10:05 AM".
        assertEquals("Rs. 150.50", ((TextView) screen.findViewById(R.id.amount)).getText().toString());
        assertEquals("16 Dec 2026, 10:05 AM", ((TextView) screen.findViewById(R.id.paymentDate)).getText().toString());
        assertEquals(AWB, ((TextView) screen.findViewById(R.id.orderId)).getText().toString());
        assertEquals("UPI", ((TextView) screen.findViewById(R.id.paymentMode)).getText().toString());
        assertEquals("PAY5", ((TextView) screen.findViewById(R.id.refNumber)).getText().toString());
        assertEquals("Paid", ((TextView) screen.findViewById(R.id.status)).getText().toString());
        screen.findViewById(R.id.dismissBtn).performClick();
        assertTrue(screen.isFinishing());
    }

    /** A host's WisePad controller, as MSwapPhiService is meant to be subclassed. */
    public static class HostWisePad extends MSwapPhiService {
        /**
         * Each state message, in the order the service passed them.
         */
        final List<String> states = new ArrayList<>();
        /**
         * Each device info table, kept as passed in.
         */
        final List<Hashtable<String, String>> deviceInfos = new ArrayList<>();

        @Override
        public void setWisePadStateInfo(String msg) {
            states.add(msg);
        }

        @Override
        public void setWisepadDeviceInfo(Hashtable<String, String> deviceInfoData) {
            deviceInfos.add(deviceInfoData);
        }
    }

    @Test
    public void theWisePadServiceReportsStatesAndDeviceInfoToItsHooks() {
        // Static switches of the WisePad controller: a device present and no card in the slot.
        MSWisepadDeviceController.devicePresent = true;
        MSWisepadDeviceController.cardInSlot = null;
        MSWisepadDeviceController.deviceInfo.put("serialNumber", "WP1234");
        // Binding to the controller yields a plain Binder, so the service connects without a
        // working controller behind it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, MSWisepadDeviceController.class), new android.os.Binder());
        HostWisePad service = Robolectric.buildService(HostWisePad.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Created with a device present and no card, the service has so far reported only the
        // waiting-for-card text.
        assertEquals(List.of(context.getString(R.string.waiting_for_card)), service.states);

        // After getDeviceInfo, setWisepadDeviceInfo has received the controller's table, carrying
        // WP1234.
        service.getDeviceInfo();
        assertEquals("WP1234", service.deviceInfos.get(0).get("serialNumber"));
    }
}
