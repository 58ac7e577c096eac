/*
 * Static front for event tracking that hands each call to the Kick9AdvertiseManager singleton.
 */
package com.ixnovio.platform.api.ad;

import android.os.Bundle;

import com.ixnovio.platform.advertise.Kick9AdvertiseManager;

import org.json.JSONArray;

public class AdTrack {

    public static void trackEvent(String eventId){
        Kick9AdvertiseManager.getInstance().trackEvent(eventId);
    }
    public static void trackEventWithValue(String eventId,String value){
        Kick9AdvertiseManager.getInstance().trackEventWithValue(eventId, value);
    }
    public static void trackEventWithValues(String eventId, double value, JSONArray params){
        Bundle bundle = new Bundle();
        // The keys args1, args2 and args3 are read from the first three array elements in that
        // order. Any failure, such as a short array, a missing key or null params, stops the
        // copying. The keys already put stay in the bundle, and the event is still sent with that
        // partial bundle.
        try{
            bundle.putString("args1", params.getJSONObject(0).getString("args1"));
            bundle.putString("args2", params.getJSONObject(1).getString("args2"));
            bundle.putString("args3", params.getJSONObject(2).getString("args3"));
        } catch (Exception e) {}
        Kick9AdvertiseManager.getInstance().trackEventWithValues(eventId, value, bundle);
    }
}
