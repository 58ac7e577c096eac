/*
 * Reports the end of a DGAdApi load: one ad, a list, or onError on failure or time-out.
 */
package com.ixterex.engine;

import com.ixterex.adapi.AdData;

import java.util.List;

/**
 * What a DGAdApi load reports, through its request listener or its time-out task.
 */
public interface AdsCallback {

	void onError();

	void onOneLoaded(AdData data);

	void onLoaded(List list);
}
