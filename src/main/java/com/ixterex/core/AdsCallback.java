/*
 * Receives the outcome of AdsManager.requestAd on its worker thread: the best ad, or onLoadFailed
 * when none is stored.
 */
package com.ixterex.core;

import com.ixterex.adapi.AdData;

import java.util.List;

/**
 * What AdsManager.requestAd reports to DGAdView, from the thread that loaded the ads.
 */
public interface AdsCallback {

	void onAdListLoaded(List list);

	void onAdLoaded(AdData data);

	void onLoadFailed();
}
