/*
 * Runnable that on run reads a long from the held ap through g() and passes the activity, its M
 * field, true and that long to access$3500.
 */
package com.applovin.adview;

import com.applovin.impl.adview.ap;

class h implements Runnable
{
  final AppLovinInterstitialActivity b;
  final ap a;

  h(AppLovinInterstitialActivity activity, ap adView)
  {
    this.b = activity;
    this.a = adView;
  }

  @Override
  public void run() {
    long adViewSeconds = this.a.g();
    AppLovinInterstitialActivity.access$3500(this.b, this.b.M, true, adViewSeconds);
  }
}
