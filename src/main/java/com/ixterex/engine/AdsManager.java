/*
 * Ties one ad slot to its AdDatabase and AdLoader. init must run first, since it creates both and
 * every other method uses them. requestAd refreshes the database from the server and reports its
 * best ad. click counts the click, keeps the ad's package for a later install and calls the click
 * record url, all off the calling thread. The public load fields are shared with the request
 * listeners and time-out tasks, which read and set them while holding this object's lock.
 */
package com.ixterex.engine;

import android.content.Context;

import com.ixterex.adapi.AdData;
import com.ixterex.common.AdNetwork;
import com.ixterex.database.AdDatabase;
import com.ixterex.util.AdLog;

import java.io.IOException;
import java.util.Timer;

/**
 * The ad manager of one slot, for DGAdView (requestAd, clickAd) and DGAdApi (adLoader, click and
 * the load state): the slot's ads are loaded from the ad server into its AdDatabase and served
 * from there, and clicks are counted there.
 */
public class AdsManager {

	/**
	 * Preferences: the package of each ad clicked, to "appId\nslotId\nadId", so that
	 * AppFirstLaunchReceiver finds the ad when its app is installed.
	 */
	public static final String CLICKED_ADS = "ixterex_clicked_ads";

	/** A DGAdApi load's state, changed under the lock on this manager. */
	public boolean loadFinished;
	/**
	 * Set by the time-out task when it reports first; the listener then drops the late result.
	 */
	public boolean loadTimedOut;
	public Timer timer;
	public AdLoader adLoader;

	private Context context;
	private AdDatabase database;
	private String appId;
	private String slotId;

	public void init(Context context, AdNetwork network, String appId, String slotId) {
		// Keeping the application context means the manager does not hold on to an activity.
		this.context = context.getApplicationContext();
		this.appId = appId;
		this.slotId = slotId;
		this.database = new AdDatabase(this.context, appId, slotId);
		this.adLoader = new AdLoader(this.context, database, appId, slotId);
	}

	/**
	 * Loads the slot's ads, then hands the best one to the callback, from a thread of its own.
	 */
	public void requestAd(final com.ixterex.core.AdsCallback callback) {
		new Thread() {
			@Override
			public void run() {
				// Calls fetch directly rather than through load, so no listener or time-out state
				// is touched.
				adLoader.fetch();
				AdData data = database.getBestAdData();
				if (data != null) {
					callback.onAdLoaded(data);
				} else {
					callback.onLoadFailed();
				}
			}
		}.start();
	}

	public void clickAd(AdData data) {
		click(data);
	}

	/**
	 * Counts the click in the database, keeps the ad's package for its install, and reports the
	 * click to the ad's click_record_url.
	 */
	public void click(final AdData data) {
		new Thread() {
			@Override
			public void run() {
				database.incrementClickCount(data.getAdID());
				context.getSharedPreferences(CLICKED_ADS, Context.MODE_PRIVATE).edit()
						.putString(data.getPackageName(), appId + "\n" + slotId + "\n" + data.getAdID()).apply();
				try {
					// The response body is discarded, and a failure is only logged.
					AdLoader.read(data.getClickRecordUrl());
				} catch (IOException e) {
					AdLog.errorException(e);
				}
			}
		}.start();
	}
}
