package com.applovin.impl.adview;

/**
 * Stand-in for an AppLovin SDK ad view class (an outside ad SDK): the two times, in seconds, that
 * the interstitial's fragments h and i read from it.
 */
public class ap {

    private final long g;
    private final long h;

    public ap(long g, long h) {
        this.g = g;
        this.h = h;
    }

    public long g() {
        return g;
    }

    public long h() {
        return h;
    }
}
