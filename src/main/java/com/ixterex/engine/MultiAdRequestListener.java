/*
 * Finishes a DGAdApi load once AdLoader has filled the database. It races the time-out task under
 * the manager's lock, so only one of the two reports.
 */
package com.ixterex.engine;

import com.ixterex.database.AdDatabase;

import java.util.List;

/**
 * Ends a DGAdApi.loadAd once its ads are stored: the best list goes to the callback, or onError
 * when there is none. A load that has timed out already reports nothing more.
 */
public class MultiAdRequestListener {

	final AdsManager manager;
	final AdsCallback callback;

	public MultiAdRequestListener(AdsManager manager, AdsCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	void onLoaded(AdDatabase database) {
		// Whichever of this and the time-out task takes the lock first sets its flag; the other
		// then returns without reporting.
		synchronized (manager) {
			if (manager.loadTimedOut) {
				return;
			}
			manager.loadFinished = true;
		}
		deliver(database);
	}

	void deliver(AdDatabase database) {
		List list = database.getBestAdList();
		if (list.isEmpty()) {
			callback.onError();
		} else {
			callback.onLoaded(list);
		}
	}
}
