/*
 * A timer task that ends a load with onError if it runs before the request listener has delivered.
 * It checks and sets the manager's flags under the same lock.
 */
package com.ixterex.engine;

import java.util.TimerTask;

/**
 * Ends a DGAdApi load that has not finished in AdConfig.loadTimeout with onError; its answer,
 * should it come later, is then dropped.
 */
public class MultiAdTimeoutTask extends TimerTask {

	final AdsManager manager;
	final AdsCallback callback;

	public MultiAdTimeoutTask(AdsManager manager, AdsCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public void run() {
		synchronized (manager) {
			if (manager.loadFinished) {
				return;
			}
			manager.loadTimedOut = true;
		}
		// Called outside the lock, as the listener also delivers outside it.
		callback.onError();
	}
}
