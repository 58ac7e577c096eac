/*
 * An activity that reads a banner type from its intent, logs it and finishes at once in onCreate.
 */
package com.ixnovio.platform.ads.banner;

import android.app.Activity;
import android.os.Bundle;

import com.ixnovio.platform.ads.helper.KNAdsLog;

/**
 * Started with the banner type (an AdBannerType ordinal under "ad_banner") and no pictures: with
 * no banners handed to show, it logs the type and closes.
 */
public class KNAdsBannerActivity extends Activity {

    private static final String TAG = "KNAdsBannerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives ordinal 0, which is MIDDLE_BANNER. A value outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        KNAdsBannerDialog.AdBannerType type =
                KNAdsBannerDialog.AdBannerType.values()[getIntent().getIntExtra("ad_banner", 0)];
        KNAdsLog.d(TAG, "ad_banner=" + type);
        finish();
    }
}
