/*
 * Runs on the main thread after an ad loads: it builds a new install card from the view's stored
 * ad, swaps it in as the view's content, then reports success.
 */
package com.ixterex.adsdk;

import com.ixterex.ui.AdInstallCardView;

final class AdViewUpdater implements Runnable {
	final AdLoadCallback callback;

	AdViewUpdater(AdLoadCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		AdInstallCardView adView = new AdInstallCardView(
				this.callback.adView.mContext);
		adView.setAdData(this.callback.adView.mAdData);
		this.callback.adView.flushAdView(adView);
		// 加载广告成功
		if (this.callback.adView.adListener != null) {
			this.callback.adView.adListener.onAdLoaded();
		}
	}

}
