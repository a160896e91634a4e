/*
 * Tests LannoNexSdk's setup calls: the input check makePayment makes before any request, sign-in
 * storing the session in shared preferences, sign-in failures returning the backend's code, a
 * merchant with no payment options, and the checks in setPosPref and setEnv.
 */
package com.lannonex.logisticsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SdkSetupTest extends BackendTestBase {

    @Test
    public void paymentWithoutDeviceIdReportsFourAndNoFragment() {
        // The map has an awbNumber but no deviceID.
        Map<String, Object> map = new HashMap<>();
        map.put("awbNumber", AWB);
        // makePayment refuses this map at once: it returns null and reports 4 with an empty
        // response map. No waitFor is needed.
        assertNull(LannoNexSdk.makePayment(context, map, "FRAGMENT", listener));
        assertEquals(4, (int) statuses.get(0));
        assertTrue(responses.get(0).isEmpty());
    }

    @Test
    public void signInStoresTheSession() throws Exception {
        // A bank and a certificate id are added to the merchant, so sign-in has them to store.
        merchant.banks.put(new org.json.JSONObject().put("bankName", "State Bank").put("bankIIN", "607094"));
        merchant.aadhaarCertificateID = "CERT1";
        // signIn returns "ok" on success and the backend's failure code otherwise, as the "205"
        // case below shows.
        assertEquals("ok", signIn("M100", "APP1"));
        assertEquals(merchant.token, prefs().getString("jwtTokenNew", null));
        assertEquals("U100", prefs().getString("sdkuserId", null));
        assertEquals("M100", prefs().getString("mid", null));
        assertEquals("APP1", prefs().getString("appId", null));
        // Payment options and banks are stored as the JSON text of the whole arrays.
        assertEquals(merchant.paymentOptions.toString(), prefs().getString("paymentopt", null));
        assertEquals(merchant.banks.toString(), prefs().getString("bankJsonStringArray", null));
        assertEquals("CERT1", prefs().getString("aadhaarCertificateID", null));
    }

    @Test
    public void unknownMerchantFailsWithItsCode() throws Exception {
        assertEquals("205", signIn("M999", "APP1"));
    }

    @Test
    public void merchantWithoutOptionsGetsFourInFragmentMode() throws Exception {
        // M100 is registered again without payment options. Sign-in then stores an empty
        // paymentopt, and the fragment flow reports only 4.
        backend.addMerchant("M100", "APP1", "U100");
        signIn();
        assertEquals("", prefs().getString("paymentopt", null));
        host(LannoNexSdk.makePayment(context, payment(AWB), "FRAGMENT", listener));
        waitFor(() -> !statuses.isEmpty());
        assertEquals(Arrays.asList(4), statuses);
    }

    @Test
    public void posPreferenceTakesOnlyKnownTerminals() {
        // setPosPref stores the terminal name under posopt, "MSWIPE" for LannoNexSdk.MSWIPE.
        LannoNexSdk.setPosPref(context, LannoNexSdk.MSWIPE);
        assertEquals("MSWIPE", prefs().getString("posopt", null));
        try {
            // An unknown terminal throws InvalidParameterException before anything is stored. The
            // earlier "MSWIPE" stays.
            LannoNexSdk.setPosPref(context, "OTHER");
            throw new AssertionError("accepted an unknown terminal");
        } catch (InvalidParameterException expected) {
            assertEquals("MSWIPE", prefs().getString("posopt", null));
        }
    }

    @Test
    public void unknownEnvironmentIsIgnored() {
        // The gateway address PROD selects is read back so the next call can be compared with it.
        LannoNexSdk.setEnv(context, LannoNexSdk.PROD);
        String gateway = Settings.getSettings().getBaseAddress();
        // "DEV" is not a known environment, so setEnv must leave the base address as PROD set it.
        LannoNexSdk.setEnv(context, "DEV");
        assertEquals(gateway, Settings.getSettings().getBaseAddress());
    }
}
