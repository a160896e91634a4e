/*
 * Static helpers that share no state beyond two constants. toMap copies one level of a JSON
 * response into a map, and updateAccessToken stores a token from the response headers in the given
 * preferences. generateHMAC signs request data. The date methods parse the server's format and
 * reprint it through reformat, which falls back to the input text. saveDataToFile appends a tagged
 * line to a log file, creating its folder when needed.
 */
package com.lannonex.logisticsdk;

import android.content.SharedPreferences;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the payment screens: response maps, the session token, request hashes and
 * the dates the backend sends ("yyyy-MM-dd HH:mm:ss") turned into the texts shown.
 */
public class Utility {

    /** Response header in which the backend hands out a fresh session token. */
    public static final String ACCESS_TOKEN_HEADER = "jwtToken";

    /**
     * Pattern of the dates the backend sends and of getDateFromMillisecond's output; every
     * formatter here uses Locale.ENGLISH, so month names and AM/PM stay English whatever the
     * device locale.
     */
    private static final String SERVER_DATE = "yyyy-MM-dd HH:mm:ss";

    /**
     * Every key of the object with its value as read; nested objects and arrays stay as they are,
     * so String.valueOf gives their JSON text, and JSON null becomes null.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            // JSONObject.NULL is swapped for Java null so callers can test with == null; a key
            // holding JSON null is still present in the map.
            map.put(key, value == JSONObject.NULL ? null : value);
        }
        return map;
    }

    /** A non-empty token in the response headers replaces the stored session token. */
    public static void updateAccessToken(SharedPreferences sharedPreferences, Header[] headers) {
        if (headers == null) {
            return;
        }
        for (Header header : headers) {
            if (ACCESS_TOKEN_HEADER.equalsIgnoreCase(header.getName()) && header.getValue() != null
                    && !header.getValue().isEmpty()) {
                // commit() writes synchronously, so the token is stored before this method
                // returns; if several headers match, the last one wins.
                sharedPreferences.edit().putString("jwtTokenNew", header.getValue()).commit();
            }
        }
    }

    /** HMAC-SHA256 of data under key, in lower-case hex; "" when there is no key. */
    public static String generateHMAC(String data, String key) {
        if (key == null || key.isEmpty()) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            // Each of the 32 bytes of a SHA-256 MAC becomes two hex digits, 64 characters in all;
            // %02x prints a negative byte as its unsigned value, so -1 becomes ff.
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** "2026-12-16 10:05:00" gives "16 Dec 2026". */
    public static String getMonthDate(String date) {
        // Only the leading yyyy-MM-dd is parsed; DateFormat.parse(String) stops there and ignores
        // the time that follows, so a full server date is accepted.
        return reformat(date, "yyyy-MM-dd", "dd MMM yyyy");
    }

    /** "2026-12-16 10:05:00" gives "16/12/2026 10:05:00". */
    public static String getFormattedDate(String date) {
        return reformat(date, SERVER_DATE, "dd/MM/yyyy HH:mm:ss");
    }

    /** "2026-12-16 10:05:00" gives "16 Dec 2026, 10:05 AM". */
    public static String getFullDate(String date) {
        return reformat(date, SERVER_DATE, "dd MMM yyyy, hh:mm a");
    }

    /** Epoch milliseconds as a server date, e.g. for a terminal's transaction time. */
    public static String getDateFromMillisecond(String millis) {
        // Formatted in the device's default time zone; a text that is not a whole number throws
        // NumberFormatException, which is not caught here.
        return new SimpleDateFormat(SERVER_DATE, Locale.ENGLISH).format(new Date(Long.parseLong(millis)));
    }

    /** A text that is not such a date is shown as it came. */
    private static String reformat(String date, String from, String to) {
        if (date == null) {
            return "";
        }
        try {
            // SimpleDateFormat is lenient by default, so out-of-range fields such as a 13th month
            // roll over instead of failing; only text that cannot be parsed at its start reaches
            // the catch.
            return new SimpleDateFormat(to, Locale.ENGLISH).format(new SimpleDateFormat(from, Locale.ENGLISH).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** Appends a line "title: text" to dir/log.txt; a folder that cannot be written is skipped. */
    public static void saveDataToFile(String title, String dir, String text) {
        File folder = new File(dir);
        // The result of mkdirs is ignored; if the folder still does not exist, the FileWriter
        // throws and the catch reports it, and true below opens the file for appending.
        folder.mkdirs();
        try (FileWriter writer = new FileWriter(new File(folder, "log.txt"), true)) {
            writer.write(title + ": " + text + "\n");
        } catch (IOException e) {
            System.out.println("Not saved to " + dir + ": " + e.getMessage());
        }
    }
}
