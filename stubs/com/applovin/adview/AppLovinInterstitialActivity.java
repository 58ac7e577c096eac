package com.applovin.adview;

import android.app.Activity;
import android.view.View;

import com.applovin.impl.sdk.AppLovinAdImpl;
import com.applovin.sdk.AppLovinAd;

import java.util.UUID;

/**
 * Stand-in for the AppLovin SDK's interstitial activity (an outside ad SDK, not in this build):
 * only the fields and access methods that its fragments g, h, i and k use, each doing the plain
 * thing its caller asks.
 */
public class AppLovinInterstitialActivity extends Activity {

    /** The close control, shown or hidden by h and i. */
    View M;
    /** The ad on show, set by k when it is displayed. */
    AppLovinAdImpl g;
    /** Set once the ad is dismissed. */
    boolean i;

    /** g: ends the activity with the result code. */
    static void access$3400(AppLovinInterstitialActivity activity, int resultCode, UUID id) {
        activity.setResult(resultCode);
        activity.finish();
    }

    /** h, i: shows or hides the view after the given seconds. */
    static void access$3500(AppLovinInterstitialActivity activity, final View view, final boolean show, long seconds) {
        view.postDelayed(() -> view.setVisibility(show ? View.VISIBLE : View.GONE), seconds * 1000);
    }

    /** k: the ad was hidden, so the activity is dismissed. */
    static void access$3600(AppLovinInterstitialActivity activity, AppLovinAd ad) {
        activity.i = true;
        activity.finish();
    }

    /** k: the ad is displayed; the stand-in has no one to tell. */
    static void access$4000(AppLovinInterstitialActivity activity, AppLovinAd ad) {
    }
}
