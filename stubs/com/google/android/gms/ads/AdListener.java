package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (an ad network's SDK, not available here): what an
 * AdView tells about its load.
 */
public abstract class AdListener {

    /**
     * Only the load callbacks exist in this stub.
     */
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
