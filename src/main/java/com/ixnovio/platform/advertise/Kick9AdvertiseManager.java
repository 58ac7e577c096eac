/*
 * Fans each app lifecycle call and tracking call out to the five ad-network managers' singletons.
 * applicationInit must run first, because it stores the context that onRegister later passes to
 * Kick9InMobiManager. Login and register maps go to most managers unchanged; Kick9InMobiManager
 * gets only the userid, either as a string or inside an intent. Tracked events go only to
 * Kick9FacebookManager.
 */
package com.ixnovio.platform.advertise;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnovio.platform.advertise.facebook.Kick9FacebookManager;
import com.ixnovio.platform.advertise.flurry.Kick9FlurryManager;
import com.ixnovio.platform.advertise.inmobi.Kick9InMobiManager;
import com.ixnovio.platform.advertise.mdotm.Kick9MdotmManager;
import com.ixnovio.platform.advertise.nativex.Kick9NativeXManager;

import java.util.HashMap;

/**
 * Hands the app's start, logins, sign-ups, payments and events to each ad-network manager, in the
 * form each takes; each manager's own switch decides whether it acts.
 */
public class Kick9AdvertiseManager {

    private static Kick9AdvertiseManager manager;

    /**
     * This stays null until applicationInit runs, and onRegister passes it on as it is.
     */
    private Context context;

    public static synchronized Kick9AdvertiseManager getInstance() {
        if (manager == null) {
            manager = new Kick9AdvertiseManager();
        }
        return manager;
    }

    public void applicationInit(Application application) {
        // Each manager gets the same application context, in the order listed.
        context = application.getApplicationContext();
        Kick9FacebookManager.getInstance().onCreate(context);
        Kick9FlurryManager.getInstance().onCreate(context);
        Kick9InMobiManager.getInstance().onCreate(context);
        Kick9MdotmManager.getInstance().onCreate(context);
        Kick9NativeXManager.getInstance().onCreate(context);
    }

    public void onLogin(HashMap<String, Object> hashMap) {
        Kick9FacebookManager.getInstance().onLogin(hashMap);
        Kick9FlurryManager.getInstance().onLogin(hashMap);
        // String.valueOf turns a missing userid into the text null rather than failing.
        Kick9InMobiManager.getInstance().onLogin(String.valueOf(hashMap.get("userid")));
        Kick9MdotmManager.getInstance().onLogin(hashMap);
        Kick9NativeXManager.getInstance().onLogin(hashMap);
    }

    public void onRegister(HashMap<String, Object> hashMap) {
        Kick9FacebookManager.getInstance().onRegister(hashMap);
        Kick9FlurryManager.getInstance().onRegister(hashMap);
        // The intent's action is the literal register, and it carries the userid the same way
        // onLogin does.
        Intent intent = new Intent("register");
        intent.putExtra("userid", String.valueOf(hashMap.get("userid")));
        Kick9InMobiManager.getInstance().onRegister(context, intent);
        Kick9MdotmManager.getInstance().onRegister(hashMap);
        Kick9NativeXManager.getInstance().onRegister(hashMap);
    }

    // InMobi's payment is handed to it by the payment's own callers, with its intent.
    public void onPay(HashMap<String, Object> hashMap) {
        Kick9FacebookManager.getInstance().onPay(hashMap);
        Kick9FlurryManager.getInstance().onPay(hashMap);
        Kick9MdotmManager.getInstance().onPay(hashMap);
        Kick9NativeXManager.getInstance().onPay(hashMap);
    }

    public void trackEvent(String eventId) {
        // A fresh, empty Bundle is passed, so the event carries no parameters.
        Kick9FacebookManager.getInstance().trackEvent(eventId, new Bundle());
    }

    public void trackEventWithValue(String eventId, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        Kick9FacebookManager.getInstance().trackEvent(eventId, bundle);
    }

    public void trackEventWithValues(String eventId, double value, Bundle params) {
        // This writes into the caller's bundle and replaces any existing value entry. A null
        // bundle throws NullPointerException here.
        params.putDouble("value", value);
        Kick9FacebookManager.getInstance().trackEvent(eventId, params);
    }
}
