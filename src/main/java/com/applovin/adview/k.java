/*
 * Relays display events for one AppLovinInterstitialActivity to its static helpers. A displayed ad
 * is stored on the activity and forwarded unless the activity's i flag is set. A hidden ad is
 * forwarded directly.
 */
package com.applovin.adview;

import com.applovin.impl.sdk.AppLovinAdImpl;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

class k implements AppLovinAdDisplayListener
{
  final AppLovinInterstitialActivity a;

  k(AppLovinInterstitialActivity activity)
  {
    this.a = activity;
  }

  @Override
  public void adDisplayed(AppLovinAd appLovinAd) {
    this.a.g = (AppLovinAdImpl)appLovinAd;
    if (!this.a.i)
      AppLovinInterstitialActivity.access$4000(this.a, appLovinAd);
  }

  @Override
  public void adHidden(AppLovinAd appLovinAd)
  {
    AppLovinInterstitialActivity.access$3600(this.a, appLovinAd);
  }
}
