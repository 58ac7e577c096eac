/*
 * Runs the same race as its parent and differs only in what it delivers: the single best ad, or
 * onError when the database has none.
 */
package com.ixterex.engine;

import com.ixterex.adapi.AdData;
import com.ixterex.database.AdDatabase;

/**
 * Ends a DGAdApi.loadAdOne: as MultiAdRequestListener, with the best ad alone.
 */
public class SingleAdRequestListener extends MultiAdRequestListener {

	public SingleAdRequestListener(AdsManager manager, AdsCallback callback) {
		super(manager, callback);
	}

	@Override
	void deliver(AdDatabase database) {
		AdData data = database.getBestAdData();
		if (data == null) {
			callback.onError();
		} else {
			callback.onOneLoaded(data);
		}
	}
}
