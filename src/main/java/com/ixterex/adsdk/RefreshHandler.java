/*
 * Requests a new ad on this handler's thread each time a refresh message arrives, passing a fresh
 * AdLoadCallback for the result.
 */
package com.ixterex.adsdk;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class RefreshHandler extends Handler {
	/**
	 * Weak, so queued messages do not keep a discarded view alive; once it is collected, they are
	 * dropped.
	 */
	private final WeakReference viewRef;

	public RefreshHandler(DGAdView view) {
		super();
		this.viewRef = new WeakReference(view);

	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		DGAdView adView = (DGAdView) this.viewRef.get();
		if (adView != null) {
            switch (msg.what) {
	            case DGAdView.REFRESH_AD_MSG: {
	                adView.adsManager.requestAd(new AdLoadCallback(this, adView));
	                break;
	            }
	            default:
	                break;
            }
		}
	}
}
