/*
 * Stand-in for the EzeTap terminal SDK (com.eze.api), which no package registry here serves. The
 * terminal and its app are a device and are not rebuilt: each call starts the terminal app's
 * screen for result on the calling Activity, with the request JSON, so the answer the terminal app
 * (or a test in its place) returns reaches that Activity's onActivityResult under the same code.
 */
package com.eze.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class EzeAPI {

    public static void initialize(Context context, int requestCode, JSONObject request) {
        start(context, requestCode, "INITIALIZE", request);
    }

    public static void prepareDevice(Context context, int requestCode) {
        start(context, requestCode, "PREPARE_DEVICE", new JSONObject());
    }

    public static void cardTransaction(Context context, int requestCode, JSONObject request) {
        start(context, requestCode, "CARD_TRANSACTION", request);
    }

    private static void start(Context context, int requestCode, String operation, JSONObject request) {
        Intent intent = new Intent("com.eze.api." + operation).putExtra("request", request.toString());
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
