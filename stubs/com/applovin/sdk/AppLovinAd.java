package com.applovin.sdk;

/**
 * Stand-in for the AppLovin SDK's ad type (an outside ad SDK).
 */
public interface AppLovinAd {
}
