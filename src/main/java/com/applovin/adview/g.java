/*
 * Runnable that captures an AppLovinInterstitialActivity, an int and a UUID, and on run passes all
 * three to that activity's static access$3400.
 */
package com.applovin.adview;

import java.util.UUID;

class g implements Runnable
{
  final AppLovinInterstitialActivity c;
  final int a;
  final UUID b;

  g(AppLovinInterstitialActivity activity, int resultCode, UUID uuid)
  {
    this.c = activity;
    this.a = resultCode;
    this.b = uuid;
  }

  @Override
  public void run() {
    AppLovinInterstitialActivity.access$3400(this.c, this.a, this.b);
  }
}
