package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdSize (an ad network's SDK, not available here): the size of
 * a banner, in dp.
 */
public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    /**
     * No getWidth() or getHeight() in this stub, unlike the SDK.
     */
    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
