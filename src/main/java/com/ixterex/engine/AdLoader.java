/*
 * Downloads a slot's ad list as JSON and turns each entry into an AdData. It pre-fetches each icon
 * into the file cache and inserts the ad into the slot's AdDatabase. fetch runs on the caller's
 * thread and logs every failure instead of throwing, so callers always go on to read the database.
 * load wraps fetch in a new thread and then calls the listener. read is the blocking GET that
 * icons and click reports use too.
 */
package com.ixterex.engine;

import android.content.Context;
import android.net.Uri;

import com.ixterex.adapi.AdData;
import com.ixterex.database.AdDatabase;
import com.ixterex.image.cache.BitmapLoader;
import com.ixterex.util.AdLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Loads a slot's ads from the ad server (AdConfig.serverUrl) into the slot's AdDatabase. The ads
 * are served from the database, so when the server can't be reached the ads stored before are.
 */
public class AdLoader {

	/**
	 * Used for both the connect and the read time-out, in ms, so one request can block for up to
	 * 30 s on each.
	 */
	private static final int TIMEOUT = 30000;

	private final Context context;
	private final AdDatabase database;
	private final String appId;
	private final String slotId;

	AdLoader(Context context, AdDatabase database, String appId, String slotId) {
		this.context = context;
		this.database = database;
		this.appId = appId;
		this.slotId = slotId;
	}

	/**
	 * Loads on a thread of its own, then hands the database to the listener.
	 */
	public void load(final MultiAdRequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				fetch();
				// Called even when fetch failed, so the listener reads whatever the database
				// already holds.
				listener.onLoaded(database);
			}
		}.start();
	}

	/**
	 * Asks the server for the slot's ads and stores them; each icon is downloaded into the file
	 * cache, where the install card looks for it.
	 */
	void fetch() {
		try {
			// Example: app id "a b" and slot "7" give serverUrl +
			// /ixterex/ads/appid/a%20b/slotid/7; the ids are encoded, the base is not.
			String url = AdConfig.serverUrl + "/ixterex/ads/appid/" + Uri.encode(appId) + "/slotid/" + Uri.encode(slotId);
			JSONArray ads = new JSONObject(new String(read(url), "UTF-8")).getJSONArray("ads");
			for (int i = 0; i < ads.length(); i++) {
				JSONObject ad = ads.getJSONObject(i);
				AdData data = new AdData();
				// adid is required: an entry without it throws and ends the loop, keeping the ads
				// inserted before it. Every other field becomes null when absent.
				data.setAdID(ad.getString("adid"));
				data.setPackageName(ad.optString("package_name", null));
				data.setTitle(ad.optString("title", null));
				data.setContent(ad.optString("content", null));
				data.setIconUrl(ad.optString("icon_url", null));
				data.setImageUrl(ad.optString("image_url", null));
				data.setClickRecordUrl(ad.optString("click_record_url", null));
				data.setClickTrackUrl(ad.optString("click_track_url", null));
				// Only warms the cache: the returned bitmap is dropped, and a failed download
				// still leaves the ad in the list.
				BitmapLoader.getBitmap(context, data.getIconUrl());
				database.insertAd(data);
			}
		} catch (Exception e) {
			AdLog.errorException(e);
		}
	}

	/**
	 * The body of a GET of the url.
	 */
	public static byte[] read(String url) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Copies chunks until read reports the end of the stream.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			// The whole body is held in memory; the try closes the stream even when reading fails.
			return out.toByteArray();
		}
	}
}
