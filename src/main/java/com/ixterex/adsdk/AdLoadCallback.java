/*
 * Receives the result of one ad request and hands it to the main thread: a loaded ad goes to
 * AdViewUpdater for display, and a failure goes to the listener with the no-ad error code.
 */
package com.ixterex.adsdk;

import com.ixterex.adapi.AdData;
import com.ixterex.core.AdsCallback;

import java.util.List;

final class AdLoadCallback implements AdsCallback {

	final RefreshHandler handler;
	final DGAdView adView;

	AdLoadCallback(RefreshHandler handler, DGAdView adView) {
		this.handler = handler;
		this.adView = adView;
	}

	@Override
	public final void onAdListLoaded(List list) {
		// do nothing
	}

	@Override
	public final void onAdLoaded(AdData data) {
		// 刷新UI要切换到主线程进行
		this.adView.mAdData = data;
		DGAdView.mainHandler.post(new AdViewUpdater(this));
	}

	@Override
	public final void onLoadFailed() {
		// Posted to the main thread, as a loaded ad is.
		DGAdView.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (adView.adListener != null) {
					adView.adListener.onAdFailedToLoad(DGAdView.ERROR_LOAD_NO_AD);
				}
			}
		});
	}
}
