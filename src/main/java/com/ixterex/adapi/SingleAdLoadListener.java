/*
 * Adapts engine callbacks from a single-ad load to the DGAdApi's ApiAdsListener. The field is read
 * on each call, so a later setListener takes effect and a null listener drops the event.
 */
package com.ixterex.adapi;

import com.ixterex.engine.AdsCallback;

import java.util.List;

final class SingleAdLoadListener implements AdsCallback {
	final DGAdApi api;

	SingleAdLoadListener(DGAdApi dgAdApi) {
		this.api = dgAdApi;
	}
	
	@Override
	public final void onError() {
		if (api.adsListener != null)
			api.adsListener.onAdError();
	}
	
	@Override
	public final void onOneLoaded(AdData data) {
		if (api.adsListener != null)
			api.adsListener.onOneAdLoaded(data);
	}

	@Override
	public final void onLoaded(List list) {
		if (api.adsListener != null)
			api.adsListener.onAdLoaded(list);
	}
}
