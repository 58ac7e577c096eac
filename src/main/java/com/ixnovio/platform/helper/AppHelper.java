/*
 * Two static helpers: today's date as text, and opening an app's page in the store.
 */
package com.ixnovio.platform.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixnovio.platform.ads.helper.KNAdsConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppHelper {

    // Today, to the day.
    public static String formatDate() {
        // Locale.US keeps the digits ASCII on every device; the day is the one in the device's
        // default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static void launchGooglePlayStore(Context context, String id) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(KNAdsConstants.GOOGLE_PLAY_MARKET_SCHEMA + id));
        // NEW_TASK lets a context that is not an activity, such as the application context, start
        // the store; the id is appended to the scheme prefix as given.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
