/*
 * Handles a broadcast that carries an install referrer and reports it, with device identifiers, to
 * the MdotM postback endpoint. onReceive gathers the referrer, device id, Android id and package
 * name on the receiving thread, stores them in fields, then starts the worker thread. The worker
 * adds the advertising id and sends one HTTP GET. It is a single Thread object, so each receiver
 * instance can start it only once.
 */
package com.ixnovio.platform.advertise.mdotm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ixnovio.advertise.helper.KALog;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Kick9MdotmReceiver extends BroadcastReceiver {
	private static final String TAG = "Kick9MdotmReceiver";
	public String postBackUrl = "";
	public String deviceId = "0";
	public String androidId = "0";
	public String gaid = "";
	public String ate = "";
	private Context context;
	private String referrer;
	private String packageName;
	/**
	 * Created with the instance and started from onReceive after the fields it reads have been
	 * set.
	 */
	private Thread makePostBack = new Thread() {
		public void run() {
			// The advertising id is looked up here: the lookup refuses the main thread, where
			// onReceive runs.
			AdvertisingIdClient.Info idInfo = null;
			boolean isLAT = false;

			try {
				idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
			} catch (GooglePlayServicesNotAvailableException | IOException | IllegalStateException
					| GooglePlayServicesRepairableException e) {
			}

			// If the lookup throws one of the caught exceptions, idInfo stays null, gaid keeps its
			// default and ate becomes 0.
			if (idInfo != null) {
				gaid = idInfo.getId();
				isLAT = idInfo.isLimitAdTrackingEnabled();
			}

			if (isLAT)
				ate = "1";
			else
				ate = "0";

			// Unlike the manager's events, this URL carries the referrer and has no eventID.
			postBackUrl = Kick9MdotmManager.POSTBACK_URL + "?referrer="
					+ URLEncoder.encode(referrer) + "&package=" + URLEncoder.encode(packageName)
					+ "&gaid=" + URLEncoder.encode(gaid) + "&ate=" + ate
					+ "&deviceid=" + URLEncoder.encode(deviceId)
					+ "&androidid=" + URLEncoder.encode(androidId);
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(postBackUrl);
				client.execute(get);
				client.getConnectionManager().shutdown();
				KALog.w(TAG, "sending data...");
			} catch (Exception e) {
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = "";
		try {
			referrer = intent.getStringExtra("referrer");
			// A missing extra is sent as referrer=null_referrer_found so the postback still goes
			// out.
			if (referrer == null)
				referrer = "null_referrer_found";
		} catch (Exception ex) {
			referrer = "exception_found_retrieving_referrer";
		}

		try {
			// Reading the device id can throw, for example SecurityException without phone-state
			// permission; any failure or null result sends 0.
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telephony.getDeviceId();
			if (deviceId == null)
				deviceId = "0";
		} catch (Exception ex) {
			deviceId = "0";
		}

		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (androidId == null)
				androidId = "0";
		} catch (Exception ex) {
			androidId = "0";
		}
		
		Context  applicationContext = context.getApplicationContext();
		String packageName;
		if(applicationContext == null)			
			packageName = "null_package";	
		else
			packageName = applicationContext.getPackageName();	

		this.context = context;
		this.referrer = referrer;
		this.packageName = packageName;
		makePostBack.start();
	}
}
