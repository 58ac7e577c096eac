package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Stand-in for Facebook's app events, a service that can't be had here: it records the events and
 * purchases it is given, in the order given, and the push registration id it was last given,
 * where the host (a test) can read them.
 */
public class AppEventsLogger {

    private static final List<String> events = new ArrayList<String>();
    private static volatile String pushRegistrationId;

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        // Events are only kept in memory for getLoggedEvents, where the SDK sends them to
        // Facebook; newLogger ignores its context.
        record(eventName + (parameters == null ? "" : " " + parameters.toString()));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        record("purchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
    }

    public static void setPushNotificationsRegistrationId(String registrationId) {
        pushRegistrationId = registrationId;
    }

    /** The push registration id last set. */
    public static String getPushNotificationsRegistrationId() {
        return pushRegistrationId;
    }

    private static void record(String event) {
        synchronized (events) {
            events.add(event);
        }
    }

    /** What was logged so far. */
    public static List<String> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<String>(events);
        }
    }
}
