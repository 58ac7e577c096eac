package com.applovin.impl.sdk;

import com.applovin.sdk.AppLovinAd;

/**
 * Stand-in for the AppLovin SDK's ad class (an outside ad SDK).
 */
public class AppLovinAdImpl implements AppLovinAd {
}
