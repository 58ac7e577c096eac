/*
 * Runnable that on run reads a long from the held ap through h() and passes the activity, its M
 * field, false and that long to access$3500.
 */
package com.applovin.adview;

import com.applovin.impl.adview.ap;

class i implements Runnable
{
  final AppLovinInterstitialActivity b;
  final ap a;

  i(AppLovinInterstitialActivity activity, ap adView)
  {
    this.b = activity;
    this.a = adView;
  }

  @Override
  public void run() {
    long viewAdSeconds = this.a.h();
    AppLovinInterstitialActivity.access$3500(this.b, this.b.M, false, viewAdSeconds);
  }
}
