/*
 * Adds nothing to MultiAdTimeoutTask; it is a separate type for single-ad loads.
 */
package com.ixterex.engine;

/**
 * The time-out of a DGAdApi.loadAdOne; it ends the load as MultiAdTimeoutTask does.
 */
public class SingleAdTimeoutTask extends MultiAdTimeoutTask {

	public SingleAdTimeoutTask(AdsManager manager, AdsCallback callback) {
		super(manager, callback);
	}
}
