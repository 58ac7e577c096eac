/*
 * Reports a tap on the ad view as a click on its current ad, then notifies any listener; taps
 * before an ad loads are ignored.
 */
package com.ixterex.adsdk;

import android.view.View;

final class AdClickListener implements View.OnClickListener {
	private final DGAdView adView;

	AdClickListener(DGAdView adView) {
		super();
		this.adView = adView;
	}

	@Override
	public final void onClick(View v) {
		if ( this.adView.mAdData == null ) {
			return ;
		}
		
		this.adView.adsManager.clickAd(this.adView.mAdData) ;
		
		if ( this.adView.adListener != null ) {
			this.adView.adListener.onAdClicked();
		}
		
	}

}
