/*
 * Each method writes one info line through KLog under the tag below, built from some of its
 * arguments; nothing is sent or kept.
 */
package com.ixnovio.platform.helper;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the analytics service, which can't be had here: it logs the events it is given.
 */
public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    public static void onCreate(Context context) {
        KLog.i(TAG, "onCreate");
    }

    public static void onEvent(Context context, String name, Bundle params) {
        // The Bundle is written with its own toString.
        KLog.i(TAG, "event " + name + " " + params);
    }

    public static void onUserLogin(Context context, String uid) {
        KLog.i(TAG, "login " + uid);
    }

    public static void onUserRegister(Context context, String uid) {
        KLog.i(TAG, "register " + uid);
    }

    public static void onPayRequest(Context context, String uid, long time, String item,
            double amount, double currencyAmount, String currency, String channel, String orderId) {
        // Only uid, order id and channel reach the log line; item, amounts, currency and time do
        // not.
        KLog.i(TAG, "pay request " + uid + " " + orderId + " " + channel);
    }
}
