/*
 * Runs on the Timer thread at each tick and only queues a refresh message for the view's handler.
 */
package com.ixterex.adsdk;

import android.os.Message;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
	private final DGAdView adView;

	RefreshTask(DGAdView adView) {
		super();
		this.adView = adView;
	}

	@Override
	public final void run() {
		Message msg = new Message() ;
		msg.what = DGAdView.REFRESH_AD_MSG ;
		adView.refreshAdHandler.sendMessage(msg);
	}
}
